/*
 * Writes one verbose log line under tag talrizo, ignoring any logging failure.
 */
package com.talrizo.log;

import android.util.Log;

public class UpgradeLog {

	public static final void logImportUpgrade() {
		try {
			Log.v("talrizo", "import upgrade");
		} catch (Throwable ex) {
		}
	}
}
