/*
 * Sends location, count and ad code to /ad. The user agent is not stored as a field: the
 * constructor hands it to setUserAgent at once.
 */
package com.talrizo.core.api.request.advert;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the adverts of one placement (location such as PRE_VIDEO, count, the player's ad code);
 * the web view user agent goes out as the User-Agent header. The caller sets the ad base url.
 */
public class AdRequest extends BaseRequest {

    private final String location;
    private final int count;
    private final String advCode;

    public AdRequest(Context context, String location, int count, String userAgent, String advCode) {
        super(context);
        this.location = location;
        this.count = count;
        this.advCode = advCode;
        // The user agent is set during construction, so it is already in place before any
        // parameters are filled.
        setUserAgent(userAgent);
    }

    @Override
    public String getPath() {
        return "/ad";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "location", location);
        // count goes through the int overload of addParam; zero or a negative value is sent
        // unchanged, because nothing here checks the range.
        addParam(params, "count", count);
        addParam(params, "adv_code", advCode);
    }

}
