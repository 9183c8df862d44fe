/*
 * Adds an "idc" parameter to every form request, runs the Idc check when the class loads and again
 * after a delay, and turns a token-invalid response into a logout followed by a single blocking
 * dialog. The static initializer posts both checks to the UI thread the first time the class is
 * initialized. A failed check finishes every activity through the shared idcListener, and so does
 * either Idc method being found not native. onRequest and intercept are the
 * RequestSender.Interceptor hooks. intercept uses the static dialogShowing flag so that repeated
 * token failures lead to only one dialog.
 */
package com.talrizo.osyg.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.network.FormRequest;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.guard.IIdcListener;
import com.talrizo.core.guard.Idc;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ReflectUtil;

public class IdcGuardModule implements RequestSender.Interceptor{

    /**
     * Shared by both checks: only a false result acts, closing every activity, while success
     * leaves the app running.
     */
    static IIdcListener idcListener = new IIdcListener() {
        @Override
        public void onIdcResult(boolean success) {
            if(!success)
                App.currentApp().finishActivities();
        }
    };

    static {
        // Runs once, when the class is first initialized, so App.currentApp() must already be
        // available by then.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Idc().check(App.currentApp().getApplicationContext(), idcListener);
            }
        });

        // Close the app if the guard methods are no longer native
        MainThread.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The two native tests are independent: either failure finishes the activities,
                // and the check below is still started afterwards.
                if(!ReflectUtil.isNativeMethod(Idc.class, "identifier", Context.class)){
                    App.currentApp().finishActivities();
                }
                if(!ReflectUtil.isNativeMethod(Idc.class, "check", Context.class, IIdcListener.class)){
                    App.currentApp().finishActivities();
                }
                // Second run of the check, 2000 ms after class initialization and after the native
                // tests.
                new Idc().check(App.currentApp().getApplicationContext(), idcListener);
            }
        }, 2000);
    }


    @Override
    public void onRequest(Request request) {
        Context context = request.getContext();
        // Only a FormRequest with a context gets the parameter; other requests are sent unchanged.
        // A fresh Idc is built for each request.
        if (context != null && request instanceof FormRequest) {
            request.getParams().add(new KeyValueEntry<>("idc", new Idc().identifier(context)));
        }
    }

    /**
     * Static, so every interceptor instance shares it. It is true from the moment a dialog starts
     * being built until the button is tapped, the dialog is cancelled or building fails.
     */
    static boolean dialogShowing = false;

    @Override
    public boolean intercept(Request request, Response response) {
        // Any failure while parsing or inspecting the response is swallowed and falls through to
        // false.
        try {
            if (response.isSuccess()) {
                if (response.getBody() != null && response.getBody().length > 0) {
                    BaseResult result = JsonUtil.fromJson(response.getText(), BaseResult.class);
                    final Activity activity = App.currentApp().getCurrentActivity();
                    // Token handling needs a current PageHost activity; without one the response
                    // is passed on even when the token is invalid.
                    if (activity != null && activity instanceof PageHost) {
                        // Logged in on another device: log out and tell the user
                        if (BaseResult.isTokenInvaild(result)) {
                            // Posted rather than run inline; the delay is 1000 ms when the
                            // activity is finishing, otherwise 0.
                            MainThread.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A dialog is already up, so this later failure neither logs
                                    // out again nor stacks a second dialog.
                                    if (dialogShowing) {
                                        return;
                                    }
                                    // Logout comes before the dialog, so the session is cleared
                                    // even if the dialog cannot be shown.
                                    AppNavigator.logout(App.currentApp().getApplicationContext());
                                    ((BaseActivity)activity).hideDialog();
                                    try {
                                        dialogShowing = true;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setMessage("你的帐号已经在多个设备登录，之前登录的设备将会自动退出，请注意帐号安全。");
                                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // A failure to open the splash page is ignored so
                                                    // that the flag is still reset below.
                                                    AppNavigator.openSplash((PageHost) activity);
                                                } catch (Exception e) {
                                                }
                                                dialogShowing = false;
                                            }
                                        });

                                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialogShowing = false;
                                            }
                                        });

                                        AlertDialog dialog = builder.create();
                                        // Neither the back key nor an outside tap dismisses it, so
                                        // the button is the normal way out; the cancel listener
                                        // still resets the flag if it is cancelled some other way.
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    } catch (Exception e) {
                                        dialogShowing = false;
                                    }
                                }
                            }, activity.isFinishing() ? 1000 : 0);
                            // The response is reported as intercepted as soon as the dialog work
                            // is scheduled, before it runs.
                            return true;
                        }
                    }
                }
            }
        }catch (Throwable t){}

        // Reached for failed requests, empty bodies, valid tokens, hosts that are not PageHost,
        // and exceptions.
        return false;
    }
}
