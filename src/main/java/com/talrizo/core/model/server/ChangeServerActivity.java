/*
 * Lets the user pick a server endpoint from a list and switch to it. initPage fills the adapter
 * from ServerManager's server list and current server. Tapping a row stores that endpoint as the
 * adapter's selection and redraws the list, so the indicator moves. The confirm button saves the
 * selection as the current server, then logs out, clears the media cache and restarts the app, in
 * that order.
 */
package com.talrizo.core.model.server;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrizo.core.AppResources;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.model.ServerEndpoint;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;

import java.util.List;

public class ChangeServerActivity extends BaseActivity {
    Button confirmButton;
    RecyclerView serverList;
    /**
     * Created with the activity, so initPage can fill its fields before it is attached to the
     * list.
     */
    ChangeServerActivity.ServerAdapter adapter = new ChangeServerActivity.ServerAdapter();

    @Override
    protected void onControllerReady(ModelObservable controller) {
    }

    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(AppResources.LayoutRes.change_server);
        this.serverList = (RecyclerView)this.findViewById(AppResources.IdRes.recyclerView);
        this.confirmButton = (Button)this.findViewById(AppResources.IdRes.confirmButton);
        // If getServers returns null, getCount reports 0 and the list stays empty.
        this.adapter.servers = ServerManager.getInstance().getServerList().getServers();
        // Preselects the current server. bindItemViewHolder compares by reference, so it only
        // shows as selected if it is the same instance as one in the list.
        this.adapter.selectedServer = ServerManager.getInstance().getCurrentServer();
        this.serverList.setAdapter(this.adapter);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the session, the media cache and the app are
                // reset, so it is already in place when restartApp runs.
                ServerManager.getInstance().setCurrentServer(v.getContext(), ChangeServerActivity.this.adapter.selectedServer);
                AppActions.logout(ChangeServerActivity.this.getApplicationContext());
                AppActions.clearMediaCache(ChangeServerActivity.this.getApplicationContext());
                AppActions.restartApp(ChangeServerActivity.this.getApplicationContext());
            }
        });
    }

    /**
     * Row holder with a selection indicator and a name label, looked up in the change_server_item
     * layout.
     */
    class ServerViewHolder extends ViewHolder {
        View indicator;
        TextView nameText;

        public ServerViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            this.indicator = this.findView(AppResources.IdRes.indicator);
            this.nameText = (TextView)this.findView(AppResources.IdRes.text);
        }
    }

    /**
     * Holds the endpoint list and the one selected endpoint. The selection lives here rather than
     * in the rows, so every rebind recomputes each indicator.
     */
    class ServerAdapter extends ViewHolderAdapter {
        ServerEndpoint selectedServer;
        List<ServerEndpoint> servers;

        ServerAdapter() {
        }

        @Override
        public int getCount() {
            return this.servers != null?this.servers.size():0;
        }

        public ChangeServerActivity.ServerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Qualified creation is needed because ServerViewHolder is an inner class tied to the
            // activity instance. viewType is ignored because every row uses the same layout.
            return ChangeServerActivity.this.new ServerViewHolder(parent, AppResources.LayoutRes.change_server_item);
        }

        @Override
        public Object getItem(int position) {
            // Rows read their endpoints from servers directly, so no item object is exposed here.
            return null;
        }

        public void bindItemViewHolder(ChangeServerActivity.ServerViewHolder holder, int position) {
            final ServerEndpoint server = (ServerEndpoint)this.servers.get(position);
            // This is a reference comparison, not equals: an endpoint with equal fields but a
            // different instance is shown unselected.
            boolean selected = server == this.selectedServer;
            holder.nameText.setText(server.getName());
            holder.indicator.setVisibility(selected?View.VISIBLE:View.GONE);
            // A fresh listener that captures this position's endpoint is set on every bind, so a
            // recycled row never keeps an earlier endpoint.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerAdapter.this.selectedServer = server;
                    // Redraws all rows, so the old selection's indicator hides and the new one
                    // shows.
                    ServerAdapter.this.notifyDataChangedOnUi();
                }
            });
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            // Bridges the support library callbacks to the typed methods. The cast holds because
            // onCreateViewHolder only creates ServerViewHolder instances.
            bindItemViewHolder((ChangeServerActivity.ServerViewHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
}
