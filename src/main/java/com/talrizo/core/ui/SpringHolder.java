/*
 * Hands out rebound springs from one shared SpringSystem held through a weak reference, creating a
 * new system when none exists yet or the last one was collected.
 */
package com.talrizo.core.ui;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.lang.ref.WeakReference;

public class SpringHolder {

	// shared spring system, recreated once it has been collected
	private static WeakReference<SpringSystem> springRef;
	
	public static Spring obtainSpring() {
		SpringSystem springSystem = springRef!=null ? springRef.get() : null;
		if(springSystem==null) {
			springSystem = SpringSystem.create();
			springRef = new WeakReference<SpringSystem>(springSystem);
		}
		return springSystem.createSpring();
	}
}
