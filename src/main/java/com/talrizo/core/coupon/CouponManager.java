/*
 * Fetches the shop coupon list and tracks which coupons are newer than the highest coupon id
 * stored in SimpleCache. fetchCoupons keeps only supported coupons. It collects the newer ones
 * that are prepared or usable into newCoupons, dispatches NOTIFICATION_COUPON_NEW and then hands
 * the filtered result to the caller. onInitialize registers for NOTIFICATION_STARTUP. onEvent then
 * compares the startup config's last coupon id with the stored id and refetches when the startup
 * value is higher. reset drops the cached coupon list and response state.
 */
package com.talrizo.core.coupon;

import android.content.Context;

import com.talrizo.core.api.shop.coupon.CouponListRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.coupon.Coupon;
import com.talrizo.core.model.coupon.CouponInfo;
import com.talrizo.core.model.coupon.CouponResponse;
import com.talrizo.core.model.coupon.UserCoupon;
import com.talrizo.core.coupon.list.CouponList;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.HomeDataResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CouponManager extends CacheInitializer implements EventDispatcher.EventListener {

    private static final CouponManager instance = new CouponManager();

    public static final CouponManager getInstance() {
        return instance;
    }

    Map<Integer, CouponInfo> couponInfoMap = new ConcurrentHashMap<Integer, CouponInfo>();

    Map<Integer, UserCoupon> userCouponMap = new ConcurrentHashMap<Integer, UserCoupon>();

    Map<Integer, CouponInfo> fetchedCouponMap = new ConcurrentHashMap<Integer, CouponInfo>();

    Map<String, Object> cacheMap = new ConcurrentHashMap<String, Object>();

    Map<String, Object> cacheMapJ = new ConcurrentHashMap<String, Object>();

    CouponResponse couponResponse;

    List<Coupon> availableCoupons = new ArrayList<Coupon>();

    /**
     * Appended to by fetchCoupons with supported coupons whose id is above the stored id and which
     * are prepared or usable.
     */
    List<Coupon> newCoupons = new ArrayList<Coupon>();

    /**
     * Holds the filtered list from the most recent successful fetch; reset clears it in place.
     */
    List<Coupon> coupons;
    List<Object> cachedItems;
    List<Object> cachedObjects;
    Integer lastCouponId;

    /**
     * The callback may be null and is called on success and on failure; on success it receives the
     * result with its coupon list already replaced by the supported subset.
     */
    public void fetchCoupons(Context context, final TypedCallback<CouponList> callback) {
        CouponListRequest r = new CouponListRequest(context);
        RequestSender.enqueueTyped(r, CouponList.class, new TypedCallback<CouponList>() {
            @Override
            public void onTypedResponse(Request request, Response response, CouponList result) {
                if(BaseResult.isSuccess(result)) {
                    SimpleCache cache = SimpleCache.getInstance();
                    // With no stored id the default 0 applies, so on a first fetch every
                    // supported, prepared or usable coupon with a positive id counts as new.
                    int last = cache.getInt("KEYSC_I_LAST_SHOP_COUPON_ID", 0);

                    int me = 0;
                    List<Coupon> cocoupons = new ArrayList<Coupon>();
                    if(result.getCoupons() != null) {
                        for(Coupon c : result.getCoupons()) {
                            if(Coupon.isSupport(c)) {
                                cocoupons.add(c);
                                // Example: stored id 40, a prepared coupon with id 42 is added to
                                // newCoupons, while one with id 38 is kept in the list but not
                                // marked new.
                                if(c.getId() > last) {
                                    if((Coupon.isPrepared(c) || Coupon.isUseable(c))) {
                                        newCoupons.add(c);
                                    }
                                }
                            }
                            // The maximum is taken over every returned coupon, unsupported ones
                            // included, so the stored id can move past coupons that were filtered
                            // out.
                            me = Math.max(me, c.getId());
                        }
                        HomeDataResult startupResult = UserManager.getInstance().getStartupConfig();
                        if(startupResult != null && startupResult.getLastCouponId() != null) {
                            // Example: the highest coupon id is 42 and the startup config reports
                            // 50, so 50 becomes the candidate value.
                            me = Math.max(me, startupResult.getLastCouponId());
                        }
                        lastCouponId = me;
                        // nothing new to show: remember the highest id seen so far
                        if(newCoupons.size() == 0) {
                            // When newCoupons holds entries the stored id stays unchanged, so
                            // those coupons are still above it on the next fetch.
                            SimpleCache.getInstance().putInt("KEYSC_I_LAST_SHOP_COUPON_ID", me);
                            SimpleCache.getInstance().save();
                        }
                        // Dispatched whenever the response carried a coupon list, even if nothing
                        // new was found.
                        EventDispatcher.getInstance().dispatch("NOTIFICATION_COUPON_NEW", null);
                    }
                    // Runs even when the response list was null, which leaves the result with an
                    // empty list rather than null.
                    result.setCoupons(cocoupons);

                    coupons = result.getCoupons();
                }
                if(callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        });
    }

    @Override
    public void onEvent(String event, Object object) {
        if(event.equals("NOTIFICATION_STARTUP")) {
            SimpleCache cache = SimpleCache.getInstance();
            int last = cache.getInt("KEYSC_I_LAST_SHOP_COUPON_ID", 0);
            Integer result = null;
            HomeDataResult startupResult = UserManager.getInstance().getStartupConfig();
            if(startupResult!= null && startupResult.getLastCouponId()!= null) {
                result = startupResult.getLastCouponId();
            }
            // A missing startup id counts as 0, so no fetch happens unless the stored id is
            // negative.
            int me = result != null ? result : 0;
            if(me > last) {
                // No caller context exists for an event, so the application context is used, and
                // no callback is passed.
                this.fetchCoupons(App.currentApp().getApplicationContext(), null);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Exceptions here are swallowed. newCoupons, userCouponMap, couponInfoMap, cacheMapJ and
        // lastCouponId are not touched by reset.
        try {
            couponResponse = null;
            cachedItems = null;
            if(coupons != null) {
                coupons.clear();
            }
            cacheMap.clear();
            if(cachedObjects != null) {
                cachedObjects.clear();
            }
        } catch(Exception e) {

        }
    }

    @Override
    protected void onInitialize(Context context) {
        // Without this registration onEvent never sees the startup notification and the startup
        // comparison never runs.
        EventDispatcher.getInstance().register(this, "NOTIFICATION_STARTUP");
    }
}
