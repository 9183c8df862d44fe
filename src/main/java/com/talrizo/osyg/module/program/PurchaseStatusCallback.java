/*
 * Handles the purchase-status reply for a paid program, either running the join step handed over
 * by ProgramPreviewActivity or sending the user to the pay page. It holds the activity only to
 * hide its loading state and to navigate from it.
 */
package com.talrizo.osyg.module.program;

import com.talrizo.core.response.ProgramPurchaseResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.osyg.module.AppNavigator;

final class PurchaseStatusCallback<T> implements RequestSender.TypedCallback<ProgramPurchaseResult> {
    final Runnable joinAction;
    final ProgramPreviewActivity activity;

    PurchaseStatusCallback(Runnable joinAction, ProgramPreviewActivity programPreviewActivity) {
        this.joinAction = joinAction;
        this.activity = programPreviewActivity;
    }

    @Override
    public final void onTypedResponse(Request request, Response response, ProgramPurchaseResult responseBean) {
        this.activity.hideLoading();
        // Status 1 means the program has been purchased
        if (responseBean.getPurchaseStatus() == 1) {
            this.joinAction.run();
        } else {
            // Any other status opens the pay page, and the join step is not run.
            AppNavigator.openPay(this.activity.asActivityCallback());
        }
    }
}
