/*
 * Profile settings page that shows the current user's avatar, name, initial, registration date, id
 * and gender, and lets the user change avatar, nickname and gender or log out. Views are injected
 * through @BindView. initPage and refresh both call reloadController, and onControllerReady fills
 * the views from UserManager's current user. Each edit shows the progress dialog, sends one field
 * through updateUserField and hides the dialog. It then refreshes the page on success or shows the
 * error.
 */
package com.talrizo.osyg.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.login.LoginManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.User;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.PinyinUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.util.BasePickPhotoActivity;

@BindLayout(R.layout.profile_setting) final public class ProfileActivity extends BasePickPhotoActivity {

	@Override
	protected void onControllerReady(ModelObservable modelObservable) {
		// The current user is dereferenced without a check, so it must be non-null here.
		User user = UserManager.getInstance().getCurrentUser();

		// Each bound view is null-checked before use; a missing view just skips that field.
		LazyLoadingImageView avatarView = this.avatarView;
		if (avatarView != null)
		{
			avatarView.setImageMediumRound(user.getAvatar());
		}

		TextView nameView = this.nameView;
		if(nameView != null)
		{
			nameView.setText(user.getUsername());
		}

		TextView  nameFirstLetterView = this.nameFirstLetterView;
		if (nameFirstLetterView != null)
		{
			// charAt(0) needs the pinyin initials of the username to be non-empty.
			nameFirstLetterView.setText(PinyinUtil.toPinyinInitials(user.getUsername()).charAt(0)+"");
		}

		if (nameFirstLetterView != null)
		{
			// The initial letter shows only when there is no avatar.
			nameFirstLetterView.setVisibility(user.getAvatar() != null && user.getAvatar().length() > 0 ? View.GONE : View.VISIBLE);
		}

		TextView  registTimeView = this.registTimeView;
		if(registTimeView != null) {
			// A create time of 0 or less clears the text; otherwise the millis are shown as a
			// yyyy-MM-dd date.
			registTimeView.setText(user.getCreateTime() > 0L ? DateUtil.formatPatternMillis("yyyy-MM-dd", user.getCreateTime()) : null);
		}

		TextView userIdview = this.userIdView;
		if(userIdview != null) {
			// Shows the id after AppUtil.mixLong, not the raw user id.
			userIdview.setText(AppUtil.mixLong(user.getId())+"");
		}

		TextView genderTextview = this.genderView;
		if(genderTextview != null) {
			// Any gender other than the male and female constants clears the text.
			genderTextview.setText(User.GENDER_MALE == user.getGender() ? "男" : User.GENDER_FEMALE == user.getGender() ? "女" : null);
		}

	}

	@Override
	protected void onPhotoReady(int requestCode, int resultCode, String imagePath) {
		// Any result other than Activity.RESULT_OK leaves the avatar unchanged.
		if (Activity.RESULT_OK == resultCode) {
			this.showDialog();
			// The local image path goes through ImageLoader.userImagePath before it is sent as the
			// avatar field.
			UserManager.getInstance().updateUserField(getContext(), "avatar", ImageLoader.userImagePath(imagePath), (new RequestSender.TypedCallback<BaseResult>() {
				@Override
				public final void onTypedResponse(Request request, Response response, BaseResult baseResult) {
					ProfileActivity.this.hideDialog();
					if (BaseResult.isSuccess(baseResult)) {
						refresh(ProfileActivity.this);
					} else {
						DialogHelper.showError(ProfileActivity.this.getContext(), baseResult);
					}
				}
			}));
		}
	}

	@BindView(R.id.userAvatar) private LazyLoadingImageView avatarView;
	@BindView(R.id.userName) private TextView nameView;
	@BindView(R.id.userNameFirstLetter) private TextView nameFirstLetterView;
	@BindView(R.id.registTime) private TextView registTimeView;
	@BindView(R.id.userId) private TextView userIdView;
	@BindView(R.id.gender) private TextView genderView;

	/**
	 * Plain accessors for the bound views; setting one to null makes onControllerReady skip that
	 * field.
	 */
	public final LazyLoadingImageView getAvatarView() {
		return this.avatarView;
	}

	public final void setAvatarView(LazyLoadingImageView imageView) {
		this.avatarView = imageView;
	}

	public final TextView getNameView() {
		return this.nameView;
	}

	public final void setNameView(TextView textView) {
		this.nameView = textView;
	}

	public final TextView getNameFirstLetterView() {
		return nameFirstLetterView;
	}

	public final void setNameFirstLetterView(TextView textView) {
		nameFirstLetterView = textView;
	}

	public final TextView getRegistTimeView() {
		return this.registTimeView;
	}

	public final void setRegistTimeView(TextView textView) {
		this.registTimeView = textView;
	}

	public final TextView getUserIdView() {
		return this.userIdView;
	}

	public final void setUserIdView(TextView textView) {
		this.userIdView = textView;
	}

	public final TextView getGenderView() {
		return this.genderView;
	}

	public final void setGenderView(TextView textView) {
		this.genderView = textView;
	}

	@Override
	protected void initPage(Bundle bundle) {
		reloadController();
	}

	/**
	 * Static helper that the update callbacks use to re-read the user into the page.
	 */
	public static final void refresh(ProfileActivity c) {
		c.reloadController();
	}

	@BindClick(R.id.avatarButton) public final void onAvatarButtonClicked(View view) {
		// Request code 0; the result comes back through onPhotoReady.
		choosePhoto(0, true);
	}

	@BindClick(R.id.nameButton) public final void onNameButtonClicked(View view) {
		PageHost host = asActivityCallback();
		User user = UserManager.getInstance().getCurrentUser();
		// The dialog is prefilled with the current name, and NicknameInputWatcher gates the
		// confirm button. No cancel handler is given.
		DialogHelper.showInputDialog(host, "昵称", user.getUsername(), "确认", "取消", (new Consumer<String>() {
			@Override
			public final void accept(final String input) {
				ProfileActivity.this.showDialog();
				UserManager.getInstance().updateUserField(ProfileActivity.this.getContext(), "username", input, (new RequestSender.TypedCallback<BaseResult>() {
					@Override
					public final void onTypedResponse(Request request, Response response, BaseResult baseResult) {
						ProfileActivity.this.hideDialog();
						if (BaseResult.isSuccess(baseResult)) {
							refresh(ProfileActivity.this);
						} else {
							DialogHelper.showError(ProfileActivity.this.getContext(), baseResult);
						}
					}
				}));
			}
		}), (Consumer) null, (DialogHelper.InputValidator) NicknameInputWatcher.INSTANCE);
	}

	@BindClick(R.id.genderButton) public final void onGenderButtonClicked(View view) {
		DialogHelper.showListDialog(getContext(), new String[]{"男", "女"}, (new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
				ProfileActivity.this.showDialog();
				// List position 0 (男) is sent as gender "1", and position 1 (女) as "2", matching
				// the codes read in onControllerReady.
				UserManager.getInstance().updateUserField(ProfileActivity.this.getContext(), "gender", which == 0 ? "1" : "2", (new RequestSender.TypedCallback<BaseResult>() {
					@Override
					public final void onTypedResponse(Request request, Response response, BaseResult baseResult) {
						ProfileActivity.this.hideDialog();
						if (BaseResult.isSuccess(baseResult)) {
							refresh(ProfileActivity.this);
						} else {
							DialogHelper.showError(ProfileActivity.this.getContext(), baseResult);
						}
					}
				}));
			}
		}));
	}

	@BindClick(R.id.logoutButton) public final void onLogoutButtonClicked(View view) {
		// Confirming calls LoginManager.refreshUserInfo and opens the splash screen only on
		// success; on failure the user stays on this page with an error.
		DialogHelper.showTitledDialog(asActivityCallback(), "提示", "确认退出登录吗?", "确认", "取消", (new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
				ProfileActivity.this.showDialog();
				LoginManager.getInstance().refreshUserInfo(ProfileActivity.this.getContext(), (new RequestSender.TypedCallback<BaseResult>() {
					@Override
					public final void onTypedResponse(Request request, Response response, BaseResult baseResult) {
						ProfileActivity.this.hideDialog();
						if (BaseResult.isSuccess(baseResult)) {
							AppNavigator.openSplash(ProfileActivity.this.asActivityCallback());
						} else {
							DialogHelper.showError(ProfileActivity.this.getContext(), baseResult);
						}

					}
				}));
			}
		}), (DialogInterface.OnClickListener) null);
		// Logged when the dialog is shown, before the user confirms or cancels.
		Analytics.logEvent("click_my_logout");
	}
}
