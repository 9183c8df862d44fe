/*
 * Base fragment that starts the app services on first init, the same way BaseActivityPh does, and
 * offers each activity result to WechatApi before the base handling.
 */
package com.talrizo.osyg.module;

import android.content.Intent;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseFragment;
import com.talrizo.osyg.wxapi.WechatApi;

/**
 * fragment基类
 */

public abstract class BaseFragmentPh extends BaseFragment {
	@Override
	protected void onInit() {
		if(!AppNavigator.initialized){
			AppNavigator.initServices(App.currentApp().getApplicationContext());
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		try {
			if (WechatApi.getInstance().handleIntent(this, data)) {
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

}
