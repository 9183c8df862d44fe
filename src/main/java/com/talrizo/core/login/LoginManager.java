/*
 * Handles sign-in, sign-up and WeChat linking against the auth API. Each public entry builds a
 * request, encodes any secret, and sends it through RequestSender. On success it installs the
 * returned token and user through onLoginSuccess or onRegisterSuccess. For the password, register
 * and uid paths, loadUserData then fetches training data, and only after that is the caller's
 * callback given the original result. Failed results skip that work and go straight to the
 * callback. The single shared instance holds the last login record, which onInitialize restores
 * from StoneCache and saveLoginRecord rewrites.
 */
package com.talrizo.core.login;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.api.auth.account.AccountLoginRequest;
import com.talrizo.core.api.auth.account.BindWxRequest;
import com.talrizo.core.api.auth.account.EmailLoginRequest;
import com.talrizo.core.api.auth.account.EmailRegisterRequest;
import com.talrizo.core.api.auth.account.MobileRegisterRequest;
import com.talrizo.core.api.auth.account.RefreshUserRequest;
import com.talrizo.core.api.auth.account.RegisterAccountRequest;
import com.talrizo.core.api.auth.account.SendVerifyCodeRequest;
import com.talrizo.core.api.auth.account.SmsCodeRequest;
import com.talrizo.core.api.auth.account.UidLoginRequest;
import com.talrizo.core.api.auth.account.WxLoginRequest;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StoneCache;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.b.trainingcache.TrainingCache;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.data.LoginInfo;
import com.talrizo.core.model.User;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.RecommendListResult;
import com.talrizo.core.response.UserProgramListResult;
import com.talrizo.core.response.UserResult;
import com.talrizo.core.training.list.TrainingList;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.ImageCache;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimerUtil;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用户登录和注册相关逻辑和请求。
 */
public class LoginManager extends CacheInitializer {
    /**
     * Created eagerly when the class loads; every caller shares it through getInstance.
     */
    private static final LoginManager instance = new LoginManager();

    private boolean loggingIn = false;

    /**
     * Set by loadUserData from the current user; when true, the follow and own-training loads are
     * skipped.
     */
    private boolean firstLogin = false;

    /**
     * Last successful password login (type plus mobile or email); replaced whole in onInitialize
     * when the stored JSON parses.
     */
    LoginInfo loginRecord = new LoginInfo();

    @Override
    protected boolean isInitialized() {
        // Returns true regardless of whether onInitialize has run yet.
        return true;
    }

    /**
     * Callers pass type 1 with a mobile/account or type 2 with an email. All three fields are
     * overwritten, so the unused one becomes null. The record is then serialised under the same
     * key that onInitialize reads.
     */
    private void saveLoginRecord(int type, String mobile, String email) {
        this.loginRecord.setLoginType(type);
        this.loginRecord.setMobile(mobile);
        this.loginRecord.setEmail(email);
        StoneCache.getInstance().putString("KETST_O_LOGIN_RECORD", JsonUtil.toJson(this.loginRecord)).save();
    }

    public static LoginManager getInstance() {
        return instance;
    }

    @Override
    protected void onInitialize(Context context) {
        // When fromJson yields null, the default empty LoginInfo from the field initializer is
        // kept.
        LoginInfo s = JsonUtil.fromJson(StoneCache.getInstance().getString("KETST_O_LOGIN_RECORD"), LoginInfo.class);
        if (s != null) {
            this.loginRecord = s;
        }
    }




    /**
     * Shared by password, uid and registerAccount logins: stores the session, then starts
     * background syncs whose results are not awaited here.
     */
    public void onLoginSuccess(final Context context, User user, String token) {
        AppActions.appActive = false;
        // The token is set before the user is stored and saved, so the follow-up requests below go
        // out with the new session.
        UserManager.getInstance().setToken(token);
        UserManager.getInstance().setCurrentUser(user);
        UserManager.getInstance().saveCurrentUser(context);
        // Stats and message sync run with a 5000 delay, while the follower sync below uses 3000,
        // so the follower sync is due first; both fire after this method has returned.
        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainPlanManager.getInstance().syncVideoStats(context, null);
                TrainPlanManager.getInstance().syncDailyStats(context, null);
                MessageCache.getInstance().fetchLatestMessages(context);
            }
        }, 5000);
        TimerUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainPlanManager.getInstance().syncWeekFollowers(context, null);
            }
        }, 3000);
        // Started immediately with null callbacks; their outcomes never reach the login caller.
        UserManager.getInstance().registerPushClient(context);
        UserManager.getInstance().loadUserStats(context, null);
        UserManager.getInstance().refreshUser(context, null);
        UserManager.getInstance().loadPayMember(context, null);
        UserManager.getInstance().loadStartupConfig(context, true, null);

        // Dispatched last, so listeners already see the new user and token in UserManager.
        EventDispatcher.getInstance().dispatch("NOTIFICATION_LOGIN", null);
    }

    /**
     * Register path: stores the session like onLoginSuccess but only loads membership and startup
     * config, passing false where login passes true, and skips the stats, push and message work.
     */
    public void onRegisterSuccess(Context context, User user, String token) {
        AppActions.appActive = false;
        UserManager.getInstance().setToken(token);
        UserManager.getInstance().setCurrentUser(user);
        UserManager.getInstance().saveCurrentUser(context);

        UserManager.getInstance().loadPayMember(context, null);
        UserManager.getInstance().loadStartupConfig(context, false, null);

        // Records the registration moment in epoch milliseconds; saveAsync persists it without
        // blocking this call.
        SimpleCache.getInstance().putLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis());
        SimpleCache.getInstance().saveAsync();

        EventDispatcher.getInstance().dispatch("NOTIFICATION_REGIST", null);
    }

    /**
     * Starts the program, recommend and, for returning users, follow and own-training loads, then
     * runs r once they have all called back. A first-login user gives a count of 2: the call at
     * the end drops it to 1 and the recommends reply drops it to 0, which runs r. A returning user
     * starts at 4 and needs all three replies.
     */
    public void loadUserData(final Context context, final boolean first, final Runnable r) {
        try {

            // Reads the user that onLoginSuccess or onRegisterSuccess just stored, so those must
            // run before this method.
            this.firstLogin = User.isFirstLogin(UserManager.getInstance().getCurrentUser());

            // Runs r once every pending load has reported back
            final AtomicInteger al = new AtomicInteger(0);
            final Runnable rr = new Runnable() {
                @Override
                public void run() {
                    if (al.decrementAndGet() <= 0) {
                        if (r != null) {
                            r.run();
                        }
                    }
                }
            };

            // One count for the program-then-recommend chain.
            al.incrementAndGet();

            // One count held by the call at the end of the try block, so replies that arrive while
            // later loads are still being started cannot bring the count to zero early.
            al.incrementAndGet();


            // Recommends are requested only after programs reply, whatever that reply holds, so
            // the chain uses a single count released by the recommends reply.
            TrainPlanManager.getInstance().syncPrograms(context, new RequestSender.TypedCallback<ProgramListResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, ProgramListResult result) {
                    TrainingCache.getInstance().loadRecommends(context, new RequestSender.TypedCallback<RecommendListResult>() {
                        @Override
                        public void onTypedResponse(Request request, Response response, RecommendListResult result) {
                            rr.run();
                        }
                    });

                }
            });

            // Only returning users add these two loads, raising the target to four releases.
            if (!this.firstLogin) {
                al.incrementAndGet();
                TrainPlanManager.getInstance().syncFollowUsers(context, new RequestSender.TypedCallback<UserProgramListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, UserProgramListResult result) {
                        rr.run();
                    }
                });

                al.incrementAndGet();
                TrainingManager.getInstance().loadMyTrains(context, new RequestSender.TypedCallback<TrainingList>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, TrainingList result) {
                        rr.run();
                    }
                });
            }

            // Releases the hold taken above once every load has been started.
            rr.run();

        } catch (Exception e) {
            // If setup throws, r still runs so the caller is not left waiting.
            if (r != null) {
                r.run();
            }
        }
    }



    /**
     * Despite the name, any account is accepted: an email address selects EmailLoginRequest and
     * anything else AccountLoginRequest.
     */
    public void loginByMobile(final Context context, final String account, final String password, final RequestSender.TypedCallback<UserResult> callback) {
        // Only the encoded password goes into the request.
        final String encode = CollectionUtil.encode(password);
        AuthRequest request = CollectionUtil.isEmail(account) ? new EmailLoginRequest(context, account, encode) : new AccountLoginRequest(context, account, encode);
        RequestSender.enqueueTyped(request, UserResult.class, new RequestSender.TypedCallback<UserResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, UserResult result) {
                // Success needs the transport, a non-null result and the result's own flag; any
                // failure skips all session work.
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (CollectionUtil.isEmail(account)) {
                        saveLoginRecord(2, null, account);
                    } else {
                        saveLoginRecord(1, account, null);
                    }
                    // The token comes from the returned user, so a successful result must carry a
                    // user.
                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    // The caller hears of success only after loadUserData finishes, with the
                    // original request, response and result.
                    loadUserData(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, result);
                            }
                        }
                    });
                } else {
                    // Failures are forwarded unchanged; result may be null here.
                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Sends a register request with the verify code (email or mobile, chosen by isEmail). Success
     * goes through onRegisterSuccess and saves no login record.
     */
    public void loginByAccount(final Context context, final String account, final String password, final String verifyCode, final RequestSender.TypedCallback<UserResult> callback) {
        final String encode = CollectionUtil.encode(password);
        AuthRequest request = null;
        if (CollectionUtil.isEmail(account)) {
            request = new EmailRegisterRequest(context, account, encode, verifyCode);
        } else {
            request = new MobileRegisterRequest(context, account, encode, verifyCode);
        }
        RequestSender.enqueueTyped(request, UserResult.class, new RequestSender.TypedCallback<UserResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, UserResult result) {
                // Uses the static BaseResult.isSuccess check rather than inspecting the response's
                // own success flag.
                if (BaseResult.isSuccess(result)) {
                    onRegisterSuccess(context, result.getUser(), result.getUser().getToken());
                    loadUserData(context, true, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Splits account into the mobile or email slot. An account matching neither check sends both
     * as null, and one matching both fills both.
     */
    public void loginWithPhone(final Context context, String account, String imgCode, String imgId, final RequestSender.TypedCallback<BaseResult> callback) {
        String mobile = CollectionUtil.isMobileNumber(account) ? account : null;
        String email = CollectionUtil.isEmail(account) ? account : null;

        requestSmsCode(context, mobile, email, imgCode, imgId, callback);
    }

    /*
    发送验证码
     */
    public void requestSmsCode(final Context context, String mobile, String email, String imgCode, String imgId, final RequestSender.TypedCallback<BaseResult> callback) {
        // The image captcha answer is encoded the same way as passwords before being sent with its
        // image id.
        String imgc = CollectionUtil.encode(imgCode);
        SmsCodeRequest request = new SmsCodeRequest(context, mobile, email, imgc, imgId);
        RequestSender.enqueueTyped(request, BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, BaseResult result) {
                if (callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        });
    }


    /**
     * Registers with profile fields and a code, then treats the reply as a login through
     * onLoginSuccess rather than onRegisterSuccess.
     */
    public void registerAccount(final Context context, final String mobilePhone, final String code, final String avatar, final String nickName, String sex, final String birthday, final String age, String currentWeight, final RequestSender.TypedCallback<UserResult> callback) {
        RegisterAccountRequest request = new RegisterAccountRequest(context, mobilePhone, code, avatar, nickName, sex, birthday, age, currentWeight);
        RequestSender.enqueueTyped(request, UserResult.class, new RequestSender.TypedCallback<UserResult>() {
            @Override
            public void onTypedResponse(final Request request, final Response response, final UserResult result) {
                if (BaseResult.isSuccess(result)) {

                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    // Wraps the data load and the caller's callback so both avatar branches below
                    // finish the same way.
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            loadUserData(context, false, new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onTypedResponse(request, response, result);
                                    }
                                }
                            });
                        }
                    };

                    // Upload the given avatar when the server does not hold a stored image yet
                    if (!ImageLoader.isStoredImage(result.getUser().getAvatar())) {
                        // Loads the avatar argument as a bitmap, caches it under a fresh file name
                        // and points the user's avatar field at that path. r runs when the field
                        // update replies, whatever the outcome.
                        ImageLoader.loadBitmap(context, avatar, new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap imgs) {
                                String newImageFileName = ImageLoader.newImageFileName();
                                ImageCache.saveBitmap(context, newImageFileName, imgs);
                                UserManager.getInstance().updateUserField(context, "avatar", ImageLoader.userImagePath(newImageFileName), new RequestSender.TypedCallback<BaseResult>() {
                                    @Override
                                    public void onTypedResponse(Request request, Response response, BaseResult result) {
                                        r.run();
                                    }
                                });
                            }
                        });
                    } else {
                        // The server already holds a stored image, so no upload is needed.
                        r.run();
                    }
                } else {
                    // Registration failed: no session is installed and the result is forwarded
                    // as-is.
                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Chooses the email or the mobile slot of SendVerifyCodeRequest from the account's shape and
     * passes changePhone through. The reply is forwarded unchanged either way.
     */
    public void sendVerifyCode(final Context context, String account, boolean changePhone, final RequestSender.TypedCallback<BaseResult> callback) {
        AuthRequest r = null;
        if (CollectionUtil.isEmail(account)) {
            r = new SendVerifyCodeRequest(context, null, account, null, changePhone);
            RequestSender.enqueueTyped(r, BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, BaseResult result) {
                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            });
        } else {
            r = new SendVerifyCodeRequest(context, account, null, null, changePhone);
            RequestSender.enqueueTyped(r, BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, BaseResult result) {
                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }

                }
            });
        }
    }



    /**
     * Same flow as loginByMobile with a uid in place of credentials, but no login record is saved.
     */
    @Deprecated
    public void requestLoginByUid(final Context context, String uid, final RequestSender.TypedCallback<UserResult> callback) {
        UidLoginRequest req = new UidLoginRequest(context, uid);
        RequestSender.enqueueTyped(req, UserResult.class, new RequestSender.TypedCallback<UserResult>() {
            @Override
            public void onTypedResponse(final Request request, final Response response, final UserResult result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {

                    onLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    loadUserData(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Sends the WeChat ids and, on success, copies them onto the already-stored current user. A
     * user must therefore be present in UserManager.
     */
    public void loginWithWx(final Context context, final String openId, final String unionId, final RequestSender.TypedCallback<BaseResult> callback) {
        WxLoginRequest req = new WxLoginRequest(context, openId, unionId);
        final RequestSender.TypedCallback<BaseResult> callbackSave = new RequestSender.TypedCallback<BaseResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, BaseResult result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    // Both the WeChat id and the union id are set from unionId.
                    UserManager.getInstance().getCurrentUser().setWxId(unionId);
                    UserManager.getInstance().getCurrentUser().setWxOpenId(openId);
                    UserManager.getInstance().getCurrentUser().setWxUnionId(unionId);
                    UserManager.getInstance().saveCurrentUser(context);

                }
                // The callback runs on success and failure alike, after any save.
                if (callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        };
        RequestSender.enqueueTyped(req, BaseResult.class, callbackSave);
    }

    /**
     * Links WeChat to the current account; on success it stores the same ids as loginWithWx plus
     * the nickname as the WeChat name.
     */
    public void bindWx(final Context context, final String openId, final String unionId, final String nickName, final RequestSender.TypedCallback<BaseResult> callback) {
        BindWxRequest req = new BindWxRequest(context, unionId, openId, unionId, nickName);
        final RequestSender.TypedCallback<BaseResult> callbackSave = new RequestSender.TypedCallback<BaseResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, BaseResult result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    UserManager.getInstance().getCurrentUser().setWxId(unionId);
                    UserManager.getInstance().getCurrentUser().setWxOpenId(openId);
                    UserManager.getInstance().getCurrentUser().setWxUnionId(unionId);
                    UserManager.getInstance().getCurrentUser().setWxName(nickName);
                    UserManager.getInstance().saveCurrentUser(context);
                }
                if (callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        };
        RequestSender.enqueueTyped(req, BaseResult.class, callbackSave);
    }

    public void refreshUserInfo(final Context context, final RequestSender.TypedCallback<BaseResult> callback) {
        // With no session, no request is sent; the callback gets a null request, an
        // EmptyRequestInfo and a BaseResult built from "1".
        if (!UserManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onTypedResponse(null, new EmptyRequestInfo(), new BaseResult("1"));
            }
            return;
        }
        // When logged in, a RefreshUserRequest is sent; the callback below receives the same
        // synthetic EmptyRequestInfo and BaseResult("1") as the logged-out branch, not the
        // server's reply.
        RefreshUserRequest request = new RefreshUserRequest(context);
        RequestSender.enqueueTyped(request, BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, BaseResult result) {
                AppActions.logout(context.getApplicationContext());
                if (callback != null) {
                    callback.onTypedResponse(request, new EmptyRequestInfo(), new BaseResult("1"));
                }
            }
        });
    }



}
