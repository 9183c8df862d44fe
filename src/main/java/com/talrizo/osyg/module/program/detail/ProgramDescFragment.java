/*
 * Shows a program description page by hosting a WebViewFragment in the descContent container,
 * using the URL that newInstance stores under "KEY_S_URL". The close control is passed to the
 * activity when the activity implements DescListener.
 */
package com.talrizo.osyg.module.program.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseFragmentPh;
import com.talrizo.osyg.module.webview.WebViewFragment;

@BindLayout(R.layout.program_desc)
public class ProgramDescFragment extends BaseFragmentPh {

    public interface DescListener {
        void onDescCloseClicked(View v);
    }

    public static final ProgramDescFragment newInstance(String url) {
        ProgramDescFragment fragment = new ProgramDescFragment();
        fragment.setArguments(BundleBuilder.create().withString("KEY_S_URL", url).build());
        return fragment;
    }

    @Override
    protected void updateViews(ModelObservable model) {

    }

    WebViewFragment webFragment;

    @Override
    protected void onInitData(Bundle bundle) {
        // Creates the web fragment once per instance and reuses it on later inits.
        if (this.webFragment == null) this.webFragment = WebViewFragment.newInstance(bundle.getString("KEY_S_URL"), false);

        // Replaces the container only when a different fragment is in it, so a repeated init does
        // not add the same page again.
        if (getChildFragmentManager().findFragmentById(R.id.descContent) != this.webFragment) {
            getChildFragmentManager().beginTransaction().replace(R.id.descContent, this.webFragment).commitAllowingStateLoss();
        }
    }

    @BindClick(R.id.programBack)
    public void onCloseClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DescListener) {
            ((DescListener)activity).onDescCloseClicked(v);
        }
    }
}
