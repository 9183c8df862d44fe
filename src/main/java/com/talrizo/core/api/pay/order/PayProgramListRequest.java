/*
 * Names the /payProgramList path and sends no parameters of its own; the list comes from the
 * server's view of the current session.
 */
package com.talrizo.core.api.pay.order;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the programs the logged-in user has bought.
 */
public class PayProgramListRequest extends BaseRequest {

    public PayProgramListRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/payProgramList";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}
