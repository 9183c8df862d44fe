/*
 * Home "my" tab. updateViews fills the avatar, name and unread count from UserManager and
 * MessageCache. Any user or message notification, a restart, or the first data load calls
 * refreshView. Row clicks only open pages through AppNavigator.
 */
package com.talrizo.osyg.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.model.User;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseFragmentPh;

/**
 * The "my" tab: the user's avatar and name lead to the profile, and the rows below lead to the
 * messages (with the unread count), the membership page and the password change.
 */
@BindLayout(R.layout.main_my)
public class HomeMyFragment extends BaseFragmentPh implements EventDispatcher.EventListener {

    @BindView(R.id.myAvatar)
    LazyLoadingImageView avatar;
    @BindView(R.id.myName)
    TextView name;
    @BindView(R.id.myMessageCount)
    TextView messageCount;

    @Override
    protected void updateViews(ModelObservable model) {
        // With no current user, the avatar and name keep whatever they showed before.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            avatar.setImageMediumRound(user.getAvatar());
            name.setText(user.getUsername());
        }
        int unread = MessageCache.getInstance().getTotalNewCount();
        messageCount.setText(String.valueOf(unread));
        // The count is hidden at zero rather than showing 0.
        messageCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEvent(String notification, Object param) {
        // Every registered notification leads to the same full refresh; the notification name and
        // param are not read.
        refreshView();
    }

    @Override
    protected void onInitData(Bundle args) {
        // Registration comes before the first refresh, so any change that arrives afterwards
        // redraws the tab.
        EventDispatcher.getInstance().register(this, "NOTIFICATION_USER_UPDATE");
        EventDispatcher.getInstance().register(this, "NOTIFICATION_MESSAGE_NEW");
        EventDispatcher.getInstance().register(this, "NOTIFICATION_MESSAGE_READ");
        refreshView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws when the fragment comes back, so its views match the current user and count.
        refreshView();
    }

    @BindClick(R.id.myProfile)
    public void onProfileClicked(View view) {
        AppNavigator.openProfile(asPageHost());
    }

    @BindClick(R.id.myMessage)
    public void onMessageClicked(View view) {
        AppNavigator.openMessage(asPageHost());
    }

    @BindClick(R.id.myVip)
    public void onVipClicked(View view) {
        AppNavigator.openPay(asPageHost());
    }

    @BindClick(R.id.myPassword)
    public void onPasswordClicked(View view) {
        User user = UserManager.getInstance().getCurrentUser();
        // Passes the current mobile number to the password page, or null when there is no user.
        AppNavigator.openForgotPassword(asPageHost(), user != null ? user.getMobile() : null);
    }
}
