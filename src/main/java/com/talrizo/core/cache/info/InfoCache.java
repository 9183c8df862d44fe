/*
 * Keeps one shared in-memory store of info items and related user state such as favorites, praised
 * ids, feed entries, hot search keys and hidden recommendation ids. onInitialize restores most of
 * this from the file store and reads the VIP guide through CacheManager, while reset lowers the
 * initialized flag and clears most fields. getInfo answers from infoById and falls back to a scan
 * of infoLists. loadInfos uses getInfo to split requested ids into cached and missing ones.
 * fetchInfos requests the missing ids and records each returned Info in infoById.
 */
package com.talrizo.core.cache.info;

import android.content.Context;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.CacheManager;
import com.talrizo.core.model.Info;
import com.talrizo.core.model.InfoRecord;
import com.talrizo.core.model.InfoStatus;
import com.talrizo.core.model.Recommend;
import com.talrizo.core.training.model.PageResult;
import com.talrizo.core.response.EncourageResult;
import com.talrizo.core.response.InfoListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InfoCache extends CacheInitializer {
	private static final InfoCache instance = new InfoCache();

	public static InfoCache getInstance() {
		return instance;
	}

	private boolean initialized = false;

	@Override
	protected boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Lists of Info keyed by an int; getInfo scans them when infoById has no entry.
	 */
	private Map<Integer, List<Info>> infoLists = new ConcurrentHashMap<>();
	private Map<Integer, Boolean> infoFlags = new ConcurrentHashMap<>();

	/**
	 * Lookup from id to Info, filled by getInfo hits from infoLists and by every successful fetch.
	 */
	private Map<Integer, Info> infoById = new ConcurrentHashMap<>();
	private Map<Long, List<PageResult<Object>>> feedPages = new ConcurrentHashMap<>();
	private List<Recommend> recommends;
	private EncourageResult encourage;

	private Set<Integer> praisedInfoIds = new HashSet<>();
	private List<InfoStatus> infoFeed = new ArrayList<>();

	private Map<Integer, Object> infoMarks = new ConcurrentHashMap<>();
	private Map<Integer, List<Long>> infoTopicIds = new ConcurrentHashMap<>();
	private Map<Integer, List<Long>> infoUserIds = new ConcurrentHashMap<>();
	private Map<Long, Object> infoExtras = new ConcurrentHashMap<>();

	private LinkedHashSet<String> infoHotKeys = new LinkedHashSet<>();

	private LinkedHashSet<String> trainHotKeys = new LinkedHashSet<>();
	private Map<Long, Object> trainExtras = new ConcurrentHashMap<>();

	private Set<Integer> hiddenMainRecommendIds = new HashSet<>();
	private Set<Integer> hiddenTrainRecommendIds = new HashSet<>();

	private Set<Integer> tvBonusRecommendIds = new HashSet<>();

	/**
	 * Favorite records, replaced as a whole from the stored InfoMap during onInitialize.
	 */
	private InfoMap infoFavs = new InfoMap();
	private Map<Long, List<InfoRecord>> infoRecordLists = new ConcurrentHashMap<>();
	private LinkedHashSet<Integer> headHintClosedIds = new LinkedHashSet<>();
	Set<Integer> extraInfoIds = new HashSet<>();

	@Override
	public void reset() {
		infoFlags.clear();
		infoById.clear();
		feedPages.clear();
		recommends = null;
		encourage = null;
		infoFavs.clear();
		praisedInfoIds.clear();
		infoFeed.clear();
		infoMarks.clear();
		infoTopicIds.clear();
		infoUserIds.clear();
		infoExtras.clear();
		infoHotKeys.clear();
		trainExtras.clear();

		this.hiddenMainRecommendIds.clear();
		this.hiddenTrainRecommendIds.clear();

		this.tvBonusRecommendIds.clear();

		this.initialized = false;
	}

	@Override
	protected void onInitialize(Context c) {
		// File reads that return null leave their field untouched, except recommends and
		// encourage, which are assigned directly and so may be null afterwards.
		initialized = true;
		recommends = FileStore.getList(c, "KEY_FILE_RECOMMENDS2", Recommend.class);
		encourage = FileStore.readObject(c, "KEY_FILE_ENCOURAGE", EncourageResult.class);
		InfoMap i = FileStore.readObject(c, "KEY_FILE_INFO_FAVS_2", InfoMap.class);
		if (i != null) infoFavs.set(i);

		Set<Integer> s = FileStore.getSet(c, "KEY_FILE_PRAISE_INFO", Integer.class);
		if (s != null) {
			praisedInfoIds.addAll(s);
		}
		List<InfoStatus> l = FileStore.getList(c, "KEY_FILE_INFO_FEED", InfoStatus.class);
		if (l != null) {
			infoFeed.addAll(l);
		}

		LinkedHashSet<String> ls = FileStore.readLinkedSet(c, "KEY_FILE_INFO_HOT_KEYS", String.class);
		if (ls != null) {
			this.infoHotKeys.addAll(ls);
		}
		LinkedHashSet<String> hts = FileStore.readLinkedSet(c, "KEY_FILE_TRAIN_HOT_KEYS", String.class);
		if (hts != null) {
			this.trainHotKeys.addAll(hts);
		}

		Set<Integer> hsIds = FileStore.getSet(c, "KEY_FILE_HIDDEN_RECOMMENDS_MAIN", Integer.class);
		if (hsIds != null) {
			this.hiddenMainRecommendIds.addAll(hsIds);
		}

		hsIds = FileStore.getSet(c, "KEY_FILE_HIDDEN_RECOMMENDS_TRAIN", Integer.class);
		if (hsIds != null) {
			this.hiddenTrainRecommendIds.addAll(hsIds);
		}

		hsIds = FileStore.getSet(c, "KEY_FILE_TV_BONUS_RECOMMENDS", Integer.class);
		if (hsIds != null) {
			this.tvBonusRecommendIds.addAll(hsIds);
		}

		hsIds = FileStore.getSet(c, "KEY_FILE_My_HEAD_HINT_CLOSED_IDS", Integer.class);
		if (hsIds != null) {
			this.headHintClosedIds.addAll(hsIds);
		}

		// Unlike the other fields, the VIP guide is read through CacheManager.getValue rather than
		// FileStore.
		vipGuide  = CacheManager.getValue(c, "KEY_FILE_VIP_GUIDE", Recommend.class);
	}

	private Recommend vipGuide;

	public Info getInfo(int infoId) {
		Info info = this.infoById.get(infoId);
		if (info != null) return info;

		// Linear scan over every list, where a hit is memoized in infoById so the next lookup of
		// that id is a single map get. An exception inside one list skips to the next list, and
		// one while walking the values ends the search; both give null if nothing matched.
		Collection<List<Info>> lists = this.infoLists.values();
		try {
			for (List<Info> list : lists) {
				try {
					for (Info i : list) {
						if (i.getId() == infoId) {
							this.infoById.put(infoId, i);
							return i;
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void loadInfos(final Context c, Collection<Integer> iids, final RequestSender.TypedCallback<InfoListResult> callback) {
		final List<Info> cached = new ArrayList<>();
		final List<Integer> iids2 = new ArrayList<>();
		// iids must not be null. For ids 1, 2 and 3 with only 2 known to getInfo, just 1 and 3 are
		// fetched, and a successful reply returns 2 first, then the fetched items.
		for (Integer iid : iids) {
			Info info = getInfo(iid);
			if (info == null) iids2.add(iid);
			else cached.add(info);
		}
		if (iids2.size() == 0) {
			// Reached when every id was cached or iids was empty: the callback gets a status "1"
			// result, a null request and an EmptyRequestInfo.
			if (callback != null) {
				InfoListResult result = new InfoListResult();
				result.setStatus("1");
				result.setInfos(cached);
				callback.onTypedResponse(null, new EmptyRequestInfo(), result);
			}
			return;
		}

		fetchInfos(c, iids2, new RequestSender.TypedCallback<InfoListResult>() {
			@Override
			public void onTypedResponse(Request request, Response response, InfoListResult result) {
				// Merging happens only on a successful response with a non-null list; otherwise
				// the caller gets the fetch result as it came, without the cached items.
				if (response.isSuccess() && result != null && result.isSuccess()) {
					if (result.getInfos() != null) {
						for (Info i : result.getInfos()) {
							infoById.put(i.getId(), i);
						}
						cached.addAll(result.getInfos());
						result.setInfos(cached);
					}
				}
				if (callback != null)
					callback.onTypedResponse(request, response, result);
			}
		});
	}

	public void fetchInfos(final Context c, Collection<Integer> iids, final RequestSender.TypedCallback<InfoListResult> callback) {
		com.talrizo.core.api.info.request.InfoListRequest req = new com.talrizo.core.api.info.request.InfoListRequest(c, iids);
		RequestSender.enqueueTyped(req, InfoListResult.class, new RequestSender.TypedCallback<InfoListResult>() {
			@Override
			public void onTypedResponse(Request request, Response response, InfoListResult result) {
				// Every Info in a successful result is stored by id before the caller's callback
				// runs.
				if (response.isSuccess() && result != null && result.isSuccess()) {
					if (result.getInfos() != null) {
						for (Info i : result.getInfos()) {
							infoById.put(i.getId(), i);
						}
					}
				}
				if (callback != null)
					callback.onTypedResponse(request, response, result);
			}
		});
	}

}
