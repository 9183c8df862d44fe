/*
 * Lists system messages with pull-to-refresh and paged loading. onControllerReady builds the list
 * from notices already held in MessageCache. Pull-to-refresh replaces the adapter's contents from
 * the network, while reaching the end asks for the page after the last shown id. Load-more starts
 * disabled and is turned on only when a refresh reports more pages, and a new-message event
 * reloads the controller.
 */
package com.talrizo.osyg.module.message;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.model.message.Notice;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.MessageListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreHelper;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseActivityPh;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@BindLayout(R.layout.messages)
public class MessageActivity extends BaseActivityPh implements EventDispatcher.EventListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.noResult)
    View noResultView;

    MessageAdapter messageAdapter = new MessageAdapter();

    @Override
    protected void onControllerReady(ModelObservable controller) {
        // Ids whose notice is no longer cached are skipped, so the list can be shorter than the id
        // collection. A null collection yields an empty list.
        List<Notice> list = new ArrayList<Notice>();
        Collection<Long> ids = MessageCache.getInstance().getSystemIds();
        if (ids != null) {
            for (Long id : ids) {
                Notice n = MessageCache.getInstance().getMessage(id.longValue());
                if (n != null) {
                    list.add(n);
                }
            }
        }
        messageAdapter.setMessages(list);
        messageAdapter.notifyDataSetChanged();

        // The count is taken after setMessages, which keeps only type 7 notices, so other types
        // don't hide the empty view.
        noResultView.setVisibility(messageAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Used both as the requested page size and as the threshold passed to BaseResult.hasMore.
     */
    int pageSize = 20;

    @Override
    public void onEvent(String name, Object source) {
        if ("NOTIFICATION_MESSAGE_NEW".equals(name)) {
            // A finishing activity skips the reload.
            if(this.isFinishing()) {
                return;
            }

            reloadController();
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        recyclerView.setAdapter(messageAdapter);
        // loadMore is final so the refresh callback below can enable or disable paging.
        final LoadMoreHelper.LoadMoreFooter loadMore = LoadMoreHelper.attachLoadMore(recyclerView, pageSize, new LoadMoreHelper.LoadTrigger(){

            @Override
            public void load(RecyclerView recyclerView, final LoadMoreHelper.LoadCallback lastMessageResult) {
                //加载更多
                MessageCache.getInstance().loadSystemPage(getContext(), messageAdapter.getLastMessageId(), pageSize, new RequestSender.TypedCallback<MessageListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, final MessageListResult result) {
                        boolean hasLoadMoreSuccess = BaseResult.isSuccess(result);
                        // More pages are reported only when the request succeeded and hasMore
                        // agrees; a failed reply reports neither.
                        final boolean hasLoadMoreAbsolutely = hasLoadMoreSuccess && BaseResult.hasMore(result.isLast(), result.getMessages(), pageSize);
                        if (hasLoadMoreSuccess) {
                            MainThread.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.addMessages(result.getMessages());
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Called whether or not the request succeeded, so the footer always gets
                        // an answer. It runs on the callback's thread, not inside the posted
                        // Runnable.
                        lastMessageResult.onResult(hasLoadMoreSuccess, hasLoadMoreAbsolutely);
                    }
                });
            }

        } );
        //下拉刷新
        recyclerView.setPullToRefreshEnable(true);
        recyclerView.setPullToRefreshSimpleListener(new RecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                MessageCache.getInstance().refreshSystemMessages(getContext(), new RequestSender.TypedCallback<MessageListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, final MessageListResult result) {
                        recyclerView.setLoading(false);

                        boolean success = BaseResult.isSuccess(result);
                        // Stays false on failure, so a failed refresh also disables paging.
                        boolean hasMore = false;
                        if (success) {
                            hasMore = BaseResult.hasMore(result.isLast(), result.getMessages(), pageSize);
                        }
                        if (success) {
                            MainThread.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces rather than appends, dropping any pages loaded
                                    // earlier.
                                    messageAdapter.setMessages(result.getMessages());
                                    messageAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        loadMore.setLoadMoreEnabled(hasMore);
                    }
                });
            }
        });
        messageAdapter.setShowBadge(true);
        messageAdapter.setListener(new MessageAdapter.MessageListener() {
        });
        reloadController();
        // Paging stays off until a pull-to-refresh reports more results.
        loadMore.setLoadMoreEnabled(false);

        EventDispatcher.getInstance().register(this, "NOTIFICATION_MESSAGE_NEW");
    }
}
