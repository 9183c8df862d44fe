/*
 * Plain holder that pairs a length with a fixed 256-byte data buffer.
 */
package com.talrizo.core.guard;

import android.support.annotation.Keep;

@Keep
public class IdcData {
	int length;
	byte[] data=new byte[256];
}
