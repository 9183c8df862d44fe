/*
 * Runs the splash screen as a view pager whose pages are login fragments, and checks for an app
 * upgrade a few seconds after start. initPage builds the adapter and attaches it to the pager,
 * then calls reloadController and schedules checkUpgrade. onControllerReady sets how many pages
 * exist from the login state. The fragment listener callbacks either move the pager between its
 * two pages or hand off to AppNavigator for the next screen.
 */
package com.talrizo.osyg.module.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.AppVersion;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.viewpager.FragmentPagerAdapterCore;
import com.talrizo.core.ui.viewpager.VViewPager;
import com.talrizo.core.util.Analytics;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.log.UpgradeLog;

/**
 * Bound to the splash layout, and listens to both splash fragments so they can switch pages and
 * report login or registration results.
 */
@BindLayout(R.layout.splash)
public final class SplashActivity extends BaseActivityPh implements LoginAndRegisterFragment.ILoginAndRegisterFragmentListener, SplashLoginFragment.ISplashLoginFragmentListener {

	/**
	 * Injected from the layout, but every use still checks for null before touching it.
	 */
	@BindView(R.id.viewPager)
	private VViewPager pager;

	private SplashPagerAdapter adapter;

	/**
	 * Posts the check to the main thread after delayMillis and looks up the activity in front at
	 * run time rather than this one, so the dialog lands on whatever screen the user has reached.
	 * Any Throwable is swallowed so that a failed upgrade check never breaks startup.
	 */
	public final void checkUpgrade(long delayMillis) {
		UpgradeLog.logImportUpgrade();
		MainThread.postDelayed(new Runnable() {
			public final void run() {
				try {
					Activity activity = App.currentApp().getCurrentActivity();
					if (activity != null) {
						AppVersion versionConfig = ConfigManager.getInstance().getVersionConfig(getContext());
						if (versionConfig != null) {
							App app = App.currentApp();
							String currentVersion = app.getCurrentVersion();
							// needForceUpgrade is passed to the dialog as its last argument, while
							// needUpgrade alone decides whether any dialog is shown.
							if (AppVersion.needUpgrade(versionConfig, currentVersion)) {
								AppNavigator.showUpdateDialog(activity, versionConfig.getContent(), versionConfig.getUrl(), AppVersion.needForceUpgrade(versionConfig, currentVersion));
							}
						}
					}
				} catch (Throwable ignore) { }

			}
		}, delayMillis);
	}

	@Override
	protected void onControllerReady(ModelObservable controller) {
		// Sets a count of 1 when logged in, so only the splash page shows, and 2 otherwise, which
		// adds the login and register page; the adapter is then told the data changed.
		SplashPagerAdapter adaptor = this.adapter;
		if (adaptor != null) {
			adaptor.setCount(UserManager.getInstance().isLoggedIn() ? 1 : 2);
		}
		SplashPagerAdapter adaptor1 = this.adapter;
		if (adaptor1 != null) {
			adaptor1.notifyDataSetChanged();
		}
	}

	public final void setPager(VViewPager pager) {
		this.pager = pager;
	}

	public final void setAdapter(SplashPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void openSplash() {
		VViewPager pager = this.pager;
		if (pager != null) {
			pager.scrollToPage(0, true);
		}
	}

	@Override
	public void onForgetPassword() {
		AppNavigator.openForgotPassword(this, null);
		Analytics.logEvent("click_forgot_password");
	}

	/**
	 * The adapter must exist before reloadController, because onControllerReady silently skips its
	 * work while adapter is null. The upgrade check waits 5000 ms.
	 */
	@Override
	protected void initPage(Bundle bundle) {
		FragmentManager manager = getSupportFragmentManager();
		this.adapter = new SplashPagerAdapter(manager);
		VViewPager pager1 = this.pager;
		if (pager1 != null) {
			pager1.setAdapter(adapter);
		}
		this.reloadController();
		checkUpgrade(5000L);
	}

	@Override
	public void onRegistSuccess() {
		AppNavigator.openRegistFillInfo(this);
	}

	@Override
	public void onLoginSuccess() {
		AppNavigator.openFirstTimeLogin(this);
	}

	public final VViewPager getPager() {
		return this.pager;
	}

	public final SplashPagerAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * Page 1 exists only while the adapter count is 2, that is, only while the user is logged out.
	 */
	@Override
	public void openMobileLogin() {
		VViewPager pager = this.pager;
		if (pager != null) {
			pager.scrollToPage(1, true);
		}
	}

	/**
	 * Page count starts at 1, so until onControllerReady widens it, only the splash page can be
	 * shown.
	 */
	public static final class SplashPagerAdapter extends FragmentPagerAdapterCore {

		private int count = 1;

		public SplashPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is always the splash login page; any higher position builds a
			// LoginAndRegisterFragment.
			return position == 0 ? new SplashLoginFragment() : new LoginAndRegisterFragment();
		}

		@Override
		public int getCount() {
			return count;
		}

		public final void setCount(int count) {
			this.count = count;
		}
	}
}
