/*
 * Static helpers that open the app's screens and start its services. Each open method builds an
 * explicit Intent for a target activity, attaches ids or JSON-serialized models as extras, and
 * launches it through the given PageHost. Startup happens in two stages that share the static
 * `initialized` flag. MainApplication.onCreate calls initApp, which registers the login listener
 * and sets up networking, users and config. The first base activity or fragment then calls
 * initServices, which sets up the caches and, when a user is logged in, loads that user's data.
 * initServices asks UserManager whether a user is logged in, and UserManager is only initialized
 * by initApp, so initApp has to run first.
 */
package com.talrizo.osyg.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.b.trainingcache.TrainingCache;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.model.PosterRule;
import com.talrizo.core.model.ProductItem;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.message.MessageActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.pay.PayWayActivity;
import com.talrizo.osyg.module.profile.ProfileActivity;
import com.talrizo.osyg.module.program.ProgramPreviewActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.module.regist.FirstTimeLoginActivity;
import com.talrizo.osyg.module.regist.ForgotPasswordActivity;
import com.talrizo.osyg.module.regist.RegistFillInfoActivity;
import com.talrizo.osyg.module.share.SharePosterActivity;
import com.talrizo.osyg.module.share.TrainFinishActivity;
import com.talrizo.osyg.module.song.SongDetailActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.module.util.CropPhotoActivity;
import com.talrizo.osyg.module.util.PhotoActivity;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.share.PosterManager;

import java.util.List;

public class AppNavigator extends AppActions {
    /**
     * Builds a dialog that neither the back key nor an outside tap can close; the positive button
     * passes the url to AppActions.openUri. When forced, every dismissal, including the one after
     * tapping update, shows the same dialog again after 1000 ms, so it keeps coming back. Any
     * exception, such as a context that cannot host a dialog, is swallowed and nothing is shown.
     */
    public static void showUpdateDialog(final Context context, final String message, final String url, final boolean forced) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle("更新提示");
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AppActions.openUri(context, url);
                }
            });
            // Only an optional update gets a "later" button; a forced one can be left only through
            // the update button.
            if (!forced) {
                dialogBuilder.setNegativeButton("下次再说", null);
            }
            AlertDialog dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A non-forced dialog stays closed once dismissed.
                    if (forced) {
                        MainThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(context, message, url, forced);
                            }
                        }, 1000);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static final void openRegistFillInfo(final PageHost pageHost){
        Intent intent = new Intent(pageHost.getContext(), RegistFillInfoActivity.class);
        pageHost.startActivity(intent);
    }

    public static final void openSongDetail(PageHost pageHost, int programId){
        Intent intent = new Intent(pageHost.getContext(), SongDetailActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programId);
        pageHost.startActivity(intent);
    }

    public static final void openVideoPlayer(PageHost pageHost, int programId, int dailyId, int videoId){
        Intent intent = new Intent(pageHost.getContext(), VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.keys.getProgramIdKey(), programId);
        intent.putExtra(VideoPlayerActivity.keys.getDailyIdKey(), dailyId);
        intent.putExtra(VideoPlayerActivity.keys.getVideoIdKey(), videoId);
        pageHost.startActivity(intent);
    }

    public static void openTrainFinish(PageHost pageHost, TrainingItem trainingItem){
        Intent intent = new Intent(pageHost.getContext(), TrainFinishActivity.class);
        // The training item goes across as a JSON string, so the receiving screen has to parse it
        // back into a model.
        intent.putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJson(trainingItem));
        pageHost.startActivity(intent);
    }

    public static void openSharePoster(PageHost pageHost, TrainingItem trainingItem, List<PosterRule> posters){
        Intent intent = new Intent(pageHost.getContext(), SharePosterActivity.class);
        intent.putExtra("KEY_O_TRAIN_CONTEXT", JsonUtil.toJson(trainingItem));
        intent.putExtra("KEY_LIST_POSTER", JsonUtil.toJson(posters));
        pageHost.startActivity(intent);
    }

    /**
     * A null tab index leaves the extra out, so HomeActivity falls back to its own default tab;
     * openHomeFresh relies on this.
     */
    public static final void openHome(final PageHost pageHost, Integer initTabIndex){
        Intent intent = new Intent(pageHost.getContext(), HomeActivity.class);
        if(initTabIndex!=null){
            intent.putExtra(HomeActivity.companion.getTabIndex(), initTabIndex);
        }
        pageHost.startActivity(intent);
        // Needs a non-null activity; the fade pair replaces the default transition for this launch
        // only.
        pageHost.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The 500 ms delay lets the home start and its fade run before App.finishActivities is
        // called with HomeActivity.class.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
               App.currentApp().finishActivities(HomeActivity.class);
            }
        }, 500L);
    }

    public static final void openForgotPassword(PageHost pageHost, String mobile){
        Intent intent = new Intent(pageHost.getContext(), ForgotPasswordActivity.class);
        intent.putExtra(ForgotPasswordActivity.Companion.getMobileKey(), mobile);
        pageHost.startActivity(intent);
    }

    public static final void openWebView(PageHost pageHost, String url, String title, boolean allowBack, boolean showRefresh){
        Intent intent = new Intent(pageHost.getContext(), WebViewActivity.class);
        intent.putExtra("KEY_S_URL", url);
        intent.putExtra("KEY_S_TITLE", title);
        intent.putExtra("KEY_ALLOW_BACK", allowBack);
        intent.putExtra("KEY_B_SHOW_REFRESH", showRefresh);
        pageHost.startActivity(intent);
    }

    public static void openPayWay(PageHost pageHost, List<ProductItem> productItems, int requestCode){
        Intent intent = new Intent(pageHost.getContext(), PayWayActivity.class);
        intent.putExtra("KEY_O_PRODUCTS", JsonUtil.toJson(productItems));
        // The result comes back to the caller's onActivityResult under the same requestCode.
        pageHost.startActivityForResult(intent, requestCode);
    }

    public static final void openSplash(final PageHost pageHost){
        pageHost.startActivity(new Intent(pageHost.getContext(), SplashActivity.class));
        pageHost.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.currentApp().finishActivities(SplashActivity.class);
            }
        }, 500);
    }

    /**
     * A program found in the plan history opens its detail page; any other program opens the
     * preview page.
     */
    public static void openProgramAuto(PageHost pageHost, int programId) {
        if (TrainPlanManager.getInstance().isProgramInHistory(programId)) {
            openProgramDetail(pageHost, programId);
        } else {
            openProgramPreview(pageHost, programId);
        }
    }

    /**
     * Without mounted external storage the method shows a toast and launches nothing. Otherwise it
     * clears the media cache and then starts CropPhotoActivity for a result. Exceptions raised
     * while building or starting the intent are swallowed.
     */
    public static void cropPhoto(PageHost pageHost, int requestCode, Uri originUri, Uri targetUri, int aspectX, int aspectY, int outputX, int outputY) {
        if (!NetworkUtil.isExternalStorageMounted()) {
            UiUtil.showToast(pageHost.getContext(), "SD不存在");
        } else {
            clearMediaCache(App.currentApp().getApplicationContext());
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    originUri = FileStore.getProviderUriFromUri(pageHost.getContext(), originUri);
                }

                Intent intent = new Intent(pageHost.getContext(), CropPhotoActivity.class);
                intent.setDataAndType(originUri, "image/*");
                intent.putExtra("crop", true);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("aspectX", 640);
                intent.putExtra("aspectY", 640);
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);
                intent.putExtra("output", targetUri);
                intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                // Lets the crop screen read the provider Uri that was passed as data.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pageHost.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
            }
        }
    }

    public static final void openPlaceholder(final PageHost pageHost, String msg){
    }

    /**
     * Full-screen preview of an image given by its image id (path on the image host).
     */
    public static final void openImagePreview(PageHost pageHost, String imageId){
        Intent intent = new Intent(pageHost.getContext(), PhotoActivity.class);
        intent.putExtra("KEY_S_IMAGE_ID", imageId);
        pageHost.startActivity(intent);
    }

    /**
     * Full-screen preview of an image given by its full url.
     */
    public static final void openImageUrlPreview(PageHost pageHost, String url){
        Intent intent = new Intent(pageHost.getContext(), PhotoActivity.class);
        intent.putExtra("KEY_S_IMAGE_URL", url);
        pageHost.startActivity(intent);
    }


    public static final void openHomeFresh(final PageHost pageHost){
        openHome(pageHost, null);
    }

    public static void openProgramPreview(PageHost pageHost, int programId){
        Intent intent = new Intent(pageHost.getContext(), ProgramPreviewActivity.class);
        intent.putExtra(ProgramPreviewActivity.Companion.getProgramIdKey(), programId);
        pageHost.startActivity(intent);
    }

    public static final void openNothing(final PageHost pageHost, String msg){

    }

    public static final void openPay(PageHost pageHost){
        Intent intent = new Intent(pageHost.getContext(), PayActivity.class);
        pageHost.startActivity(intent);
    }

    public static void openProgramDetail(PageHost pageHost, int programId) {
        Intent intent = new Intent(pageHost.getContext(), ProgramDetailActivity.class);
        intent.putExtra("KEY_I_PROGRAM_ID", programId);
        pageHost.startActivity(intent);
    }

    public static final void openWebViewByUrl(PageHost pageHost, String value){
        // Opens the page with no title and with both the back and refresh options turned off.
        openWebView(pageHost, value, null, false, false);
    }

    /**
     * Read by BaseActivityPh and BaseFragmentPh to decide whether to call initServices. It is set
     * before any service is initialized, so a later failure in initServices is not retried.
     */
    static boolean initialized = false;

    public static final void openPaymentEntry(PageHost pageHost){
        openPay(pageHost);
    }

    public static final void openMessage(PageHost pageHost){
        Intent intent = new Intent(pageHost.getContext(), MessageActivity.class);
        pageHost.startActivity(intent);
    }

    /**
     * Runs on the background pool and asks the package manager for every activity that can show
     * this app's market page. It lists each one with its icon and label in a single-choice dialog.
     * Choosing an entry pins the market intent to that package and starts it, then dismisses the
     * dialog. Exceptions are swallowed both in the lookup and on click.
     */
    public static void openMarketStore(final Context context) {
        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    final PackageManager packageManager = context.getPackageManager();

                    // MATCH_ALL turns off the default-only filtering, so every store that handles
                    // the market scheme is returned.
                    final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setSingleChoiceItems(new BaseAdapter() {
                        public ResolveInfo getResolveInfo(int position) {
                            return resolveInfos.get(position);
                        }

                        @Override
                        public int getCount() {
                            return resolveInfos == null ? 0 : resolveInfos.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return getResolveInfo(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // A recycled row view is reused and only its icon and label are
                            // replaced.
                            if (convertView == null) {
                                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_store, parent, false);
                            }
                            ImageView imageView = ((ImageView) convertView.findViewById(R.id.icon));
                            TextView textView = ((TextView) convertView.findViewById(R.id.text));

                            ApplicationInfo applicationInfo = getResolveInfo(position).activityInfo.applicationInfo;
                            imageView.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
                            textView.setText(packageManager.getApplicationLabel(applicationInfo));

                            return convertView;
                        }
                    }, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ResolveInfo info = resolveInfos.get(which);
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                                // Restricting the intent to the chosen package stops the system
                                // from showing its own chooser again.
                                marketIntent.setPackage(info.activityInfo.packageName);
                                context.startActivity(marketIntent);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });
                    // With no matching store nothing is shown; the dialog is created and shown on
                    // the main thread.
                    if (resolveInfos != null && resolveInfos.size() > 0) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                builder.create().show();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void openProfile(PageHost pageHost){
        Intent intent = new Intent(pageHost.getContext(), ProfileActivity.class);
        pageHost.startActivity(intent);
    }

    /**
     * The listener is registered before anything else, so login or registration events fired later
     * always reload user data. The server list is loaded before the interceptor and user setup.
     * The config fetch is started with a null callback, so its result is not awaited.
     */
    public static final void initApp(Context context) {
        loginListener.registerListeners(context);

        TimerUtil.start();
        ServerManager.getInstance().loadServerList(context);
        RequestSender.setInterceptor(new IdcGuardModule());
        UserManager.getInstance().initialize(context);
        ConfigManager.getInstance().initialize(context);
        ConfigManager.getInstance().fetchConfig(context, null);
    }

    public static final void openFirstTimeLogin(final PageHost pageHost){
        Intent intent = new Intent(pageHost.getContext(), FirstTimeLoginActivity.class);
        pageHost.startActivity(intent);
    }

    /**
     * Initializes each cache and manager with the given context. For a logged-in user it also
     * loads user data and syncs programs and followed users, each with a null callback.
     */
    public static final void initServices(Context context) {
        initialized = true;
        TrainPlanManager.getInstance().initialize(context);
        TrainingCache.getInstance().initialize(context);
        InfoCache.getInstance().initialize(context);
        MessageCache.getInstance().initialize(context);
        PosterManager.getInstance().initialize(context);
        PurchaseCache.getInstance().initialize(context);

        if (UserManager.getInstance().isLoggedIn()) {
            loadUserData(context);
            TrainPlanManager.getInstance().syncPrograms(context, null);
            TrainPlanManager.getInstance().syncFollowUsers(context, null);
        }
    }

    /**
     * Requests the startup config, the user, the paid membership and push-client registration in
     * turn. It runs both at service start and after every login or registration event.
     */
    public static final void loadUserData(Context context) {
        UserManager.getInstance().loadStartupConfig(context, false, null);
        UserManager.getInstance().refreshUser(context, null);
        UserManager.getInstance().loadPayMember(context, null);
        UserManager.getInstance().registerPushClient(context);
    }

    /**
     * The one listener instance, registered by initApp.
     */
    static final LoginRefreshListener loginListener = new LoginRefreshListener();


    static class LoginRefreshListener implements EventDispatcher.EventListener {
        void registerListeners(Context context) {
            EventDispatcher.getInstance().register(this, "NOTIFICATION_LOGIN");
            EventDispatcher.getInstance().register(this, "NOTIFICATION_REGIST");
        }

        @Override
        public void onEvent(String notificationKey, Object notificationValue) {
            if ("NOTIFICATION_LOGIN".equals(notificationKey) || "NOTIFICATION_REGIST".equals(notificationKey)) {
                // The event carries no context, so the application context is used.
                loadUserData(App.currentApp().getApplicationContext());
            }
        }
    }

}
