/*
 * Holds the signed-in user's session state as a process-wide singleton: user and token, stats,
 * training level, pay membership, medals and startup configuration. onInitialize, called through
 * CacheInitializer, restores this state from FileStore and SimpleCache. The load and update
 * methods send requests through RequestSender. On success they replace a field, write it back
 * through FileStore and announce the change with an EventDispatcher notification, then pass the
 * result to the caller's callback. reset clears the session and announces a null user.
 * getCurrentUser never returns null; while nobody is logged in, it returns a fake user.
 */
package com.talrizo.core.bodymeasure;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.pay.member.PayMemberRequest;
import com.talrizo.core.api.stats.query.UserStatsRequest;
import com.talrizo.core.api.user.profile.UserProfileRequest;
import com.talrizo.core.api.user.push.RegisterPushClientRequest;
import com.talrizo.core.api.user.startup.StartupRequest;
import com.talrizo.core.api.user.update.UpdateUserInfoRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.schedule.SyllabusManager;
import com.talrizo.core.model.Achievement;
import com.talrizo.core.model.MessageSettings;
import com.talrizo.core.model.User;
import com.talrizo.core.model.UserLevel;
import com.talrizo.core.model.UserRelation;
import com.talrizo.core.model.VipRecord;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.HomeDataResult;
import com.talrizo.core.response.PayMemberResult;
import com.talrizo.core.response.UserProfileResult;
import com.talrizo.core.response.UserStatListResult;
import com.talrizo.core.response.UserStatResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends CacheInitializer {
   /**
    * Created eagerly when the class loads and handed out by getInstance.
    */
   private static final UserManager instance = new UserManager();
   private User currentUser;
   private String token;
   private UserRelation userStat;
   private UserLevel trainState;
   private MessageSettings userConfig;
   private List<Achievement> allMedals;
   private List<Achievement> myMedals;
   /**
    * Push client id last accepted by the server; registerPushClient compares against it to avoid
    * resending the same id, and reset clears it.
    */
   String registeredPushClient;
   /**
    * Replaced by the stored set in onInitialize when one exists, and by a fresh empty set in
    * reset.
    */
   private Set<Integer> unreadMedalIds;
   private ArrayList<Object> pendingItems;
   /**
    * Set true at the start of onInitialize and false in reset; isInitialized reports it.
    */
   private boolean loaded;
   private VipRecord payMember;
   private HomeDataResult startupConfig;
   /**
    * Cleared in reset along with the rest of the session state.
    */
   MeasurementHistory cacheStore;
   private boolean unusedFlag;
   /**
    * Read from SimpleCache in onInitialize and sent by registerPushClient.
    */
   private String pushClientId;
   /**
    * Starts true and is set false when loadPayMember gets an unsuccessful result; nothing here
    * sets it back to true.
    */
   private boolean payMemberValid;

   /**
    * Persists the membership under the key that onInitialize reads back and deletes once it has
    * expired.
    */
   private void saveCurrentPayMember(Context context) {
      FileStore.save(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER", this.payMember);
   }

   // placeholder user returned while nobody is logged in
   private User createFakeUser() {
      User fakeUser = new User();
      // This id is non-zero, so isLoggedIn relies on the fake flag set next to return false for
      // this user.
      fakeUser.setId(Long.MAX_VALUE);
      fakeUser.setFake(true);
      return fakeUser;
   }

   public void loadUserStats(final Context context, final TypedCallback<UserStatResult> callback) {
      // The stats request lists only the current user's id; while logged out, that is the fake
      // user's id.
      RequestSender.enqueueTyped(new UserStatsRequest(context, Arrays.asList(new Long[]{this.getCurrentUser().getId()})), UserStatListResult.class, new TypedCallback<UserStatListResult>() {
         public void onTypedResponse(Request request, Response response, UserStatListResult result) {
            UserStatResult userStatResult = new UserStatResult();
            // userStat is replaced only when the server returns at least one entry, and then the
            // first entry is taken. It is persisted before the notification goes out.
            if (response.isSuccess() && result != null && result.isSuccess() && result.getUserStats() != null && result.getUserStats().size() > 0) {
               userStat = (UserRelation)result.getUserStats().get(0);
               saveUserState(context);
               userStatResult.setUserStat(userStat);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_STATE_UPDATE", null);
            }

            // Message and status are copied whenever a result arrived, so a failed call still
            // reaches the callback with the server's status while the stat stays unset.
            if (result != null) {
               userStatResult.setMessage(result.getMessage());
               userStatResult.setStatus(result.getStatus());
            }

            if (callback != null) {
               callback.onTypedResponse(request, response, userStatResult);
            }

         }
      });
   }

   /**
    * Wraps a single key/value pair in a map and sends it through updateUserInfo, which always
    * forces the request.
    */
   public void updateUserField(Context context, String key, String value, TypedCallback<BaseResult> callback) {
      HashMap fields = new HashMap();
      fields.put(key, value);
      this.updateUserInfo(context, fields, callback);
   }

   public void updateUserInfo(final Context context, final Map<String, String> fields, final TypedCallback<BaseResult> callback) {
      this.postUserInfo(context, fields, true, callback);
   }

   /**
    * Runs its work in a Runnable given to BackgroundExecutor.runOnPool; the callback is invoked on
    * every path, including the early avatar rejection.
    */
   public void postUserInfo(final Context context, final Map<String, String> fields, final boolean force, final TypedCallback<BaseResult> callback) {
      BackgroundExecutor.runOnPool(new Runnable() {
         public void run() {
            // An avatar value that ImageLoader reports as not fully cached stops the update before
            // any request is sent. The callback then gets a null request, an EmptyRequestInfo
            // response and a BaseResult carrying a fixed message.
            if (fields.containsKey("avatar") && !ImageLoader.isAllImagesCached(context, (String)fields.get("avatar"))) {
               if (callback != null) {
                  callback.onTypedResponse(null, new EmptyRequestInfo(), new BaseResult() {
                     public String getMessage() {
                        return "网路错误或手机时间不正确";
                     }
                  });
               }

            } else {
               UpdateUserInfoRequest request = new UpdateUserInfoRequest(context, fields);
               request.setForce(force);
               RequestSender.enqueueTyped(request, BaseResult.class, new TypedCallback<BaseResult>() {
                  public void onTypedResponse(Request sentRequest, Response response, BaseResult result) {
                     // On success, the local user is updated without fetching it again. It is
                     // turned into JSON, each sent field overwrites the matching property, and the
                     // JSON is read back into a new User that is set and saved.
                     if (response.isSuccess() && result != null && result.isSuccess()) {
                        try {
                           User user = UserManager.this.getCurrentUser();
                           JSONObject object = new JSONObject(JsonUtil.toJson(user));
                           Iterator iterator = fields.entrySet().iterator();

                           while(iterator.hasNext()) {
                              Entry entry = (Entry)iterator.next();
                              // request parameter names differ from the User JSON property names
                              String jsonKey;
                              // For example, "train_goal" becomes "trainGoal", while a key such as
                              // "avatar" is used unchanged.
                              if (((String)entry.getKey()).equals("train_frequency")) {
                                 jsonKey = "trainFrequency";
                              } else if (((String)entry.getKey()).equals("train_base")) {
                                 jsonKey = "trainBase";
                              } else if (((String)entry.getKey()).equals("train_goal")) {
                                 jsonKey = "trainGoal";
                              } else if (((String)entry.getKey()).equals("s_adcode")) {
                                 jsonKey = "adcode";
                              } else {
                                 jsonKey = (String)entry.getKey();
                              }

                              object.put(jsonKey, entry.getValue());
                           }

                           User updatedUser = JsonUtil.fromJson(object.toString(), User.class);
                           UserManager.this.setCurrentUser(updatedUser);
                           UserManager.this.saveCurrentUser(context);
                        } catch (JSONException e) {
                           ;
                        }
                     }

                     // Runs on success and failure alike, with the original request, response and
                     // result.
                     if (callback != null) {
                        callback.onTypedResponse(sentRequest, response, result);
                     }

                  }
               });
            }
         }
      });
   }

   /**
    * On success, stores the result as startupConfig and dispatches the matching notifications. The
    * callback receives the result whether or not it succeeded.
    */
   public void loadStartupConfig(final Context context, boolean force, final TypedCallback<BaseResult> callback) {
      StartupRequest request = (new StartupRequest(context)).setForce(force);
      RequestSender.enqueueTyped(request, HomeDataResult.class, new TypedCallback<HomeDataResult>() {
         public void onTypedResponse(Request sentRequest, Response response, HomeDataResult result) {
            if (BaseResult.isSuccess(result)) {
               UserManager.this.startupConfig = result;
               if (result.getYiLiBao() != null) {
                  EventDispatcher.getInstance().dispatch("NOTIFICATION_YILIBAO_UPDATE", null);
               }

               if (result.getBillboard() != null) {
                  Context appContext = App.currentApp().getApplicationContext();
                  // The billboard notification is dispatched only when ImageLoader hands the
                  // bitmap to this consumer, not right away.
                  ImageLoader.loadBitmap(appContext, result.getBillboard().getImage(), new Consumer<Bitmap>() {
                     public void accept(Bitmap bitmap) {
                        EventDispatcher.getInstance().dispatch("NOTIFICATION_BILL_BOARD_UPDATE", null);
                     }
                  });
               }

               // With plan ids present, the plan is fetched. Without any, the syllabus state is
               // reset, saved and announced with NOTIFICATION_SYLLABUS_NEW.
               if (result.getPlanIds() != null && result.getPlanIds().size() > 0) {
                  SyllabusManager.getInstance().fetchPlan(context, null);
               } else {
                  SyllabusManager.getInstance().reset();
                  SyllabusManager.getInstance().saveState(context);
                  EventDispatcher.getInstance().dispatch("NOTIFICATION_SYLLABUS_NEW", null);
               }

               // Sent after the more specific notifications above.
               EventDispatcher.getInstance().dispatch("NOTIFICATION_STARTUP", null);
            }

            if (callback != null) {
               callback.onTypedResponse(sentRequest, response, result);
            }

         }
      });
   }

   /**
    * Synchronized, as is resetUser. Every call, including the null set by reset, dispatches
    * NOTIFICATION_USER_UPDATE.
    */
   public synchronized void setCurrentUser(User user) {
      this.currentUser = user;
      EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_UPDATE", null);
   }

   /**
    * The field changes at once. Persisting it and sending NOTIFICATION_USER_STATE_UPDATE happen
    * later in the Runnable given to BackgroundExecutor, which uses the application context because
    * none is passed in.
    */
   public void setTrainState(UserLevel trainState) {
      this.trainState = trainState;
      BackgroundExecutor.runOnPool(new Runnable() {
         public void run() {
            UserManager.this.saveTrainState(App.currentApp().getApplicationContext());
            EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_STATE_UPDATE", null);
         }
      });
   }

   public void setToken(String token) {
      this.token = token;
   }

   public static UserManager getInstance() {
      return instance;
   }

   @Override
   protected boolean isInitialized() {
      return this.loaded;
   }

   @Override
   public void reset() {
      this.unreadMedalIds = new HashSet();
      this.myMedals.clear();
      this.allMedals.clear();
      this.loaded = false;
      this.userStat = null;
      this.trainState = null;
      this.userConfig = null;
      this.payMember = null;
      this.startupConfig = null;
      this.cacheStore.clear();
      // The user is cleared after the other fields, so NOTIFICATION_USER_UPDATE listeners already
      // see the rest of the session cleared; stored files are not deleted here.
      this.setCurrentUser((User)null);
      this.setToken((String)null);
      this.registeredPushClient = null;
   }

   @Override
   protected void onInitialize(final Context context) {
      // Set first so isInitialized reports loaded even while the loads below run.
      this.loaded = true;
      // The user and userConfig take whatever is stored, possibly null, while the stat and
      // training level below are replaced only when a stored value exists.
      this.currentUser = FileStore.load(context, "KEY_FILE_CURRENT_USER", User.class);
      this.token = FileStore.readText(context, "KEY_FILE_TOKEN");
      this.pushClientId = SimpleCache.getInstance().getString("KEYSC_S_PUSH_CLIENT_ID");
      UserRelation savedStat = FileStore.load(context, "KEY_FILE_USER_STATE", UserRelation.class);
      if (savedStat != null) {
         this.userStat = savedStat;
      }

      UserLevel savedTrainState = FileStore.load(context, "KEY_FILE_USER_TRAIN_STATE", UserLevel.class);
      if (savedTrainState != null) {
         this.trainState = savedTrainState;
      }

      this.userConfig = FileStore.load(context, "KEY_FILE_USER_CONFIG", MessageSettings.class);

      // Kept only when the failure time lies strictly in the future. A failure time equal to the
      // current millisecond counts as expired, and a record without a failure time is discarded as
      // well.
      VipRecord payMember = FileStore.load(context, "KEY_FILE_CURRENT_USER_PAY_MEMBER", VipRecord.class);
      // an expired membership is dropped from storage
      if (payMember == null || payMember.getFailureTime() == null || payMember.getFailureTime().getTime() <= System.currentTimeMillis()) {
         FileStore.deleteFiles(context, new String[]{"KEY_FILE_CURRENT_USER_PAY_MEMBER"});
      } else {
         this.payMember = payMember;
      }

      // Medals are read only while allMedals is empty, on BackgroundExecutor's single-thread
      // runner. Each list is swapped in only when a stored copy exists; until then, the
      // constructor's empty lists remain.
      if (this.allMedals.size() == 0) {
         BackgroundExecutor.runOnSingleThread(new Runnable() {
            public void run() {
               List allList = FileStore.loadList(context, "KEY_FILE_ALL_MEDAlS", Achievement.class);
               List myList = FileStore.loadList(context, "KEY_FILE_MY_MEDAlS", Achievement.class);
               if (allList != null) {
                  UserManager.this.allMedals = allList;
               }

               if (myList != null) {
                  UserManager.this.myMedals = myList;
               }

            }
         });
      }

      // Loaded synchronously, unlike the medal lists above.
      Set<Integer> unreadMedalIds = FileStore.loadSet(context, "KEY_FILE_MEDAL_UNREAD_IDS", Integer.class);
      if (unreadMedalIds != null) {
         this.unreadMedalIds = unreadMedalIds;
      }

   }

   /**
    * Requests the membership for the current user's id; the callback receives the raw result in
    * every case.
    */
   public void loadPayMember(final Context context, final TypedCallback<BaseResult> callback) {
      PayMemberRequest request = new PayMemberRequest(context, this.getCurrentUser().getId());
      RequestSender.enqueueTyped(request, PayMemberResult.class, new TypedCallback<PayMemberResult>() {
         public void onTypedResponse(Request sentRequest, Response response, PayMemberResult result) {
            if (BaseResult.isSuccess(result)) {
               // The membership in the result replaces the current one and is persisted before the
               // state and VIP notifications go out; isVip reads this field.
               UserManager.this.payMember = result.getPayMember();
               UserManager.this.saveCurrentPayMember(context);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_STATE_UPDATE", null);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_VIP_UPDATE", null);
            } else {
               // A failed load leaves payMember as it was and only clears payMemberValid.
               UserManager.this.payMemberValid = false;
            }

            if (callback != null) {
               callback.onTypedResponse(sentRequest, response, result);
            }

         }
      });
   }

   /**
    * Writes the user and token together, under the keys onInitialize reads back.
    */
   public void saveCurrentUser(Context context) {
      FileStore.save(context, "KEY_FILE_CURRENT_USER", this.currentUser);
      FileStore.save(context, "KEY_FILE_TOKEN", this.token);
   }

   /**
    * On success, applies the returned user and stat separately, each only when present. The stat
    * goes into trainState, not userStat.
    */
   public void refreshUser(final Context context, final TypedCallback<UserProfileResult> callback) {
      UserProfileRequest request = new UserProfileRequest(context);
      RequestSender.enqueueTyped(request, UserProfileResult.class, new TypedCallback<UserProfileResult>() {
         public void onTypedResponse(Request sentRequest, Response response, UserProfileResult result) {
            if (BaseResult.isSuccess(result)) {
               if (result.getUser() != null) {
                  UserManager.this.setCurrentUser(result.getUser());
                  UserManager.this.saveCurrentUser(context);
               }

               if (result.getStat() != null) {
                  UserManager.this.trainState = result.getStat();
                  UserManager.this.saveTrainState(context);
                  EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_STATE_UPDATE", null);
               }
            }

            if (callback != null) {
               callback.onTypedResponse(sentRequest, response, result);
            }

         }
      });
   }

   public String getToken() {
      return this.token;
   }

   public void registerPushClient(Context context) {
      // Proceeds only for a logged-in user with a push client id that is not blank after trimming.
      if (this.isLoggedIn() && this.pushClientId != null && this.pushClientId.trim().length() > 0) {
         // Captured so the callback records the id that was sent, even if pushClientId changes
         // meanwhile.
         final String clientId = this.pushClientId;
         // skip when this client id has already been registered
         if (!clientId.equals(this.registeredPushClient)) {
            RegisterPushClientRequest request = new RegisterPushClientRequest(context, this.pushClientId);
            RequestSender.enqueue(request, new RequestSender.Callback2() {
               public void onResponse(Request sentRequest, Response response) {
                  if (response != null && response.isSuccess()) {
                     // Recorded only on a successful response, so a failed registration is retried
                     // on the next call.
                     UserManager.this.registeredPushClient = clientId;
                  }

               }
            });
         }
      }

   }

   /**
    * Never null. When no user is set, a new fake user is built on each call, so callers can read
    * getId() safely but get a different object every time.
    */
   public User getCurrentUser() {
      return this.currentUser == null ? this.createFakeUser() : this.currentUser;
   }

   public void saveUserState(Context context) {
      FileStore.save(context, "KEY_FILE_USER_STATE", this.userStat);
   }

   public void saveTrainState(Context context) {
      FileStore.save(context, "KEY_FILE_USER_TRAIN_STATE", this.trainState);
   }

   public boolean isVip() {
      // A null membership, as after reset or expiry at startup, is never VIP; otherwise the vip
      // field must equal 1.
      return this.payMember != null && this.payMember.vip == 1;
   }

   /**
    * Installs a fake user without dispatching NOTIFICATION_USER_UPDATE and without saving, unlike
    * setCurrentUser.
    */
   public synchronized void resetUser() {
      this.currentUser = this.createFakeUser();
   }

   /**
    * False for no user, a fake user or an id of 0; the fake user's Long.MAX_VALUE id alone would
    * not make this false.
    */
   public boolean isLoggedIn() {
      if (this.currentUser == null) {
         return false;
      } else if (this.currentUser.isFake()) {
         return false;
      } else {
         return this.currentUser.getId() != 0L;
      }
   }

   public VipRecord getPayMember() {
      return this.payMember;
   }

   public HomeDataResult getStartupConfig() {
      return this.startupConfig;
   }

   public boolean isHdVideoEnabled() {
      // Read from SimpleCache on every call, defaulting to false when the setting is absent.
      return SimpleCache.getInstance().getBoolean("KEYSC_B_USE_HD_VIDEO", false);
   }

   /**
    * The medal lists start empty, which lets onInitialize load them from storage; payMemberValid
    * starts true.
    */
   public UserManager() {
      this.allMedals = new ArrayList();
      this.myMedals = new ArrayList();
      this.unreadMedalIds = new HashSet();
      this.pendingItems = null;
      this.loaded = false;
      this.cacheStore = new MeasurementHistory();
      this.unusedFlag = false;
      this.payMemberValid = true;
   }
}
