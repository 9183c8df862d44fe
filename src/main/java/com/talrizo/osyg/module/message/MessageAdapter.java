/*
 * Recycler adapter turning notices into MessageItem objects and binding each one to a shared
 * MessageViewHolder row. Notices of other types than 7 are dropped when added. Binding picks the
 * item's sub-holder, clears the image of the others, renders the item and shows a badge for new
 * messages when enabled. A tap marks the message read and hands the app context to the item.
 */
package com.talrizo.osyg.module.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.model.message.Notice;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.osyg.module.message.system.SystemMessageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageAdapter extends ViewHolderAdapter {
    public interface MessageListener {

    }

    MessageListener listener;

    /**
     * When false, badges stay hidden whatever the read state.
     */
    boolean showBadge;
    List<MessageItem> messages = new ArrayList<MessageItem>();

    @Override
    public int getCount() {
        return messages.size();
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void bindMessage(final MessageViewHolder holder, int position) {
        final MessageItem m = getMessage(position);
        // The item chooses which sub-holder inside the shared row it uses. selectHolder then
        // clears images in the rest so a reused row shows no stale picture.
        final MessageViewHolder.MessageItemHolder itemHolder = m.createHolder(holder);
        holder.selectHolder(itemHolder);
        m.bindHolder(itemHolder);
        itemHolder.badgeView.setVisibility(this.showBadge && MessageCache.getInstance().isNewMessage(m.getMessage()) ? View.VISIBLE : View.GONE);
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Marked read before fillHolder runs, so the message stays read even if fillHolder
                // throws. The badge is hidden only after fillHolder returns.
                MessageCache.getInstance().markNewAsRead(m.getMessage().getId());
                try {
                    m.fillHolder(AppUtil.toAppContext(v.getContext()));
                    itemHolder.badgeView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
        itemHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so it triggers nothing else.
                return true;
            }
        });
    }

    public void setMessages(Collection<Notice> messages) {
        this.messages.clear();
        this.addMessages(messages);
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public MessageItem getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Appends without checking for duplicates; items are built in a temporary list and added in
     * one step.
     */
    public void addMessages(Collection<Notice> messages) {
        if (messages != null) {
            List<MessageItem> list = new ArrayList<MessageItem>();
            for (Notice message : messages) {
                // only system notices (type 7) are shown here
                switch (message.getType()) {
                    case 7:
                        list.add(new SystemMessageItem(message));
                        break;
                }
            }
            this.messages.addAll(list);
        }
    }

    public long getLastMessageId() {
        // Returns the id of the last item, for example 3 for items with ids 5, 4, 3, or 0 when
        // empty; this serves as the paging cursor.
        return this.messages.size() > 0 ? this.messages.get(this.messages.size() - 1).getMessage().getId() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMessageViewHolder(parent, viewType);
    }

}
