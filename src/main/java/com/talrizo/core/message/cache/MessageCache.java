package com.talrizo.core.message.cache;

import android.content.Context;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.protocol.request.message.LatestMessagesRequest;
import com.talrizo.core.protocol.request.message.MessagesPageRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.b.socialcache.FollowCache;
import com.talrizo.core.model.message.Notice;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.MessageListResult;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.TimerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MessageCache extends CacheInitializer {

    private Map<Long, Notice> messagesById = new ConcurrentHashMap<Long, Notice>();

    private UniqueList<Long>
            commentIds = new UniqueList(),
            commentNewIds = new UniqueList(),
            atIds = new UniqueList(),
            atNewIds = new UniqueList(),
            praiseIds = new UniqueList(),
            praiseNewIds = new UniqueList(),
            systemIds = new UniqueList(),
            systemNewIds = new UniqueList();

    private static final MessageCache instance = new MessageCache();

    public static MessageCache getInstance() {
        return instance;
    }

    private Long checkNewMinId;

    public Notice getMessage(long id) {
        return messagesById.get(id);
    }

    /**
     * 获取系统消息分页数据，并保存于本地
     */
    public void loadSystemPage(final Context context, final long cursor, final int page, RequestSender.TypedCallback<MessageListResult> callback) {
        RequestSender.enqueueTyped(new MessagesPageRequest(context, Notice.getTypeSystem(), cursor, page), MessageListResult.class,
                new RequestSender.TypedCallback<MessageListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, MessageListResult original) {
                        if (response.isSuccess() && original != null && original.isSuccess() && original.getMessages() != null) {
                            List<Long> ids = new ArrayList(original.getMessages().size());
                            for (Notice m : original.getMessages()) {
                                messagesById.put(m.getId(), m);
                                ids.add(m.getId());
                            }
                            synchronized (MessageCache.this) {
                                systemIds.addAll(ids);
                            }
                            saveToStorage(context);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, original);
                        }
                    }
                });
    }

    public void refreshSystemMessages(final Context context, RequestSender.TypedCallback<MessageListResult> callback) {
        RequestSender.enqueueTyped(new LatestMessagesRequest(context, 100, Notice.getTypeSystem(), null), MessageListResult.class,
                new RequestSender.TypedCallback<MessageListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, MessageListResult original) {
                        if (BaseResult.isSuccess(original) && original.getMessages() != null) {
                            addSystemMessages(original.getMessages(), true);
                            saveToStorage(context);

                            Set<Long> ids = new HashSet<Long>();
                            for (Notice m : original.getMessages()) {
                                ids.add(m.getId());
                            }
                            systemNewIds.retainAll(ids);
                            EventDispatcher.getInstance().dispatch("NOTIFICATION_MESSAGE_NEW", null);
                        }
                        if (callback != null) {
                            callback.onTypedResponse(request, response, original);
                        }
                    }
                });
    }

    public synchronized void setCommentIds(Collection<Long> allIds, Collection<Long> unreadIds, boolean replace) {
        if (replace) {
            commentIds.clear();
        }
        allIds = CollectionUtil.merge(allIds, commentIds);
        unreadIds = CollectionUtil.merge(unreadIds, commentNewIds);

        commentIds.clear();
        commentIds.addAll(allIds);
        commentNewIds.clear();
        commentNewIds.addAll(unreadIds);
    }

    public synchronized void setAtIds(Collection<Long> allIds, Collection<Long> unreadIds, boolean replace) {
        if (replace) {
            atIds.clear();
        }
        allIds = CollectionUtil.merge(allIds, atIds);
        unreadIds = CollectionUtil.merge(unreadIds, atNewIds);


        atIds.clear();
        atIds.addAll(allIds);
        atNewIds.clear();
        atNewIds.addAll(unreadIds);
    }

    public synchronized void setPraiseIds(Collection<Long> allIds, Collection<Long> unreadIds, boolean replace) {
        if (replace) {
            praiseIds.clear();
        }
        allIds = CollectionUtil.merge(allIds, praiseIds);
        unreadIds = CollectionUtil.merge(unreadIds, praiseNewIds);


        praiseIds.clear();
        praiseIds.addAll(allIds);
        praiseNewIds.clear();
        praiseNewIds.addAll(unreadIds);
    }

    public synchronized void setSystemIds(Collection<Long> allIds, Collection<Long> unreadIds, boolean replace) {
        if (replace) {
            systemIds.clear();
        }
        allIds = CollectionUtil.merge(allIds, systemIds);
        unreadIds = CollectionUtil.merge(unreadIds, systemNewIds);

        systemIds.clear();
        systemIds.addAll(allIds);
        systemNewIds.clear();
        systemNewIds.addAll(unreadIds);
    }

    public void addSystemMessages(List<Notice> allNotice, boolean replace) {

        List<Long> allIds = new LinkedList();
        List<Long> unreadIds = new LinkedList();

        for (Notice m : allNotice) {
            messagesById.put(m.getId(), m);
            if (Notice.isDeleted(m)) {
                continue;
            }
            allIds.add(m.getId());
            if (!m.isRead()) {
                unreadIds.add(m.getId());
            }
        }
        setSystemIds(allIds, unreadIds, replace);
    }

    private void classifyMessages(List<Notice> ns, boolean removeReaded) {

        List<Long> constAllCommentIds = new LinkedList();
        List<Long> constUnreadCommentIds = new LinkedList();

        List<Long> constAllAtIds = new LinkedList();
        List<Long> constUnreadAtIds = new LinkedList();

        List<Long> constAllPraiseIds = new LinkedList();
        List<Long> constUnreadPraiseIds = new LinkedList();

        List<Long> constAllSystemIds = new LinkedList();
        List<Long> constUnreadSystemIds = new LinkedList();

        for (Notice n : ns) {
            messagesById.put(n.getId(), n);
            if (Notice.isDeleted(n)) {
                continue;
            }

            if (Notice.isTypeComment(n)) {
                constAllCommentIds.add(n.getId());
                if (!n.isRead()) {
                    constUnreadCommentIds.add(n.getId());
                }
            } else if (Notice.isTypeAt(n)) {
                constAllAtIds.add(n.getId());
                if (!n.isRead()) {
                    constUnreadAtIds.add(n.getId());
                }
            } else if (Notice.isTypePraiseAndThank(n)) {
                constAllPraiseIds.add(n.getId());
                if (!n.isRead()) {
                    constUnreadPraiseIds.add(n.getId());
                }
            } else if (Notice.isTypeSystem(n)) {
                constAllSystemIds.add(n.getId());
                if (!n.isRead()) {
                    constUnreadSystemIds.add(n.getId());
                }
            }
        }

        constAllCommentIds = firstN(constAllCommentIds, Math.max(20, constUnreadCommentIds.size()));
        setCommentIds(constAllCommentIds, constUnreadCommentIds, removeReaded);

        constAllAtIds = firstN(constAllAtIds, Math.max(20, constUnreadAtIds.size()));
        setAtIds(constAllAtIds, constUnreadAtIds, removeReaded);

        constAllPraiseIds = firstN(constAllPraiseIds, Math.max(20, constUnreadPraiseIds.size()));
        setPraiseIds(constAllPraiseIds, constUnreadPraiseIds, removeReaded);

        constAllSystemIds = firstN(constAllSystemIds, Math.max(20, constUnreadSystemIds.size()));
        setSystemIds(constAllSystemIds, constUnreadSystemIds, removeReaded);
    }

    public void clearNewIds() {
        try {
            atNewIds.clear();
            commentNewIds.clear();
            praiseNewIds.clear();
            systemNewIds.clear();
        } catch (Exception e) {
        }
    }

    public int getTotalNewCount() {
        return getCommentNewCount() + getAtNewCount() + getPraiseNewCount() + getSystemNewCount() + FollowCache.getInstance().getNewFanCount();
    }

    public int getCommentNewCount() {
        return commentNewIds.size();
    }

    public int getAtNewCount() {
        return atNewIds.size();
    }

    public int getPraiseNewCount() {
        return praiseNewIds.size();
    }

    public synchronized Collection<Long> getSystemIds() {
        return new ArrayList(this.systemIds);
    }

    public int getSystemNewCount() {
        return systemNewIds.size();
    }

    public boolean isNewMessage(Notice n) {
        UniqueList<Long> list = null;
        if (Notice.isTypeComment(n)) {
            list = commentNewIds;
        } else if (Notice.isTypeAt(n)) {
            list = atNewIds;
        } else if (Notice.isTypePraiseAndThank(n)) {
            list = praiseNewIds;
        } else if (Notice.isTypeSystem(n)) {
            list = systemNewIds;
        } else {
            return false;
        }
        return list.contains(n.getId());
    }


    public <T> List<T> firstN(List<T> ids, int n) {
        List<T> result = new LinkedList();
        if (ids != null) {
            for (int i = 0; i < ids.size() && i < n; i++) {
                result.add(ids.get(i));
            }
        }
        return result;
    }

    private void loadFromStorage(Context context) {
        Map<Long, Notice> messagesById = FileStore.load(context, "KEY_FILE_MESSAGE_ALL2", Long.class, Notice.class);
        UniqueList<Long> commentIds = FileStore.load(context, "KEY_FILE_MESSAGE_COMMENT2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> commentNewIds = FileStore.load(context, "KEY_FILE_MESSAGE_COMMENT_NEW2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> atIds = FileStore.load(context, "KEY_FILE_MESSAGE_AT2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> atNewIds = FileStore.load(context, "KEY_FILE_MESSAGE_AT_NEW2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> praiseIds = FileStore.load(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> praiseNewIds = FileStore.load(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> systemIds = FileStore.load(context, "KEY_FILE_MESSAGE_SYSTEM2", UniqueList.class, new Class[]{Long.class});
        UniqueList<Long> systemNewIds = FileStore.load(context, "KEY_FILE_MESSAGE_SYSTEM_NEW2", UniqueList.class, new Class[]{Long.class});

        synchronized (this) {
            if (messagesById != null) {
                this.messagesById.putAll(messagesById);
            }
            if (commentIds != null) {
                this.commentIds.addAll(commentIds);
            }
            if (commentNewIds != null) {
                this.commentNewIds.addAll(commentNewIds);
            }
            if (atIds != null) {
                this.atIds.addAll(atIds);
            }
            if (atNewIds != null) {
                this.atNewIds.addAll(atNewIds);
            }
            if (praiseIds != null) {
                this.praiseIds.addAll(praiseIds);
            }
            if (praiseNewIds != null) {
                this.praiseNewIds.addAll(praiseNewIds);
            }
            if (systemIds != null) {
                this.systemIds.addAll(systemIds);
            }
            if (systemNewIds != null) {
                this.systemNewIds.addAll(systemNewIds);
            }
        }
    }

    private void saveToStorage(final Context context) {
        final Map<Long, Notice> copy = new ConcurrentHashMap();
        synchronized (this) {
            try {
                for (Long id : commentIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : commentNewIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : atIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : atNewIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : praiseIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : praiseNewIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : systemIds) {
                    copy.put(id, messagesById.get(id));
                }
                for (Long id : systemNewIds) {
                    copy.put(id, messagesById.get(id));
                }
            } catch (Exception e) {
                //发生异常，清空所有数据
                commentIds.clear();
                commentNewIds.clear();
                atIds.clear();
                atNewIds.clear();
                praiseIds.clear();
                praiseNewIds.clear();
                systemIds.clear();
                systemNewIds.clear();
                copy.clear();
            }

            FileStore.save(context, "KEY_FILE_MESSAGE_ALL2", copy);
            FileStore.save(context, "KEY_FILE_MESSAGE_COMMENT2", commentIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_COMMENT_NEW2", commentNewIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_AT2", atIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_AT_NEW2", atNewIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", praiseIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2", praiseNewIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_SYSTEM2", systemIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_SYSTEM_NEW2", systemNewIds);
            FileStore.save(context, "KEY_FILE_MESSAGE_CHECK_NEW_MIN_ID", checkNewMinId);
        }
    }

    boolean running = false;

    @Override
    protected boolean isInitialized() {
        return running;
    }

    @Override
    public void reset() {

        try {
            atIds.clear();
            atNewIds.clear();
            commentIds.clear();
            commentNewIds.clear();
            praiseIds.clear();
            praiseNewIds.clear();
            systemIds.clear();
            systemNewIds.clear();
            messagesById.clear();
        } catch (Exception e) {
        }
        running=false;
    }

    public void fetchLatestMessages(final Context context) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        RequestSender.enqueueTyped(new LatestMessagesRequest(context, 200, null, checkNewMinId), MessageListResult.class,
                new RequestSender.TypedCallback<MessageListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, MessageListResult original) {
                        if (BaseResult.isSuccess(original) && original.getMessages() != null && original.getMessages().size() > 0) {
                            checkNewMinId = original.getMessages().get(0).getId();
                            classifyMessages(original.getMessages(), false);
                            saveToStorage(context);

                            EventDispatcher.getInstance().dispatch("NOTIFICATION_MESSAGE_NEW", null);
                        }
                    }
                });
    }

    private TimerTask refreshTask;

    @Override
    protected void onInitialize(Context context) {
        running = true;
        loadFromStorage(context);
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (!UserManager.getInstance().isLoggedIn()) {
                    return;
                }
                fetchLatestMessages(App.currentApp().getApplicationContext());

                FollowCache.getInstance().loadNewFans(App.currentApp().getApplicationContext(), null);

            }
        };
        TimerUtil.scheduleRepeated(refreshTask, 3000, 2 * 60 * 1000);// 3秒后执行, 每2分钟刷新一次
    }

    public void markNewAsRead(final long id) {
        synchronized (this) {
            commentNewIds.remove(id);
            atNewIds.remove(id);
            praiseNewIds.remove(id);

            systemNewIds.remove(id);
        }
        EventDispatcher.getInstance().dispatch("NOTIFICATION_MESSAGE_READ", null);

        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                saveToStorage(App.currentApp().getApplicationContext());
            }
        });
    }

}
