/*
 * Holds one process-wide follow-feed state. The state is loaded from the file store at
 * initialization and otherwise kept at a fresh default. reset replaces it with a new default and
 * drops the feed result.
 */
package com.talrizo.core.cache.lastid;

import android.content.Context;

import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.training.model.FollowFeedState;
import com.talrizo.core.response.LastFollowFeedResult;
import com.talrizo.core.util.FileStore;

public class LastIdCache extends CacheInitializer {

	private static final LastIdCache instance = new LastIdCache();

	public static LastIdCache getInstance() {
		return instance;
	}

	private FollowFeedState lastIds = new FollowFeedState();
	private LastFollowFeedResult state;

	@Override
	protected void onInitialize(Context c){
		FollowFeedState fs = FileStore.readObject(c, "KEY_FILE_LAST_IDS", FollowFeedState.class);
		// A null read leaves in place the default state built when the instance was created.
		if(fs!=null){
			lastIds = fs;
		}
	}

	@Override
	public void reset() {
		lastIds = new FollowFeedState();
		state = null;
	}

}
