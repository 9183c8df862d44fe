/*
 * Shows a finished training's title and duration and opens the poster share screen for its program
 * from the share button. initPage reads the training from the bundle, finishing if it is absent,
 * sets the duration fonts and calls reloadController. onControllerReady fills the title and time,
 * reading program without a null check. Sharing uses posters cached per program and loads them
 * over the network first when the cache has none for this program.
 */
package com.talrizo.osyg.module.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.model.PosterRule;
import com.talrizo.core.response.PosterListResult;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.share.PosterManager;
import com.talrizo.osyg.share.FontProvider;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.module.AppNavigator;

import java.util.List;

@BindLayout(R.layout.train_finish)
public class TrainFinishActivity extends BaseActivityPh {

    @BindView(R.id.trainTitle)
    TextView titleText;
    @BindView(R.id.time)
    TextView timeText;
    @BindView(R.id.timeUnit)
    TextView timeUnitText;

    /**
     * Parsed in initPage and read by onControllerReady and the share handler.
     */
    TrainingItem program;

    @Override
    protected void onControllerReady(ModelObservable controller) {
        titleText.setText(program.getTitle());
        // Uses the same ×1000 scaling as the poster pages, e.g. 90 becomes 90000.
        timeText.setText(DateUtil.formatDuration(program.getTime() * 1000));
    }

    @Override
    protected void initPage(Bundle arg1) {
        this.program = JsonUtil.fromJson(arg1.getString("KEY_O_TRAIN_CONTEXT"), TrainingItem.class);

        if (this.program == null) {
            finish();
            return;
        }

        timeText.setTypeface(FontProvider.getInstance().getTypeface(this));
        timeUnitText.setTypeface(FontProvider.getInstance().getTypeface(this));

        // Reached only after program has been parsed and found non-null.
        reloadController();
    }


    @BindClick(R.id.share)
    public void onShareClicked(View v) {
        Analytics.logEvent("PROGRAM_COMPLETED_CLICK_SHARE_BTN");

        // With no program id the click only logs the event.
        if (this.program.getProgramId() != null) {
            List<PosterRule> posters = PosterManager.getInstance().getPostersForProgram(this.program.getProgramId());
            if (posters == null || posters.size() <= 0) {
                // No cached posters for this program yet: load them first
                showDialog();
                // The progress dialog is shown before the request and hidden first in the
                // callback, on success and failure alike.
                PosterManager.getInstance().loadPosters(getContext(), new RequestSender.TypedCallback<PosterListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, PosterListResult result) {
                        hideDialog();
                        if (BaseResult.isSuccess(result)) {
                            // After a successful load the cache is read again; if it still has no
                            // posters for this program, nothing opens and no message is shown.
                            List<PosterRule> posters = PosterManager.getInstance().getPostersForProgram(program.getProgramId());
                            if (posters != null && posters.size() > 0) {
                                AppNavigator.openSharePoster(asActivityCallback(), program, posters);
                            }
                        } else {
                            UiUtil.showError(getContext(), result);
                        }
                    }
                });
            } else {
                // Cached posters open the share screen directly, with no request.
                AppNavigator.openSharePoster(asActivityCallback(), program, posters);
            }
        }
    }

}
