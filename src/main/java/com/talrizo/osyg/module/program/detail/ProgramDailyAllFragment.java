/*
 * Lists the daily sessions of one training program and passes taps on a session or on the close
 * control to the host activity. onInitData reads the program id from the arguments and looks the
 * program up in TrainPlanManager. When the program is not cached, it syncs that one id from the
 * network before bindAdapter hands the program to DailyAdapter. DailyAdapter fills each row from
 * the Video that VideoManager holds for that session, so a row shows blanks until its video is
 * known. A "NOTIFICATION_VIDEO_GET" event or a restart redraws the list through refreshView and
 * updateViews.
 */
package com.talrizo.osyg.module.program.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ProgramDaily;
import com.talrizo.core.model.Video;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.module.BaseFragmentPh;

import java.util.Arrays;

@BindLayout(R.layout.program_daily_all)
public class ProgramDailyAllFragment extends BaseFragmentPh implements EventDispatcher.EventListener {

    /**
     * Reached through refreshView; redraws every row so that video details arriving later replace
     * the blanks.
     */
    @Override
    protected void updateViews(ModelObservable model) {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The event name and payload are ignored; the registration in onInitData limits calls to
     * "NOTIFICATION_VIDEO_GET".
     */
    @Override
    public void onEvent(String s, Object o) {
        refreshView();
    }

    /**
     * Implemented by the host activity; both callbacks are skipped when the activity does not
     * implement it.
     */
    public interface DailyAllListener {
        void onDailyItemClicked(ProgramDaily item);
        void onDailyAllCloseClicked(View v);
    }

    @BindView(R.id.dailyRecyclerView)
    RecyclerView recyclerView;

    DailyAdapter adapter = new DailyAdapter();

    private Program dailyProgram;

    @Override
    protected void onInitData(Bundle bundle) {
        // Registered before the program lookup, so the list redraws whenever video data arrives,
        // including while a sync is still running.
        EventDispatcher.getInstance().register(this, "NOTIFICATION_VIDEO_GET");
        final int programId = bundle.getInt("KEY_I_PROGRAM_ID");
        this.dailyProgram = TrainPlanManager.getInstance().getProgram(programId);
        // On a cache miss, a loading dialog is shown and only this one id is synced; the callback
        // reads the cache again.
        if (this.dailyProgram == null) {
            showDialog();
            TrainPlanManager.getInstance().syncProgramsByIds(getContext(), Arrays.asList(programId), new RequestSender.TypedCallback<ProgramListResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, ProgramListResult result) {
                    hideDialog();
                    dailyProgram = TrainPlanManager.getInstance().getProgram(programId);
                    // The program is still missing after the sync, so the result goes to the error
                    // dialog and the list stays empty.
                    if (dailyProgram == null) {
                        DialogHelper.showError(getContext(), result);
                    } else {
                        // Binding is posted to the UI thread because it touches the RecyclerView.
                        MainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               bindAdapter();
                            }
                        });
                    }
                }
            });
        } else {
            bindAdapter();
        }
    }

    /**
     * Must run after dailyProgram is set, because the adapter reads its rows from the program it
     * is given here.
     */
    private void bindAdapter() {
        this.adapter.program = this.dailyProgram;
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setBoundsEnable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshView();
    }

    @BindClick(R.id.programBack)
    public void onCloseClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DailyAllListener) ((DailyAllListener)activity).onDailyAllCloseClicked(v);
    }

    static class DailyViewHolder extends ViewHolder {

        @BindView(R.id.imageView)
        LazyLoadingImageView thumbnail;
        @BindView(R.id.title)
        TextView titleText;
        @BindView(R.id.duration)
        TextView durationText;
        @BindView(R.id.difficultDesc)
        TextView difficultyText;

        @BindView(R.id.borderBottom)
        View borderBottom;

        public DailyViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_daily_item);
        }
    }

    class DailyAdapter extends ViewHolderAdapter<DailyViewHolder> {

        private Program program;

        private ProgramDaily selectedItem;

        @Override
        public int getCount() {
            // Returns zero rows while no program is bound or the program has no daily list, so
            // getItem is not reached with a null list.
            return this.program == null || this.program.getProgramDailyList() == null ? 0 : this.program.getProgramDailyList().size();
        }

        @Override
        public ProgramDaily getItem(int i) {
            return this.program.getProgramDailyList().get(i);
        }

        @Override
        public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DailyViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(DailyViewHolder holder, int position) {
            final ProgramDaily item = getItem(position);
            // Looks the video up through the program and the session id; a null result leaves the
            // image, title and duration empty.
            Video video = VideoManager.getInstance().getVideo(Program.getDailyVideoId(this.program, item.getId()));
            // Hides the divider under the last row only; with 5 items, only position 4 loses it.
            holder.borderBottom.setVisibility(position==getCount()-1?View.GONE:View.VISIBLE);
            holder.thumbnail.setImageSmall(video==null?null:video.getPhoto());
            holder.titleText.setText(video==null?null:video.getTitle());
            // Divides by 60 with integer division before adding the minutes suffix, so a time of
            // 150 shows "2分钟".
            holder.durationText.setText(video==null?null:(video.getTime()/60) + "分钟");

            // Starts at the beginner label; difficulty 1 becomes intermediate and 2 becomes
            // advanced, while any other value or a missing video keeps beginner.
            holder.difficultyText.setText("难度：初级");
            if (video != null) {
                if (video.getDifficulty() == 1) {
                    holder.difficultyText.setText("难度：中级");
                } else if (video.getDifficulty() == 2) {
                    holder.difficultyText.setText("难度：高级");
                }
            }
            // Compares by reference, so only the very same ProgramDaily object is highlighted.
            boolean selected = item==selectedItem;
            holder.titleText.setSelected(selected);
            // Each bind creates a new listener that captures the current item, so a recycled row
            // reports its new session.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof DailyAllListener)
                        ((DailyAllListener) activity).onDailyItemClicked(item);
                }
            });
        }
    }
}
