/*
 * Wraps the WeChat SDK for login, sharing and payment. Three static instances each keep their own
 * lazily created IWXAPI and callbacks, so state set on one is invisible to the others. Login is a
 * chain: login sends an auth request, the WeChat app answers through handleIntent, and the
 * returned code is exchanged for an access token, then for user info, then for a server login,
 * bind or registration, before loginCallback hears the outcome. Sharing builds a media message on
 * a background pool thread, bracketed by optional start and finish consumers. login, share, pay
 * and isWechatAvailable call registerApi first, but handleIntent does not, so it only works on an
 * instance that is already registered.
 */
package com.talrizo.osyg.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talrizo.core.app.App;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.login.LoginManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.PayInfo;
import com.talrizo.core.model.ShareInfo;
import com.talrizo.core.model.User;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.UserResult;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.network.TextRequest;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtil;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.UiUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class WechatApi {

    /**
     * Returned by getInstance and used for login; its loginCallback and api are not seen by the
     * share or pay instances.
     */
    private static final WechatApi instance = new WechatApi();

    /**
     * A separate instance for sharing, with its own api and its own start and finish consumers.
     */
    private static final WechatApi shareInstance = new WechatApi();

    /**
     * The pay instance; handlePayResponse only sees a PayCallback that pay stored on this same
     * instance.
     */
    private static final WechatApi payInstance = new WechatApi();

    /**
     * Held weakly so the owner of a consumer can be collected; share calls get() each time and
     * skips a cleared or null consumer.
     */
    WeakReference<Consumer<Void>> startCallback, finishCallback;

    public static WechatApi getInstance() {
        return instance;
    }

    /**
     * Created once by registerApi and then reused; it is null until then, which handleIntent
     * reports as a failed login.
     */
    private IWXAPI api;

    /**
     * Set by login and read at every step of the asynchronous login chain, so a second login call
     * replaces it and only the latest caller hears the result. Unlike the pay and share callbacks,
     * it is held strongly.
     */
    private LoginCallback loginCallback;

    // type 0 shares to a chat session, type 1 to the timeline
    private void share(final Context context, final ShareInfo shareInfo, final int type) {
        // The not-installed check and its toast run on the caller's thread before any work is
        // queued. Everything after that runs on the background pool, so both consumers are invoked
        // off the main thread. A type other than 0 or 1 sends nothing but still runs both
        // consumers.
        try {
            registerApi(context);
            if (!api.isWXAppInstalled()) {
                UiUtil.showToast(context, "未安装微信");
                return;
            }
            BackgroundExecutor.runOnPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The start consumer runs before the image is loaded and the finish
                        // consumer after sendReq returns; an exception in between skips the finish
                        // consumer.
                        Consumer<Void> c = startCallback != null ? startCallback.get() : null;
                        if (c != null) {
                            c.accept(null);
                        }
                        // A URL or image counts only if it is non-null and not blank after
                        // trimming, so "  " is treated as absent.
                        boolean hasUrl = shareInfo.getUrl() != null && shareInfo.getUrl().trim().length() > 0;
                        boolean hasImg = shareInfo.getImage() != null && shareInfo.getImage().trim().length() > 0;
                        if (type == 0) {
                            // Loaded synchronously on this pool thread; the thumbnail step below
                            // skips a null bitmap.
                            Bitmap bmp = ImageLoader.getBitmap(context, shareInfo.getImage());
                            // Without a URL, a session share bypasses the SDK message and hands
                            // the bitmap to shareImage, which saves it to a file and opens
                            // WeChat's image share screen.
                            if (!hasUrl) {
                                shareImage(AppUtil.toAppContext(context), bmp);
                            } else {
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.title = shareInfo.getTitle();
                                msg.description = shareInfo.getContent();
                                WXMediaMessage.IMediaObject mediaObject;
                                if (hasUrl) {
                                    WXWebpageObject webpage = new WXWebpageObject();
                                    webpage.webpageUrl = shareInfo.getUrl();
                                    mediaObject = webpage;
                                } else if (hasImg) {
                                    WXImageObject imageObject = new WXImageObject();
                                    imageObject.imageData = BitmapUtil.toPngBytes(bmp);
                                    mediaObject = imageObject;
                                } else {
                                    mediaObject = null;
                                }
                                msg.mediaObject = mediaObject;
                                if (bmp != null) {
                                    // The thumbnail is capped at 32768 bytes (32 * 1024), the same
                                    // cap the timeline branch uses.
                                    msg.thumbData = BitmapUtil.compressToSize(bmp, 32768, 120, true);
                                }
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The transaction tag is "webpage_" followed by the current
                                // millisecond count, which gives each request its own id.
                                req.transaction = "webpage_" + String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;

                                api.sendReq(req);
                            }
                        } else if (type == 1) {

                            WXMediaMessage msg = new WXMediaMessage();
                            // The timeline title prefers the dedicated timeline description and
                            // falls back to the regular title when that is null or empty; this
                            // branch sets no description.
                            msg.title = shareInfo.getWeixinTimelineDesc();
                            if (TextUtils.isEmpty(msg.title)) {
                                msg.title = shareInfo.getTitle();
                            }
                            Bitmap bmp;
                            WXMediaMessage.IMediaObject mediaObject;
                            bmp = ImageLoader.getBitmap(context, shareInfo.getImage());
                            // With a URL the share is a webpage card. Otherwise the full image is
                            // sent, recompressed under 512 * 1024 = 524288 bytes, while the
                            // thumbnail below stays at 32 KB.
                            if (hasUrl) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareInfo.getUrl();
                                mediaObject = webpage;
                            } else {
                                WXImageObject imageObject = new WXImageObject();
                                imageObject.imageData = BitmapUtil.compressToSize(bmp, 512 * 1024, 750, false);
                                mediaObject = imageObject;
                            }
                            msg.mediaObject = mediaObject;
                            if (bmp != null) {
                                msg.thumbData = BitmapUtil.compressToSize(bmp, 32 * 1024, 120, true);
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "webpage_" + String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;

                            // Logs the boolean that sendReq returns; the session branch ignores
                            // that value.
                            Log.v("sharedev", "wechat shareWebPage:"+api.sendReq(req));
                        }
                        c = finishCallback != null ? finishCallback.get() : null;
                        if (c != null) {
                            c.accept(null);
                        }
                    } catch (Exception e) {
                        // Errors inside the pool task are only logged, and the caller's only sign
                        // of them is that the finish consumer did not run.
                        UiUtil.logError("wechatApi", e);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The UserResult depends on the step that ended the chain. It is null for token, user-info,
     * auth or registration failures, and carries a message and the current user for a failed bind
     * or WeChat login.
     */
    public static interface LoginCallback {
        public void onLoginResult(boolean success, UserResult result);
    }

    /**
     * Parsed from the token response by RequestSender.enqueueTyped; requestAccessToken reads only
     * access_token and openid, and no other field is read in this class.
     */
    static class AccessToken extends BaseModel {
        private String access_token;
        private long expires_in;
        private String refresh_token;
        private String openid;
        private String scope;
        private String unionid;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_in() {
            return expires_in;
        }

        public String getOpenid() {
            return openid;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getScope() {
            return scope;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setExpires_in(long expires_in) {
            this.expires_in = expires_in;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }

    /**
     * Profile parsed from the userinfo response. bindWechatAccount sends openid and unionid in
     * every server call, nickname when binding or registering, and headimgurl and sex only when
     * registering.
     */
    public static class WxUserInfo extends BaseModel {
        private String city;
        private String country;
        private String headimgurl;
        private String language;
        private String nickname;
        private String openid;
        private List<String> privilege;
        private String province;
        private int sex;
        private String unionid;

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getLanguage() {
            return language;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOpenid() {
            return openid;
        }

        public List<String> getPrivilege() {
            return privilege;
        }

        public String getProvince() {
            return province;
        }

        public int getSex() {
            return sex;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setPrivilege(List<String> privilege) {
            this.privilege = privilege;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }

    /**
     * Chooses one of three server calls. A logged-in user flagged with a WeChat bind error logs in
     * with the WeChat ids, and a logged-in user without a binding binds them. Anyone else, whether
     * logged out or already bound, registers with them. Each call shows the page's dialog and
     * hides it in its callback.
     */
    private void bindWechatAccount(final PageHost pageHost, final WxUserInfo info) {
        if(UserManager.getInstance().isLoggedIn() && User.isWeixinBindError(UserManager.getInstance().getCurrentUser())){
            pageHost.showDialog();
            LoginManager.getInstance().loginWithWx(App.currentApp().getApplicationContext(), info.getOpenid(), info.getUnionid(), new RequestSender.TypedCallback<BaseResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, BaseResult result) {
                    pageHost.hideDialog();
                    if (BaseResult.isSuccess(result)) {
                        // On success, the result is built from the current user with the WeChat
                        // ids written onto it; unionid is stored as both wxId and wxUnionId.
                        if (loginCallback == null) return;
                        UserResult res = new UserResult();
                        res.setStatus("1");
                        res.setUser(UserManager.getInstance().getCurrentUser());
                        res.getUser().setWxId(info.getUnionid());
                        res.getUser().setWxOpenId(info.getOpenid());
                        res.getUser().setWxUnionId(info.getUnionid());
                        loginCallback.onLoginResult(true, res);
                    } else {
                        if (loginCallback == null) return;
                        UserResult res = new UserResult();
                        // On failure, the server message is passed on, or null when the result
                        // itself is null, together with the current user.
                        res.setMessage(result != null ? result.getMessage() : null);
                        res.setUser(UserManager.getInstance().getCurrentUser());
                        loginCallback.onLoginResult(false, res);
                    }
                }
            });
        }else if (UserManager.getInstance().isLoggedIn() && !User.isWeixinBind(UserManager.getInstance().getCurrentUser())) {
            // Reached only when the user is logged in, has no bind-error flag and is not yet
            // bound; the results have the same shape as in the branch above.
            pageHost.showDialog();
            LoginManager.getInstance().bindWx(App.currentApp().getApplicationContext(),
                    info.getOpenid(), info.getUnionid(), info.getNickname(), new RequestSender.TypedCallback<BaseResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, BaseResult result) {
                    pageHost.hideDialog();
                    if (BaseResult.isSuccess(result)) {
                        if (loginCallback == null) return;
                        UserResult res = new UserResult();
                        res.setStatus("1");
                        res.setUser(UserManager.getInstance().getCurrentUser());
                        res.getUser().setWxId(info.getUnionid());
                        res.getUser().setWxOpenId(info.getOpenid());
                        res.getUser().setWxUnionId(info.getUnionid());

                        loginCallback.onLoginResult(true, res);
                    } else {
                        if (loginCallback == null) return;
                        UserResult res = new UserResult();
                        res.setMessage(result != null ? result.getMessage() : null);
                        res.setUser(UserManager.getInstance().getCurrentUser());
                        loginCallback.onLoginResult(false, res);
                    }
                }
            });
        } else {
            // Unionid is sent first and again as the last id, next to the openid. Sex goes as its
            // decimal text, so 1 becomes "1".
            pageHost.showDialog();
            LoginManager.getInstance().registerAccount(
                    App.currentApp().getApplicationContext(),
                    info.getUnionid(),
                    null,
                    info.getHeadimgurl(),
                    info.getNickname(),
                    info.getSex() + "",
                    null,
                    info.getOpenid(),
                    info.getUnionid(),
                    new RequestSender.TypedCallback<UserResult>() {
                        @Override
                        public void onTypedResponse(Request request, Response response, UserResult result) {
                            pageHost.hideDialog();
                            // Unlike the other branches, the server's UserResult is passed through
                            // on success, and a failure reports null instead of a message.
                            if (BaseResult.isSuccess(result)) {
                                if (loginCallback == null) return;
                                loginCallback.onLoginResult(true, result);
                            } else {
                                if (loginCallback == null) return;
                                loginCallback.onLoginResult(false, null);
                            }
                        }
                    });
        }

    }

    /**
     * Reached only after the auth response reported ERR_OK; resp.code is what requestAccessToken
     * exchanges for a token.
     */
    private void onAuthResponse(final PageHost pageHost, SendAuth.Resp resp) {
        requestAccessToken(pageHost, resp.code);
    }

    private void requestAccessToken(final PageHost pageHost, String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + "appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET"
                + "&grant_type=authorization_code"
                + "&code=" + code;
        // The dialog stays visible on success because requestUserInfo and then bindWechatAccount
        // carry on with it; each failure path hides it before reporting false with a null result.
        pageHost.showDialog();
        RequestSender.enqueueTyped(
                new TextRequest(pageHost.getContext(), url),
                AccessToken.class,
                new RequestSender.TypedCallback<AccessToken>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, AccessToken result) {
                        // Both an unsuccessful response and a body that parses to null end the
                        // login with no message.
                        if (response.isSuccess() && result != null) {
                            requestUserInfo(pageHost, result.getAccess_token(), result.getOpenid());
                        } else {
                            pageHost.hideDialog();
                            if (loginCallback != null) {
                                loginCallback.onLoginResult(false, null);
                            }
                        }
                    }
                }
        );
    }

    /**
     * The token and openid select the profile to fetch; a successful parse moves on to
     * bindWechatAccount.
     */
    private void requestUserInfo(final PageHost pageHost, String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?"
                + "access_token=" + access_token
                + "&openid=" + openid;

        pageHost.showDialog();
        RequestSender.enqueueTyped(
                new TextRequest(pageHost.getContext(), url),
                WxUserInfo.class,
                new RequestSender.TypedCallback<WxUserInfo>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, WxUserInfo result) {
                        if (response.isSuccess() && result != null) {
                            bindWechatAccount(pageHost, result);
                        } else {
                            pageHost.hideDialog();
                            if (loginCallback != null) {
                                loginCallback.onLoginResult(false, null);
                            }
                        }
                    }
                }
        );
    }

    public static WechatApi getShareInstance() {
        return shareInstance;
    }

    public static WechatApi getPayInstance() {
        return payInstance;
    }

    /**
     * The callback is stored before anything else, so even the not-installed path reports through
     * it. When WeChat is missing, a callback gets false with a message, and a toast is shown on
     * the UI thread only when there is no callback. Otherwise an auth request goes out, and its
     * answer arrives later through handleIntent on this same instance.
     */
    public void login(final Activity activity, LoginCallback callback) {
        try {
            registerApi(activity.getApplicationContext());
            this.loginCallback = callback;
            if (!api.isWXAppInstalled()) {
                if (this.loginCallback != null) {
                    UserResult res = new UserResult();
                    res.setMessage("未安装微信");
                    this.loginCallback.onLoginResult(false, res);
                }
                if (activity != null && this.loginCallback == null) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showToast(activity, "未安装微信");
                        }
                    });
                }
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo is the scope that lets the later userinfo request return the
            // profile.
            req.scope = "snsapi_userinfo";
            req.state = "login";
            api.sendReq(req);
        } catch (Exception e) {
        }
    }

    /**
     * The first context passed here is the one used; later calls with another context keep the
     * existing api.
     */
    public void registerApi(final Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    public void shareToSession(final Context context, final ShareInfo shareInfo) {
        share(context, shareInfo, 0);
    }

    public void shareToTimeline(final Context context, final ShareInfo shareInfo) {
        share(context, shareInfo, 1);
    }

    /**
     * Weakly held, so if the caller's PayCallback is collected before WeChat answers,
     * handlePayResponse reports nothing.
     */
    private WeakReference<PayCallback> payCallback;

    /**
     * The callback is stored before registering and sending, so a response finds the latest one.
     * The PayReq fields are copied as they are from PayInfo, and a failure while building or
     * sending is only logged, with no callback.
     */
    public final void pay(final Context context, final PayInfo payInfo, WeakReference<PayCallback> callback) {
        payCallback = callback;
        registerApi(context);
        try {
            PayReq req = new PayReq();
            req.appId = payInfo.getAppId();
            req.partnerId = payInfo.getPartnerId();
            req.prepayId = payInfo.getPrepayId();
            req.nonceStr = payInfo.getNoncestr();
            req.timeStamp = payInfo.getTimestamp();
            req.packageValue = payInfo.getPackageValue();
            req.sign = payInfo.getSign();
            api.sendReq(req);
        } catch (Exception e) {
            UiUtil.logError("wechatPay", e);
        }
    }

    /**
     * True only when WeChat is installed and also reports support for the API; registers api as a
     * side effect.
     */
    public boolean isWechatAvailable(final Context context) {
        registerApi(context);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a fixed path under external storage, replacing
     * any earlier share image. It then asks AppActions to open WeChat's image share activity with
     * that file path.
     */
    public void shareImage(PageHost pageHost, Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "TalriZo/cache/wechatShare.jpg");
        FileStore.saveBitmap(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG,
                100);
        AppActions.shareContent(pageHost, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", null,
                null, file.getAbsolutePath());
    }

    /**
     * Replaces both consumers together; passing null yields references whose get() returns null,
     * which share treats as no consumer.
     */
    public void setCallbacks(Consumer<Void> startCallback, Consumer<Void> finishCallback) {
        this.startCallback = new WeakReference<>(startCallback);
        this.finishCallback = new WeakReference<>(finishCallback);
    }

    public static interface PayCallback {
        public void onPayResult(boolean success, int errCode);
    }

    /**
     * errCode 0 counts as success, and any other code, for example -2, gives onPayResult(false,
     * -2). Nothing happens if no callback is held or it has been collected.
     */
    public void handlePayResponse(BaseResp resp) {
        PayCallback payCallback_ = payCallback != null ? payCallback.get() : null;
        if (payCallback_ != null) {
            payCallback_.onPayResult(resp.errCode == 0, resp.errCode);
        }
    }

    /**
     * Must be called on the instance whose login started the flow, since loginCallback and api
     * belong to each instance. Only a successful auth response continues the chain. A failed auth,
     * any other response type, a null api or an exception all report false with null, and requests
     * coming from WeChat are ignored.
     */
    public boolean handleIntent(final PageHost pageHost, final Intent intent) {
        try {
            if (api != null) {
                // Returns whatever the SDK's handleIntent returns; the false at the end covers
                // only the null-api and exception paths.
                return api.handleIntent(intent, new IWXAPIEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                            // Without a login callback the response is dropped, and no token
                            // request is made.
                            if (loginCallback == null) return;

                            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                                onAuthResponse(pageHost, authResp);
                                return;
                            } else {
                                if (loginCallback == null) return;
                            }
                        } else {
                            if (loginCallback == null) return;
                        }
                        loginCallback.onLoginResult(false, null);
                        return;
                    }
                });
            } else {
                if (loginCallback != null) {
                    loginCallback.onLoginResult(false, null);
                }
            }
        } catch (Exception e) {
            if (loginCallback != null) {
                loginCallback.onLoginResult(false, null);
            }

        }
        return false;
    }

    /**
     * Exposes this instance's IWXAPI, which is null until registerApi has run.
     */
    public IWXAPI getApi() {
        return api;
    }

}
