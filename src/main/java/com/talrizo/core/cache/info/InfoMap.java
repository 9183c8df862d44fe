/*
 * Stores InfoRecords by info id in an OrderedCache; set empties it, then puts each record under
 * its info id.
 */
package com.talrizo.core.cache.info;

import com.talrizo.core.model.InfoRecord;
import com.talrizo.core.training.model.OrderedCache;

import java.util.List;

public class InfoMap extends OrderedCache<Integer, InfoRecord> {
	public synchronized void set(List<InfoRecord> l) {
		this.clear();
		if (l != null) {
			for (InfoRecord rec : l) {
				this.put(rec.getInfoId(), rec);
			}
		}
	}
}
