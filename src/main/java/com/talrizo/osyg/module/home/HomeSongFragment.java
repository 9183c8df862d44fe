/*
 * Shows the programs that are not single-song programs in a two-column grid. buildRows pairs the
 * list into rows of left and right items. Setup wires the adapter and click handler, starts a
 * program sync and a paid-program fetch, draws the local data, and then registers for two
 * notifications. Those notifications redraw the grid on the UI thread. Each side's lock is hidden
 * for VIP users, programs in training history, or purchased programs. updateViews rebuilds the
 * rows from TrainPlanManager each time.
 */
package com.talrizo.osyg.module.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.PayProgramListResult;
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

@BindLayout(R.layout.main_song)
public class HomeSongFragment extends BaseFragmentPh implements EventDispatcher.EventListener {

    /**
     * The list most recently read in updateViews, before it is paired into rows.
     */
    private List<Program> songs;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindObj
    ItemAdpter adapter;

    /**
     * rowCount is n/2 rounded up. For n=5: 5 is odd, floor(2.5)=2, plus 1 gives 3 rows: (0,1),
     * (2,3), (4,null). For n=4 it gives 2 rows, and for n=0 an empty list. src must not be null,
     * because size() is called first.
     */
    private ArrayList<SongRow> buildRows(List<Program> src) {
        int rowCount;
        if (src.size() % 2 == 0) {
            rowCount = src.size() / 2;
        } else {
            rowCount = ((int) Math.floor(((double) src.size()) / 2d)) + 1;
        }

        int idx = 0;
        ArrayList<SongRow> result = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            SongRow row = new SongRow();
            row.left = src.get(idx);
            idx++;
            // Fills the right slot only while an item remains, so only the last row of an odd list
            // has a null right.
            if (idx <= src.size() - 1) {
                row.right = src.get(idx);
                idx++;
            }
            result.add(row);
        }

        return result;
    }

    @Override
    protected void updateViews(ModelObservable controller) {
        songs = TrainPlanManager.getInstance().getNonOneSongPrograms();
        // A new row list is built on every update and replaces the adapter's rows as a whole.
        ArrayList<SongRow> songRows = buildRows(songs);
        adapter.setRows(songRows);
        adapter.notifyDataChangedOnUi();
    }

    @Override
    public void onEvent(String notification, Object param) {
        // Moves to the UI thread first and only then filters by name, so only the two registered
        // notifications lead to refreshView.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("NOTIFICATION_MY_TRAINS_UPDATE".equals(notification)
                        || "NOTIFICATION_QUITE_PROTRAM".equals(notification)) {
                    refreshView();
                }
            }
        });
    }

    @Override
    protected void onInitData(Bundle args) {
        recyclerView.setAdapter(adapter);
        // Opens the song detail page for the tapped side's program id.
        adapter.listener = new SongItemClickListener() {
            @Override
            public void onItemClick(int programId) {
                AppNavigator.openSongDetail(asPageHost(), programId);
            }
        };

        // A successful sync redraws on the UI thread. A failed one shows an error and keeps the
        // current grid.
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

        // A paid-program result only changes lock state, so the rows are rebound without being
        // rebuilt.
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

        // Draws the local data while the two requests are still pending.
        refreshView();

        // Registered last, after the adapter and listener are ready for the redraw these events
        // trigger.
        EventDispatcher.getInstance().register(this, "NOTIFICATION_MY_TRAINS_UPDATE");
        EventDispatcher.getInstance().register(this, "NOTIFICATION_QUITE_PROTRAM");
    }

    /**
     * Views for one two-item row, bound from main_song_item.
     */
    static class SongViewHolder extends ViewHolder {
        @BindView(R.id.leftProgram)
        LinearLayout leftProgram;
        @BindView(R.id.leftCoverImg)
        LazyLoadingImageView leftCover;
        @BindView(R.id.leftProgramTitle)
        TextView leftTitle;
        @BindView(R.id.leftProgramSubTitle)
        TextView leftSubtitle;
        @BindView(R.id.leftLock)
        ImageView leftLock;

        @BindView(R.id.rightProgram)
        LinearLayout rightProgram;
        @BindView(R.id.rightCoverImg)
        LazyLoadingImageView rightCover;
        @BindView(R.id.rightProgramTitle)
        TextView rightTitle;
        @BindView(R.id.rightProgramSubTitle)
        TextView rightSubtitle;
        @BindView(R.id.rightLock)
        ImageView rightLock;

        public SongViewHolder(ViewGroup parent) {
            super(parent, R.layout.main_song_item);
        }
    }

    /**
     * One grid row. buildRows always fills left. right is null only in the last row of an
     * odd-sized list.
     */
    static class SongRow {
        private Program left;
        private Program right;
    }

    /**
     * rows is null until setRows is called, so getCount returns 0 until then. getItem returns the
     * SongRow itself.
     */
    public static class ItemAdpter extends ViewHolderAdapter<SongViewHolder> {

        public SongItemClickListener listener;

        private ArrayList<SongRow> rows;

        @Override
        public int getCount() {
            return rows != null ? rows.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        public void setRows(ArrayList<SongRow> rows) {
            this.rows = rows;
        }

        @Override
        public void onBindViewHolder(@NonNull SongViewHolder holder, int i) {
            final SongRow row = rows.get(i);

            // INVISIBLE rather than GONE keeps the missing side's space, so a lone last item stays
            // in the left column.
            holder.leftProgram.setVisibility(row.left != null ? View.VISIBLE : View.INVISIBLE);
            holder.rightProgram.setVisibility(row.right != null ? View.VISIBLE : View.INVISIBLE);
            boolean isVip = UserManager.getInstance().isVip();
            boolean lBuy = row.left != null && PurchaseCache.getInstance().isProgramPurchased(row.left.getId());
            boolean rBuy = row.right != null && PurchaseCache.getInstance().isProgramPurchased(row.right.getId());
            boolean lIsInHis = row.left != null && TrainPlanManager.getInstance().isProgramInHistory(row.left.getId());
            boolean rIsInHis = row.right != null && TrainPlanManager.getInstance().isProgramInHistory(row.right.getId());
            // Example: a non-VIP user with a left program that is neither bought nor in history
            // shows the left lock. Any one of the flags hides it.
            holder.leftLock.setVisibility( !isVip && !lIsInHis && !lBuy ? View.VISIBLE : View.GONE);
            holder.rightLock.setVisibility( !isVip && !rIsInHis && !rBuy ? View.VISIBLE : View.GONE);

            holder.leftCover.setRadius(UiUtil.dp2px(holder.itemView.getContext(), 7));
            // An empty side gets blank values so a recycled holder does not keep the previous
            // row's cover or text.
            holder.leftCover.setImageIdMedium(row.left != null ? row.left.findSuitablePhoto(1, 1) : "");
            holder.leftTitle.setText(row.left != null ? row.left.getTitle() : "");
            holder.leftSubtitle.setText(row.left != null ? row.left.getSubtitle() : "");
            holder.rightCover.setRadius(UiUtil.dp2px(holder.itemView.getContext(), 7));
            holder.rightCover.setImageIdMedium(row.right != null ? row.right.findSuitablePhoto(1, 1) : "");
            holder.rightTitle.setText(row.right != null ? row.right.getTitle() : "");
            holder.rightSubtitle.setText(row.right != null ? row.right.getSubtitle() : "");

            // The row is captured for this bind. The listener is read at click time, so a null
            // listener ignores the click.
            holder.leftCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(row.left.getId());
                    }
                }
            });
            holder.rightCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(row.right.getId());
                    }
                }
            });
        }

        @NonNull
        @Override
        public SongViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The only holder type this adapter creates, matching the generic type
            // onBindViewHolder receives.
            return new SongViewHolder(viewGroup);
        }
    }

    interface SongItemClickListener {
        void onItemClick(int programId);
    }
}
