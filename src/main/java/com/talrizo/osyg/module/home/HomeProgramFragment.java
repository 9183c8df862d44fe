/*
 * Lists single-song programs in a scrolling list. Tapping a row opens that program by id.
 * onInitData wires the adapter and click handler and draws the current local data with
 * refreshView. It then starts three network requests: a program sync, which redraws or shows an
 * error, and paid-program and product fetches, which only rebind rows. updateViews reloads the
 * list from TrainPlanManager. Each row hides its lock icon when the program is free, the user is
 * VIP, it is in training history, or it has been purchased.
 */
package com.talrizo.osyg.module.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.model.Program;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.product.cache.ProductCache;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.PayProgramListResult;
import com.talrizo.core.response.ProductListResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseFragmentPh;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.main_program)
public class HomeProgramFragment extends BaseFragmentPh implements EventDispatcher.EventListener {

    /**
     * Holds the list most recently read in updateViews.
     */
    List<Program> programs = null;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindObj
    ItemAdapter adapter;

    @Override
    protected void updateViews(ModelObservable controller) {
        programs = TrainPlanManager.getInstance().getOneSongPrograms();
        // setPrograms ignores null, so a null result keeps the list the adapter already holds.
        adapter.setPrograms(programs);
        adapter.notifyDataChangedOnUi();
    }

    /**
     * Receives notifications but ignores them all.
     */
    @Override
    public void onEvent(String notification, Object param) {

    }

    @Override
    protected void onInitData(Bundle args) {
        recyclerView.setAdapter(adapter);
        // Wired before the first refreshView, so rows drawn from local data are clickable at once.
        adapter.listener = new ProgramItemClickListener() {
            @Override
            public void onItemClick(int programId) {
                AppNavigator.openProgramAuto(asPageHost(), programId);
            }
        };
        // Shows what is already stored locally before any request returns.
        refreshView();

        // The result is handled on the UI thread before redrawing. A failed sync shows an error
        // but leaves the current list on screen.
        TrainPlanManager.getInstance().syncPrograms(getContext(), new RequestSender.TypedCallback<ProgramListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, ProgramListResult result) {
                if (BaseResult.isSuccess(result)) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                } else {
                    UiUtil.showError(getContext(), result);
                }
            }
        });
        // The purchase and product results only change per-row state such as the lock icon, so the
        // adapter rebinds without re-reading the list. A failure here is silently ignored.
        PurchaseCache.getInstance().fetchPayPrograms(getContext(), new RequestSender.TypedCallback<PayProgramListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, PayProgramListResult payProgramListResult) {
                if (BaseResult.isSuccess(payProgramListResult)) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataChangedOnUi();
                        }
                    });
                }
            }
        });
        ProductCache.getInstance().fetchPrograms(getContext(), new RequestSender.TypedCallback<ProductListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, ProductListResult productListResult) {
                if (BaseResult.isSuccess(productListResult)) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataChangedOnUi();
                        }
                    });
                }
            }
        });
    }

    /**
     * Views of one list row, bound from main_program_item.
     */
    static class ProgramViewHolder extends ViewHolder {

        @BindView(R.id.program_photo)
        LazyLoadingImageView photo;
        @BindView(R.id.program_title)
        TextView title;
        @BindView(R.id.program_subTitle)
        TextView subtitle;
        @BindView(R.id.lock)
        ImageView lock;
        @BindView(R.id.event_view)
        View eventView;
        public ProgramViewHolder(ViewGroup parent) {
            super(parent, R.layout.main_program_item);
        }
    }

    interface ProgramItemClickListener {
        void onItemClick(int programId);
    }

    /**
     * programs starts as an empty list, so getCount returns 0 until setPrograms supplies data.
     */
    public static class ItemAdapter extends ViewHolderAdapter {

        ProgramItemClickListener listener;

        private List<Program> programs = new ArrayList<>();

        @Override
        public int getCount() {
            return programs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position itself, not the Program at that position.
            return position;
        }

        public ProgramViewHolder createProgramViewHolder(ViewGroup parent, int viewType) {
            return new ProgramViewHolder(parent);
        }

        /**
         * Reads from the shared caches on every bind, so a notifyDataChangedOnUi after a purchase
         * fetch updates the locks.
         */
        public void bindProgram(final ProgramViewHolder holder, int position) {
            final Program program = programs.get(position);
            holder.photo.setRadius(UiUtil.dp2px(holder.itemView.getContext(), 10));
            holder.photo.setImageLarge(program != null ? program.findSuitablePhoto(650, 450) : null);
            holder.title.setText(program.getTitle());
            holder.subtitle.setText(program.getSubtitle());

            // Example: a program with flagFee 1, a non-VIP user, no history and no purchase gives
            // lock VISIBLE. If any one of the four flags is true, the lock is GONE.
            boolean isFree = program.getFlagFee() == 0;
            boolean isVip = UserManager.getInstance().isVip();
            boolean isInHis = TrainPlanManager.getInstance().isProgramInHistory(program.getId());
            boolean isBuy = PurchaseCache.getInstance().isProgramPurchased(program.getId());
            holder.lock.setVisibility( isFree || isVip || isInHis || isBuy ? View.GONE : View.VISIBLE);

            // Set again on every bind so a recycled holder reports its current program. The
            // listener is read at click time, so a null listener makes the click do nothing.
            holder.eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(program.getId());
                    }
                }
            });
        }

        /**
         * Keeps a reference to the given list rather than a copy. Null is ignored.
         */
        public void setPrograms(List<Program> programs) {
            if (programs != null) {
                this.programs = programs;
            }
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ProgramViewHolder.
            bindProgram((ProgramViewHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProgramViewHolder(parent, viewType);
        }
    }

}
