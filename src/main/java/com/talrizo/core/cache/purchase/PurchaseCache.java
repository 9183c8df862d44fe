/*
 * Keeps the process-wide record of what the user has bought: purchased program, training-plan and
 * video id sets, cached pay details per program, per-video play counts and per-program plan
 * failure times. onInitialize restores these from the file store, throwing away purchase sets
 * whose last sync stamp is too old, and subscribes to program and VIP notifications. The fetch
 * methods send typed requests and, on success, update the sets before passing the result to the
 * caller's callback. Each purchase-set change stamps a sync time in SimpleCache and rewrites the
 * set on a background thread, so the stamp and the file together decide what survives the next
 * start.
 */
package com.talrizo.core.cache.purchase;

import android.content.Context;

import com.talrizo.core.api.pay.order.PayProgramListRequest;
import com.talrizo.core.api.pay.order.info.PayInfoRequest;
import com.talrizo.core.api.pay.order.text.PayInfoTextRequest;
import com.talrizo.core.api.pay.product.PayProgramRequest;
import com.talrizo.core.api.pay.product.PayTrainingPlanRequest;
import com.talrizo.core.api.pay.status.PurchaseStatusRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.data.FromInfo;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ProgramDaily;
import com.talrizo.core.model.ProgramPrice;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.OrderResult;
import com.talrizo.core.response.PayInfoResult;
import com.talrizo.core.response.PayInfoTextResult;
import com.talrizo.core.response.PayProgramListResult;
import com.talrizo.core.response.PayProgramResult;
import com.talrizo.core.response.PayTrainingPlanResult;
import com.talrizo.core.response.ProgramPurchaseResult;
import com.talrizo.core.response.TrainingPlanPurchaseResult;
import com.talrizo.core.network.PeriodicRequester;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.ByteCodec;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseCache extends CacheInitializer implements EventDispatcher.EventListener {
	private static final PurchaseCache instance = new PurchaseCache();

	public static PurchaseCache getInstance() {
		return instance;
	}

	private PeriodicRequester pendingRequest;
	/**
	 * Filled only at initialization from the stored video-purchase file; no method in this class
	 * adds to it afterwards.
	 */
	private Set<Integer> purchasedVideoIds = new HashSet<Integer>();

	private Set<Integer> purchasedProgramIds = new HashSet<Integer>();

	/**
	 * Keyed by whatever id setTpPurchased receives; fetchPayTrainingPlan passes the program id
	 * here.
	 */
	private Set<Integer> purchasedTpIds = new HashSet<Integer>();

	private Map<Integer, Object> extras = new ConcurrentHashMap<Integer, Object>();

	/**
	 * Latest pay detail per program id, written by both the single fetch and the list fetch; a
	 * newer response overwrites an older one.
	 */
	private Map<Integer, PayProgramResult> payPrograms = new ConcurrentHashMap<Integer, PayProgramResult>();

	private Map<Integer, PayTrainingPlanResult> payTrainingPlans = new ConcurrentHashMap<Integer, PayTrainingPlanResult>();

	private List<Object> pendingList = new ArrayList<Object>();

	/**
	 * Package-visible flag read by isInitialized; this class's reset does not clear it.
	 */
	boolean loaded;

	/**
	 * Maps a video id to its remaining plays; refreshVideoPlayLeftCount fills it with 10 per video
	 * for VIP users, and it is persisted under its own key.
	 */
	private Map<Integer, Integer> videoPlayLeftCount = new ConcurrentHashMap<Integer, Integer>();

	// programId : failureTime
	private Map<Integer, Long> syllabusFailureTimes = new ConcurrentHashMap<Integer, Long>();

	private List<ProgramPrice> rewardItems;


	/**
	 * Writes on the calling thread, unlike the purchase-set saves, which go to the background
	 * pool.
	 */
	private void saveVideoPlayLeftCount() {
		FileStore.saveObject(App.currentApp().getApplicationContext(),
				"KEY_FILE_VIDEO_PLAY_LEFT_COUNT_OFFLINE",
				videoPlayLeftCount);
	}

	/**
	 * Rewrites the whole failure-time map; it is called after every successful training-plan
	 * fetch.
	 */
	private void saveSyllabusFailureTimes() {
		FileStore.saveObject(App.currentApp().getApplicationContext(),
				"KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME",
				syllabusFailureTimes);
	}

	public void fetchPayProgram(final Context application, final int programId,
			final RequestSender.TypedCallback<ProgramPurchaseResult> callback) {
		Request request = new PayProgramRequest(application, programId);
		RequestSender.enqueueTyped(request, ProgramPurchaseResult.class,
				new RequestSender.TypedCallback<ProgramPurchaseResult>() {
					@Override
					public void onTypedResponse(Request request,
							Response response, ProgramPurchaseResult result) {
						// On failure the caches stay as they were and only the callback runs.
						if (BaseResult.isSuccess(result)) {
							if (result.getPayProgram() != null) {
								payPrograms.put(programId,
										result.getPayProgram());
							}
							// The purchase flag is written even when the pay detail is absent, so
							// a success that reports no purchase removes the id from the set.
							PurchaseCache.this
									.setProgramPurchased(
											application,
											programId,
											ProgramPurchaseResult
													.isPurchased(result));
						}
						// The callback is optional and runs for both success and failure, after
						// the caches are updated.
						if (callback != null) {
							callback.onTypedResponse(request, response, result);
						}
					}
				});
	}

	public boolean isTpPurchased(int tpId) {
		return this.purchasedTpIds.contains(tpId);
	}

	@Override
	protected boolean isInitialized() {
		return loaded;
	}

	public void setTpPurchased(final Context application, final int tpId,
			boolean purchased) {
		if (purchased) {
			this.purchasedTpIds.add(tpId);
		} else {
			this.purchasedTpIds.remove(tpId);
		}
		// onInitialize compares this stamp against its 30-day window, so every change restarts
		// that window.
		SimpleCache.getInstance().putLong(
				"KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME",
				System.currentTimeMillis());
		SimpleCache.getInstance().saveAsync();
		// The set is written on a pool thread so the caller does not block on file I/O.
		BackgroundExecutor.runOnPool(new Runnable() {
			@Override
			public void run() {
				PurchaseCache.this.saveTpPurchases(application);
			}
		});
	}

	@Override
	public void reset() {
		// Clears purchases and pay details but keeps video ids, play counts, failure times and the
		// loaded flag.
		super.reset();
		this.purchasedProgramIds.clear();
		this.purchasedTpIds.clear();
		payPrograms.clear();
		payTrainingPlans.clear();
		cancelPending();
	}

	public void fetchPayOrder(Context context, long orderId,
			final RequestSender.TypedCallback<PayInfoTextResult> callback) {
		Request request = new PayInfoTextRequest(context, orderId);
		RequestSender.enqueueTyped(request, PayInfoTextResult.class,
				new RequestSender.TypedCallback<PayInfoTextResult>() {
					@Override
					public void onTypedResponse(Request request,
							Response response, PayInfoTextResult result) {
						BaseResult.isSuccess(result);
						// The callback is called without a null check, so callers must supply one.
						callback.onTypedResponse(request, response, result);
					}
				});
	}

	public void fetchPayPrograms(final Context context,
			final RequestSender.TypedCallback callback) {
		Request request = new PayProgramListRequest(context);
		RequestSender.enqueueTyped(request, PayProgramListResult.class,
				new RequestSender.TypedCallback<PayProgramListResult>() {
					@Override
					public void onTypedResponse(Request request,
							Response response, PayProgramListResult result) {
						if (BaseResult.isSuccess(result)) {
							List<Integer> programIds = null;
							if (result.getPayPrograms() != null) {
								programIds = new ArrayList<Integer>();
								List<PayProgramResult> pps = result
										.getPayPrograms();
								for (int i = 0; i < pps.size(); i++) {
									PayProgramResult pp = pps.get(i);
									// Every returned program is cached, but only one whose failure
									// time is still ahead counts as purchased: a time an hour from
									// now is added, a time from yesterday is not.
									int programId = (int) pp.getProgramId();
									payPrograms.put(programId, pp);
									if (pp.getFailureTime().getTime() > System
											.currentTimeMillis()) {
										programIds.add(programId);
									}
								}
							}
							// Purchases are only added here, never removed, so an expired program
							// already in the set stays there; a null program list passes null and
							// changes nothing.
							PurchaseCache.this.addProgramPurchases(context,
									programIds);
						}
						if (callback != null) {
							callback.onTypedResponse(request, response, result);
						}
					}
				});
	}

	public void setProgramPurchased(final Context application,
			Integer programId, boolean purchased) {
		if (purchased) {
			this.purchasedProgramIds.add(programId);

		} else {
			this.purchasedProgramIds.remove(programId);
		}
		// Same stamp key that onInitialize checks against its 10-day window for programs.
		SimpleCache.getInstance().putLong(
				"KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME",
				System.currentTimeMillis());
		SimpleCache.getInstance().saveAsync();
		BackgroundExecutor.runOnPool(new Runnable() {
			@Override
			public void run() {
				PurchaseCache.this.saveProgramPurchases(application);
			}
		});

	}

	public void addProgramPurchases(final Context application,
			Collection<Integer> programIds) {
		// A null collection does nothing: no stamp is written and no save runs.
		if (programIds != null) {
			this.purchasedProgramIds.addAll(programIds);
			SimpleCache.getInstance().putLong(
					"KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME",
					System.currentTimeMillis());
			SimpleCache.getInstance().saveAsync();
			BackgroundExecutor.runOnPool(new Runnable() {
				@Override
				public void run() {
					PurchaseCache.this.saveProgramPurchases(application);
				}
			});

		}
	}

	@Override
	protected void onInitialize(final Context application) {
		// Set first, so isInitialized reports loaded even if a read below fails.
		loaded = true;

		// The order cache is loaded first so that pending orders are available alongside the
		// purchase sets.
		PurchaseOrderCache.getInstance().initialize(application);

		byte[] bytes = FileStore.readBytes(application,
				"KEY_FILE_PURCHASHED_VIDEOS");
		// Each stored set is decoded with ByteCodec and then parsed from JSON, the reverse of
		// saveProgramPurchases and saveTpPurchases.
		Set<Integer> temp = JsonUtil.parseSet(ByteCodec.decode(bytes), Integer.class);
		if (temp != null) {
			long lastSaveTime = SimpleCache.getInstance().getLong(
					"KEYSC_L_VIDEO_PURCHARSE_LASY_SYNC_TIME", 0);
			// The window is 864,000,000 ms. A stamp 11 days old gives 950,400,000, so the file is
			// blanked instead of loaded; a missing stamp defaults to 0 and gives the same result.
			if (System.currentTimeMillis() - lastSaveTime < 10 * 24 * 60 * 60 * 1000) {
				// 十天内
				this.purchasedVideoIds.addAll(temp);
			} else {
				// Saving null bytes blanks the stale file so the next start finds nothing to
				// parse.
				FileStore.saveBytes(application,
						"KEY_FILE_PURCHASHED_VIDEOS", (byte[]) null);
			}
		}

		bytes = FileStore
				.readBytes(application, "KEY_FILE_PURCHASHED_PROGRAMS");
		temp = JsonUtil.parseSet(ByteCodec.decode(bytes), Integer.class);
		if (temp != null) {
			long lastSaveTime = SimpleCache.getInstance().getLong(
					"KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME", 0);
			if (System.currentTimeMillis() - lastSaveTime < 10 * 24 * 60 * 60 * 1000) {
				// 10天内
				this.purchasedProgramIds.addAll(temp);
			} else {
				FileStore.saveBytes(application,
						"KEY_FILE_PURCHASHED_PROGRAMS", (byte[]) null);
			}
		}

		bytes = FileStore.readBytes(application, "KEY_FILE_PURCHASHED_TPS");
		temp = JsonUtil.parseSet(ByteCodec.decode(bytes), Integer.class);
		if (temp != null) {
			long lastSaveTime = SimpleCache.getInstance().getLong(
					"KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME", 0);
			// Thirty days is 2,592,000,000 ms, past the int maximum of 2,147,483,647, so the L
			// suffix keeps the product in long.
			if (System.currentTimeMillis() - lastSaveTime < 30L * 24 * 60 * 60 * 1000) {
				// 30天内
				this.purchasedTpIds.addAll(temp);
			} else {
				FileStore.saveBytes(application, "KEY_FILE_PURCHASHED_TPS",
						(byte[]) null);
			}
		}

		rewardItems = FileStore.readList(application,
				"KEY_FILE_REWARD_ITEMS", ProgramPrice.class);

		// Play counts and failure times are loaded without any age check.
		Map<Integer, Integer> playLeftCounts = FileStore.readMap(application,
				"KEY_FILE_VIDEO_PLAY_LEFT_COUNT_OFFLINE",
				Integer.class, Integer.class);
		if (playLeftCounts != null) {
			this.videoPlayLeftCount.putAll(playLeftCounts);
		}
		Map<Integer, Long> failureTimes = FileStore.readMap(application,
				"KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME", Integer.class,
				Long.class);
		if (failureTimes != null) {
			this.syllabusFailureTimes.putAll(failureTimes);
		}
		// Both notifications lead to refreshVideoPlayLeftCount through onEvent.
		EventDispatcher.getInstance().register(this,
				"NOTIFICATION_PROGRAM_UPDATE");
		EventDispatcher.getInstance().register(this,
				"NOTIFICATION_USER_VIP_UPDATE");
	}

	public void cancelPending() {
		if (this.pendingRequest != null) {
			this.pendingRequest.cancel();
		}
		// Cleared in every case, so a later call finds nothing to cancel.
		this.pendingRequest = null;
	}

	public void fetchPayTrainingPlan(final Context application,
			final int programId,
			final RequestSender.TypedCallback<TrainingPlanPurchaseResult> callback) {
		Request request = new PayTrainingPlanRequest(application, programId);
		RequestSender.enqueueTyped(request, TrainingPlanPurchaseResult.class,
				new RequestSender.TypedCallback<TrainingPlanPurchaseResult>() {
					@Override
					public void onTypedResponse(Request request,
							Response response,
							TrainingPlanPurchaseResult result) {
						if (BaseResult.isSuccess(result)) {
							if (result.getPayTrainingPlan() != null) {
								// The training-plan detail and the purchase flag are both keyed by
								// the program id passed in.
								payTrainingPlans.put(programId,
										result.getPayTrainingPlan());
							}
							PurchaseCache.this.setTpPurchased(application,
									programId,
									TrainingPlanPurchaseResult.isPurchased(result));
							// A purchased plan records its failure time under the program id; a
							// plan reported as not purchased drops any recorded time.
							if (TrainingPlanPurchaseResult.isPurchased(result)) {
								PayTrainingPlanResult tpResult = result
										.getPayTrainingPlan();
								syllabusFailureTimes.put(programId,
										tpResult.getFailureTime());
							} else {
								syllabusFailureTimes.remove(programId);
							}
							// The map is saved after any successful response, even when nothing in
							// it changed.
							saveSyllabusFailureTimes();
						}
						if (callback != null) {
							callback.onTypedResponse(request, response, result);
						}
					}
				});
	}

	public void fetchOrderDetail(Context context, long orderId,
			final RequestSender.TypedCallback<PayInfoResult> callback) {
		Request request = new PayInfoRequest(context, orderId);
		RequestSender.enqueueTyped(request, PayInfoResult.class,
				new RequestSender.TypedCallback<PayInfoResult>() {
					@Override
					public void onTypedResponse(Request request,
							Response response, PayInfoResult result) {
						BaseResult.isSuccess(result);
						callback.onTypedResponse(request, response, result);
					}
				});
	}

	public boolean isProgramPurchased(int programId) {
		return this.purchasedProgramIds.contains(programId);
	}

	/**
	 * Serializes the live set on whichever thread calls it; the setters call it from the
	 * background pool.
	 */
	public void saveTpPurchases(Context context) {
		byte[] bytes = ByteCodec.encode(JsonUtil.toJson(this.purchasedTpIds));
		FileStore.saveBytes(context, "KEY_FILE_PURCHASHED_TPS", bytes);
	}

	public void saveProgramPurchases(Context context) {
		byte[] bytes = ByteCodec.encode(JsonUtil.toJson(this.purchasedProgramIds));
		FileStore.saveBytes(context, "KEY_FILE_PURCHASHED_PROGRAMS", bytes);
	}

	public void fetchPurchaseStatus(final Context context,
			Collection<Long> orderIds, FromInfo fromInfo,
			final RequestSender.TypedCallback<OrderResult> callback) {
		Request request = new PurchaseStatusRequest(context, orderIds, fromInfo);
		RequestSender.enqueueTyped(request, OrderResult.class,
				new RequestSender.TypedCallback<OrderResult>() {
					@Override
					public void onTypedResponse(Request request,
							Response response, OrderResult result) {
						if (callback != null) {
							callback.onTypedResponse(request, response, result);
						}
					}
				});
	}

	public void refreshVideoPlayLeftCount() {
		// Counts are rebuilt only when online programs exist and the user is VIP; otherwise the
		// map is left as it was but still saved.
		List<Program> programs = TrainPlanManager.getInstance()
				.getOnlinePrograms();
		if (programs != null) {
			if (UserManager.getInstance().isVip()) {
				// Clearing first drops videos that are no longer in any online program, before
				// each current daily video gets 10 plays.
				videoPlayLeftCount.clear();
				Iterator<Program> itr = programs.iterator();
				while (itr.hasNext()) {
					Program program = itr.next();
					List<ProgramDaily> dailies = program.getProgramDailyList();
					Iterator<ProgramDaily> ditr = dailies.iterator();
					while (ditr.hasNext()) {
						ProgramDaily daily = ditr.next();
						videoPlayLeftCount.put(daily.getVideoId(), 10);
					}
				}
			}
		}
		saveVideoPlayLeftCount();
	}

	@Override
	public void onEvent(String eventName, Object data) {
		// Any other event name is ignored.
		if (eventName.equals("NOTIFICATION_USER_VIP_UPDATE")
				|| eventName.equals("NOTIFICATION_PROGRAM_UPDATE")) {
			this.refreshVideoPlayLeftCount();
		}
	}

}
