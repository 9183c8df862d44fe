/*
 * Hosts the two registration steps, avatar first and then gender and name, in the content
 * container, and collects their answers in infoMap. When the second step finishes, the whole map
 * is sent as one user-info update. On success the intro page opens; otherwise the error is shown
 * and the user stays on the form.
 */
package com.talrizo.osyg.module.regist;

import android.os.Bundle;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;

import java.util.HashMap;
import java.util.Map;

@BindLayout(R.layout.regist_fill_info)
public class RegistFillInfoActivity extends BaseActivityPh implements RegistAvatarFragment.AvatarListener, RegistGenderFragment.GenderListener {

    @Override
    protected void onControllerReady(ModelObservable model) {

    }

    /**
     * Both step fragments are created once with the activity and reused across transactions.
     */
    RegistAvatarFragment avatarFragment = new RegistAvatarFragment();

    RegistGenderFragment genderFragment = new RegistGenderFragment();

    /**
     * Filled across both steps: "avatar" comes from the first, and "username" and "gender" from
     * the second; nothing is sent until the second step finishes.
     */
    Map<String, String> infoMap = new HashMap<>();

    @Override
    public void onAvatarChosen(String avatarPath) {
        infoMap.put("avatar", avatarPath);
        // Added to the back stack so that back returns to the avatar step; the four animations
        // cover enter and exit and their reverse on pop.
        this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl, R.anim.slide_in_ltr, R.anim.slide_out_ltr)
                .replace(R.id.content, this.genderFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onGenderAndNameChosen(int gender, String name) {
        infoMap.put("username", name);
        // Sends the gender as its decimal string, so 2 becomes "2".
        infoMap.put("gender", "" + gender);
        showLoading();
        UserManager.getInstance().updateUserInfo(this, infoMap, new RequestSender.TypedCallback<BaseResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, BaseResult result) {
                hideLoading();
                if (BaseResult.isSuccess(result)) {
                    AppNavigator.openFirstTimeLogin(asActivityCallback());
                } else
                    UiUtil.showError(getContext(), result);

            }
        });
    }

    @Override
    protected void initPage(Bundle args) {
        // The synchronous commit makes the avatar fragment current at once, before onBackPressed
        // can compare against it.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, this.avatarFragment)
                .commitNowAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the first step; on the second step the default handling pops back to
        // the avatar step.
        if (this.getSupportFragmentManager().findFragmentById(R.id.content) == this.avatarFragment) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void afterCreate() {
    }
}
