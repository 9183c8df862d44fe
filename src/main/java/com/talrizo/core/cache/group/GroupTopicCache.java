/*
 * Holds one shared in-memory cache of group and topic data. It is partly restored from files when
 * it is first initialized, and reset clears it. onInitialize copies stored groups, hot group ids,
 * per-group user lists, cached topics, hot topic pages and participated-topic pages into the
 * fields. Entries that the file store returns as raw maps are converted into model objects on the
 * way. Topic lookups go through groupTopics: loadGroupTopics answers from it when it can and asks
 * fetchGroupTopics only for the missing ids. fetchGroupTopics stores each topic a successful
 * response returns, then passes the response on.
 */
package com.talrizo.core.cache.group;

import android.content.Context;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.group.request.topic.GroupTopicsRequest;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.Group;
import com.talrizo.core.model.GroupTopicsResponse;
import com.talrizo.core.model.GroupUser;
import com.talrizo.core.model.Topic;
import com.talrizo.core.model.TopicReadRecord;
import com.talrizo.core.training.model.PageResult;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupTopicCache extends CacheInitializer {
	/**
	 * Single shared instance, so all callers read and write the same maps and lists through
	 * getInstance.
	 */
	private static final GroupTopicCache instance = new GroupTopicCache();

	public static GroupTopicCache getInstance() {
		return instance;
	}

	private List<Group> groups = new ArrayList<>();

	private List<Long> hotGroupIds = new ArrayList<>();

	/**
	 * Maps a group id to its user list, filled in onInitialize from stored raw maps converted to
	 * GroupUser.
	 */
	private Map<Long, List<GroupUser>> groupUsers = new ConcurrentHashMap<>();

	private Map<Long, List<GroupUser>> groupUserJoins = new ConcurrentHashMap<>();

	private Map<Long, Object> groupExtras = new ConcurrentHashMap<>();

	private Map<Long, List<TopicPage>> topicPages = new ConcurrentHashMap<>();

	private Map<Long, List<PageResult<Long>>> partakeTopics = new ConcurrentHashMap<>();

	/**
	 * Topic cache keyed by topic id, filled from the stored file at startup and by each successful
	 * fetchGroupTopics response; getGroupTopic reads it.
	 */
	private Map<Long, Topic> groupTopics = new ConcurrentHashMap<>();

	private Map<Long, List<Long>> groupTopicIds = new ConcurrentHashMap<>();

	private Map<Long, List<Long>> groupMemberIds = new ConcurrentHashMap<>();

	private Map<Long, Object> groupMarks = new ConcurrentHashMap<>();

	private Map<Long, List<Object>> groupRecords = new ConcurrentHashMap<>();

	private Map<Long, List<Object>> groupItems = new ConcurrentHashMap<>();

	private Map<Long, Object> topicMarks = new ConcurrentHashMap<>();

	private Map<Long, Object> topicExtras = new ConcurrentHashMap<>();

	private List<TopicPage> hotTopicPages = new ArrayList<>();

	private Map<Long, List<TopicPage>> hotTopicPageMap = new ConcurrentHashMap<>();

	private Map<Long, List<PageResult<TopicReadRecord>>> allPartakeTopics = new ConcurrentHashMap<>();

	private List<PageResult<TopicReadRecord>> allPartakeTopicPages = new ArrayList<>();

	private List<Long> topicIds = new ArrayList<>();

	private boolean initialized = false;

	@Override
	protected boolean isInitialized() {
		return this.initialized;
	}

	@Override
	public void reset() {
		// Clears the base class state first, then every field here, and lowers the flag so
		// isInitialized reports false again.
		super.reset();
		this.topicIds.clear();
		this.groups.clear();
		this.hotGroupIds.clear();
		this.groupUsers.clear();
		this.groupUserJoins.clear();
		this.groupExtras.clear();
		this.topicPages.clear();
		this.partakeTopics.clear();
		this.groupTopics.clear();
		this.groupTopicIds.clear();
		this.groupMemberIds.clear();
		this.groupMarks.clear();
		this.groupRecords.clear();
		this.groupItems.clear();
		this.topicMarks.clear();
		this.topicExtras.clear();
		this.hotTopicPages.clear();
		this.hotTopicPageMap.clear();
		this.allPartakeTopics.clear();
		this.allPartakeTopicPages.clear();
		this.initialized = false;
	}

	@Override
	protected void onInitialize(Context c) {
		// The flag is raised before any load; a file read that returns null leaves the matching
		// field as it was.
		initialized = true;

		// group list
		List<Group> groups = FileStore.getList(c, "KEY_FILE_GROUPS", Group.class);
		if (groups != null) {
			this.groups.clear();
			this.groups.addAll(groups);
		}

		// hot group id list
		List<Long> hotGroupIds = FileStore.getList(c, "KEY_FILE_GROUPS_HOT", Long.class);
		if (hotGroupIds != null) {
			this.hotGroupIds.clear();
			this.hotGroupIds.addAll(hotGroupIds);
		}

		// groupId - userlist
		Map<Long, List> groupUsers = FileStore.getMap(c, "KEY_FILE_GROUP_USERS", Long.class, List.class);
		if (groupUsers != null) {
			// Stored lists come back untyped: each Map element becomes a GroupUser, other elements
			// and failed conversions are dropped, and a null list adds no entry for its group id.
			for (Map.Entry<Long, List> entry : groupUsers.entrySet()) {
				List s = entry.getValue();
				if (s != null) {
					List<GroupUser> users = new ArrayList<>();
					for (Object o : s) {
						if (o instanceof Map) {
							GroupUser u = JsonUtil.toObject((Map) o, GroupUser.class);
							if (u != null) {
								users.add(u);
							}
						}
					}
					this.groupUsers.put(entry.getKey(), users);
				}
			}
		}

		// Same conversion as the group user lists above, stored into groupUserJoins.
		Map<Long, List> groupUserJoins = FileStore.getMap(c, "KEY_FILE_GROUP_USER_JOIN", Long.class, List.class);
		if (groupUserJoins != null) {
			for (Map.Entry<Long, List> entry : groupUserJoins.entrySet()) {
				List s = entry.getValue();
				if (s != null) {
					List<GroupUser> groupUsers2 = new ArrayList<>();
					for (Object o : s) {
						if (o instanceof Map) {
							GroupUser u = JsonUtil.toObject((Map) o, GroupUser.class);
							if (u != null) {
								groupUsers2.add(u);
							}
						}
					}
					this.groupUserJoins.put(entry.getKey(), groupUsers2);
				}
			}
		}

		Map<Long, Topic> topicMap = FileStore.getMap(c, "KEY_FILE_GROUP_TOPIC_CACHE", Long.class, Topic.class);
		if (topicMap != null) {
			this.groupTopics.putAll(topicMap);
		}

		List<TopicPage> hotTopicPages = FileStore.getList(c, "KEY_FILE_TOPIC_HOT", TopicPage.class);
		if (hotTopicPages != null) {
			this.hotTopicPages.addAll(hotTopicPages);
		}

		// Pages are rebuilt field by field because their items load as raw maps; only pageIndex,
		// hasMore and the Map items, converted to TopicReadRecord, are carried over.
		List<PageResult> all = FileStore.getList(c, "KEY_FILE_ALL_PARTAKE_TOPICS", PageResult.class);
		if (all != null && all.size() > 0) {
			List<PageResult<TopicReadRecord>> pages = new ArrayList<>();
			for (PageResult page : all) {
				PageResult<TopicReadRecord> p = new PageResult<>();
				p.setPageIndex(page.getPageIndex());
				p.setHasMore(page.isHasMore());
				p.setItems(new ArrayList<TopicReadRecord>());
				if (page.getItems().size() > 0) {
					for (Object item : page.getItems()) {
						if (item instanceof Map) {
							p.getItems().add(JsonUtil.toObject((Map) item, TopicReadRecord.class));
						}
					}
				}
				pages.add(p);
			}
			this.allPartakeTopicPages.addAll(pages);
		}
	}

	public Topic getGroupTopic(long tid) {
		return this.groupTopics.get(tid);
	}

	/**
	 * Splits tids into cached topics and ids to fetch. For tids 5, 7 and 9 with only 7 cached, the
	 * request asks for 5 and 9, and a successful reply returns 7 first, then the fetched topics in
	 * response order.
	 */
	public void loadGroupTopics(final Context c, Collection<Long> tids, final RequestSender.TypedCallback<GroupTopicsResponse> callback) {
		final List<Topic> cachedTopics = new ArrayList<>();
		final List<Long> ids2Fetch = new ArrayList<>();
		if (tids != null && tids.size() > 0) {
			for (Long tid : tids) {
				Topic topic = getGroupTopic(tid.longValue());
				if (topic == null) {
					ids2Fetch.add(tid);
				}
				else {
					cachedTopics.add(topic);
				}
			}
		}

		// every requested topic is cached: answer without a request
		if (ids2Fetch.size() == 0) {
			// A null or empty tids also lands here, giving a status "1" response with an empty
			// list; the callback gets a null request and an EmptyRequestInfo as its response.
			if (callback != null) {
				GroupTopicsResponse resp = new GroupTopicsResponse();
				resp.setStatus("1");
				resp.setGroupTopics(cachedTopics);
				callback.onTypedResponse(null, new EmptyRequestInfo(), resp);
			}
			return;
		}

		fetchGroupTopics(c, ids2Fetch, new RequestSender.TypedCallback<GroupTopicsResponse>() {
			@Override
			public void onTypedResponse(Request request, Response response, GroupTopicsResponse result) {
				// fetchGroupTopics has already cached the fetched topics by now; on failure the
				// result reaches the callback untouched, without the cached topics.
				if (BaseResult.isSuccess(result)) {
					if (result.getGroupTopics() != null) {
						cachedTopics.addAll(result.getGroupTopics());
					}
					result.setGroupTopics(cachedTopics);
				}
				if (callback != null) {
					callback.onTypedResponse(request, response, result);
				}
			}
		});
	}

	public void fetchGroupTopics(final Context c, Collection<Long> tids, final RequestSender.TypedCallback<GroupTopicsResponse> callback) {
		GroupTopicsRequest req = new GroupTopicsRequest(c, tids);
		// Each topic in a successful non-null list replaces any cached topic with the same id
		// before the caller's callback runs, so getGroupTopic sees it inside that callback.
		RequestSender.enqueueTyped(req, GroupTopicsResponse.class, new RequestSender.TypedCallback<GroupTopicsResponse>() {
			@Override
			public void onTypedResponse(Request request, Response response, GroupTopicsResponse result) {
				if (BaseResult.isSuccess(result) && result.getGroupTopics() != null) {
					for (Topic topic : result.getGroupTopics()) {
						groupTopics.put(topic.getId(), topic);
					}
				}
				if (callback != null) {
					callback.onTypedResponse(request, response, result);
				}
			}
		});
	}

	/**
	 * Page of hot topic ids read back from the hot topic file into hotTopicPages; pageIndex
	 * numbers the page and topics holds its ids.
	 */
	public static class TopicPage extends BaseModel {
		private int pageIndex;

		private List<Long> topics;

		public int getPageIndex() {
			return pageIndex;
		}

		public List<Long> getTopics() {
			return topics;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setTopics(List<Long> topics) {
			this.topics = topics;
		}
	}
}
