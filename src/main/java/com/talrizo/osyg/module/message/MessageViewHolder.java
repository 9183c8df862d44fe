/*
 * Row holder inflating one message_item layout that contains a sub-view per message kind, each
 * wrapped by a MessageItemHolder. Only the system holder exists, and the constructor binds it to
 * the messageSystem view. selectHolder lets the adapter clear images in every sub-holder other
 * than the one in use.
 */
package com.talrizo.osyg.module.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;
import com.talrizo.osyg.R;

public class MessageViewHolder extends ViewHolder {

    public class SystemMessageHolder extends MessageItemHolder {
        @BindView(R.id.comment)
        public SpannableTextView commentText;
        @BindView(R.id.time)
        public TextView timeText;
        @BindView(R.id.contentImage)
        public LazyLoadingImageView contentImageView;

        @Override
        public void clearImage() {
            // A null bitmap removes the picture so a reused row shows none.
            this.contentImageView.setImageBitmap(null);
        }
    }

    public abstract class MessageItemHolder {
        public View rootView;
        @BindView(R.id.badge)
        public View badgeView;

        public void init(View v) {
            this.rootView = v;

            AnnotationUtil.bindView(this, v);
        }

        public abstract void clearImage();
    }

    public SystemMessageHolder systemHolder = new SystemMessageHolder();

    /**
     * Every sub-holder must be listed here for selectHolder to clear it.
     */
    public MessageItemHolder[] holders = {systemHolder};

    public MessageViewHolder(ViewGroup parent) {
        super(parent, R.layout.message_item);

        systemHolder.init(findView(R.id.messageSystem));
    }

    public void selectHolder(MessageItemHolder selectedHolder) {
        for (MessageItemHolder holder : holders) {
            if (holder != selectedHolder) {
                holder.clearImage();
            }
        }
    }

}
