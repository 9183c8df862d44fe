/*
 * Shows a system notice in the shared message row and hands the notice's URL to UrlRouter.
 * createHolder picks the system sub-holder from the shared MessageViewHolder. renderHolder casts
 * the generic holder back to that type and fills in the time, text and image. The PageHost
 * overload of fillHolder does no view work; it only routes the link.
 */
package com.talrizo.osyg.module.message.system;

import android.view.View;

import com.talrizo.core.app.PageHost;
import com.talrizo.core.b.socialcache.FollowCache;
import com.talrizo.core.model.message.Notice;
import com.talrizo.core.model.message.body.SystemMessage;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.osyg.module.UrlRouter;
import com.talrizo.osyg.module.message.MessageItem;
import com.talrizo.osyg.module.message.MessageViewHolder;

public class SystemMessageItem extends MessageItem{
	public SystemMessageItem(Notice message) {
		super(message);
	}

	@Override
	protected MessageViewHolder.MessageItemHolder createHolder(MessageViewHolder viewHolder) {
		return getContentHolder(viewHolder);
	}

	@Override
	protected void fillHolder(final PageHost context) {
		UrlRouter.handleUrl(context, this.message.messageSystem().getUrl());
	}

	protected void fillHolder(final MessageViewHolder.SystemMessageHolder holder) {
		final SystemMessage m = this.message.messageSystem();

		// Looks up the sender; the result is not used here.
		FollowCache.getInstance().getUser(m.getSenderId());

		holder.timeText.setText(FormatUtil.formatTimeAgo(holder.rootView.getContext(), this.message.getCreateTime()));
		holder.commentText.setText(m.getContent());

		// Only the first segment of the image field is shown.
		final String img = AppUtil.firstSegment(m.getImage());
		holder.contentImageView.setImageLarge(img);
		// A null, empty or whitespace-only segment hides the image view, so rows without an image
		// take no space.
		holder.contentImageView.setVisibility(img== null || img.trim().length()==0 ? View.GONE : View.VISIBLE);

	}

	protected MessageViewHolder.SystemMessageHolder getContentHolder(final MessageViewHolder viewHolder) {
		return viewHolder.systemHolder;
	}

	@Override
	protected void renderHolder(final MessageViewHolder.MessageItemHolder h) {
		// The cast expects h to be the systemHolder returned by createHolder; any other holder
		// type throws ClassCastException.
		fillHolder((MessageViewHolder.SystemMessageHolder)h);
	}
}
