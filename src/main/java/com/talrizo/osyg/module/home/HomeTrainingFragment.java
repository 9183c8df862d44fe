/*
 * Shows the user's training programs as swipeable pages on the home screen. It also shows an
 * empty-state image when there are none and a reload panel when the list can't be fetched. The
 * cached program histories from TrainPlanManager are filtered by excludeOneSong into programs,
 * which feeds the nested pager adapter, and each page looks up its Program details from the same
 * manager. onInitData wires listeners, renders from cache, then syncs the followed programs from
 * the network and fetches details of any program not yet cached, refreshing after each reply on
 * the UI thread. Two dispatcher events also trigger a refresh.
 */
package com.talrizo.osyg.module.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ProgramProgress;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.UserProgramListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.viewpager.BasePagerAdapter;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseFragmentPh;
import com.talrizo.osyg.ui.TrainingPageView;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.main_training)
public class HomeTrainingFragment extends BaseFragmentPh implements EventDispatcher.EventListener {

    interface PageListener {
    }

    /**
     * Pager adapter keeping its own copy of the progress list. Each page's object is its inflated
     * view, so destroyItem removes that view and isViewFromObject compares by identity.
     */
    public static class IPageViewAdapter extends BasePagerAdapter {
        private List<ProgramProgress> programs = new ArrayList<>();

        /**
         * A null argument is ignored and keeps the previous list. Otherwise the contents are
         * replaced, so later additions or removals on the caller's list don't show until the next
         * call.
         */
        public void setPrograms(List<ProgramProgress> programs) {
            if (programs != null) {
                this.programs.clear();
                this.programs.addAll(programs);
            }
        }

        PageListener listener;

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return programs.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.main_training_item, container, false);

            ProgramProgress programProgress = programs.get(position);
            // Details are absent when the progress points to a program not yet fetched, and the
            // page is then added without photo, title or subtitle.
            Program program = TrainPlanManager.getInstance().getProgram(programProgress.getProgramId());
            if (program != null) {
                LazyLoadingImageView imageView = (LazyLoadingImageView) view.findViewById(R.id.program_photo);
                // The 15 dp corner radius is converted to pixels for the current screen density.
                imageView.setRadius(UiUtil.dp2px(container.getContext(), 15.0F));
                imageView.loadImage(program.findSuitablePhoto(2, 3), "480");
                ((TextView)view.findViewById(R.id.program_title)).setText(program.getTitle());
                ((TextView)view.findViewById(R.id.program_subTitle)).setText(program.getSubtitle());
            }

            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Builds a new list in the same order, leaving out entries whose program Program.isOneSong
     * flags. The input list is not changed.
     */
    private List<ProgramProgress> excludeOneSong(List<ProgramProgress> ps) {
        List<ProgramProgress> programs = new ArrayList<>();
        for(ProgramProgress pp : ps) {
            Program p = TrainPlanManager.getInstance().getProgram(pp.getProgramId());
            if (!Program.isOneSong(p)) {
                programs.add(pp);
            }
        }
        return programs;
    }

    @BindView(R.id.viewPager)
    TrainingPageView viewPager;

    @BindView(R.id.no_training)
    ImageView noTrainingView;

    @BindView(R.id.loadFailView)
    FrameLayout loadFailView;

    @BindView(R.id.reload_data)
    View reloadView;

    @BindObj
    IPageViewAdapter pageAdapter;

    /**
     * Filtered list last handed to the adapter; the tap listener indexes it with currentPosition.
     */
    private List<ProgramProgress> programs;

    /**
     * Index of the selected page, set only by onPageSelected; it stays 0 until the user swipes.
     */
    int currentPosition = 0;

    ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void updateViews(ModelObservable controller) {
        // Rebuilt from the cached histories on each call, so the pages reflect whatever the last
        // sync stored.
        programs = excludeOneSong(TrainPlanManager.getInstance().getProgramHistories());
        pageAdapter.setPrograms(programs);
        pageAdapter.notifyDataSetChanged();

        // The empty-state image is shown when filtering leaves nothing, for example when every
        // history is a one-song program.
        noTrainingView.setVisibility(programs.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Collects the ids of histories whose program details are not cached and requests them in one
     * call. Nothing is sent when all are present or there are no histories, and the reply handler
     * refreshes on the UI thread without checking the result.
     */
    private void loadMissingPrograms() {
        List<ProgramProgress> programHistories = TrainPlanManager.getInstance().getProgramHistories();
        if (programHistories != null) {
            List<Integer> programIds = new ArrayList<>();
            for (ProgramProgress programProgress : programHistories) {
                Program program = TrainPlanManager.getInstance().getProgram(programProgress.getProgramId());
                if (program == null) {
                    programIds.add(programProgress.getProgramId());
                }
            }
            if (programIds.size() > 0) {
                TrainPlanManager.getInstance().syncProgramsByIds(getContext(), programIds, new RequestSender.TypedCallback<ProgramListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, ProgramListResult data) {
                        MainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshView();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Syncs the followed programs from the network. On success it fetches any details still
     * missing, refreshes and hides the failure panel.
     */
    private void loadTrainings() {
        TrainPlanManager.getInstance().syncFollowUsers(getContext(), new RequestSender.TypedCallback<UserProgramListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, UserProgramListResult data) {
                MainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = BaseResult.isSuccess(data);
                        if (success) {
                            loadMissingPrograms();
                            refreshView();
                            loadFailView.setVisibility(View.GONE);
                        } else {
                            // On failure the panel appears only when nothing is cached. With three
                            // cached histories, say, it stays hidden and the old pages remain.
                            loadFailView.setVisibility(TrainPlanManager.getInstance().getProgramHistories().size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onEvent(final String name, Object source) {
        // The name check and refresh are posted to the UI thread because the refresh touches
        // views; any other event name is ignored.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("NOTIFICATION_MY_TRAINS_UPDATE".equals(name) || "NOTIFICATION_QUITE_PROTRAM".equals(name)) {
                    refreshView();
                }
            }
        });
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {

        viewPager.setAdapter(pageAdapter);
        viewPager.setListener(new TrainingPageView.TapListener() {
            @Override
            public void onTap() {
                // Opens the program of the page last selected through onPageSelected.
                AppNavigator.openProgramAuto(asPageHost(), programs.get(currentPosition).getProgramId());
            }
        });
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        noTrainingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state image opens home with argument 1 and logs an analytics
                // event.
                AppNavigator.openHome(asPageHost(), 1);
                Analytics.logEvent("click_add_new_training");
            }
        });
        pageAdapter.listener = new PageListener() {
        };
        // Cached data is rendered first, then loadTrainings syncs with the network and refreshes
        // again when it replies.
        loadMissingPrograms();
        refreshView();

        loadTrainings();

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the failure panel runs the same sync as the first load.
                loadTrainings();
            }
        });

        // Registered last, after the views and adapter are wired, so a refresh triggered by an
        // event finds them ready.
        EventDispatcher.getInstance().register(this, "NOTIFICATION_MY_TRAINS_UPDATE");
        EventDispatcher.getInstance().register(this, "NOTIFICATION_QUITE_PROTRAM");
    }

}
