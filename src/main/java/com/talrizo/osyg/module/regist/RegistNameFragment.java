/*
 * Registration step for the name alone: the user types a name, and it is passed, trimmed, to an
 * activity that implements NameListener. While shown, the step takes over the activity's skip,
 * back and next controls and hides back. Next stays enabled only while the trimmed text is
 * non-empty.
 */
package com.talrizo.osyg.module.regist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseFragmentPh;

@BindLayout(R.layout.regist_fill_info_name)
public class RegistNameFragment extends BaseFragmentPh {

    @BindView(R.id.name)
    EditText nameEdit;

    @Override
    protected void updateViews(ModelObservable model) {

    }

    @Override
    protected void onInit() {

    }

    View skipMenu;
    View backMenu;
    /**
     * Kept as a plain View because this step only changes its enabled state and click listener,
     * not its text.
     */
    View nextButton;

    String name;

    @Override
    protected void onInitData(Bundle bundle) {
        // Restores the earlier name before any listeners are attached.
        this.nameEdit.setText(name);
        View menuView = this.currentActivity().findViewById(R.id.menuSkip);
        this.skipMenu = menuView;
        menuView = this.currentActivity().findViewById(R.id.menuBack);
        this.backMenu = menuView;
        this.nextButton = this.currentActivity().findViewById(R.id.nextButton);
        // The back control is removed from the layout on this step.
        this.backMenu.setVisibility(View.GONE);
        this.skipMenu.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onSkipClicked(view);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onNextButtonClicked(view);
            }
        });
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextState();
            }
        });
        // Sets the starting enabled state, because the restored text did not pass through the
        // watcher.
        this.updateNextState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.skipMenu = null;
        this.backMenu = null;
        this.nextButton = null;
    }

    @BindClick(R.id.nextButton)
    public void onNextButtonClicked(View v) {
        // Trims whitespace before storing and reporting, so "  Ann " is sent as "Ann".
        this.name = this.nameEdit.getText().toString().trim();
        FragmentActivity activity = getActivity();
        if (activity instanceof RegistNameFragment.NameListener) {
            ((RegistNameFragment.NameListener)activity).onNameChosen(this.name);
        }
    }

    private void updateNextState() {
        // Any non-blank text enables next; a name of only spaces trims to length 0 and keeps next
        // disabled.
        this.nextButton.setEnabled(this.nameEdit.getText().toString().trim().length() > 0);
    }

    @BindClick(R.id.skipButton)
    public void onSkipClicked(View v) {
        // Skip takes the same path as next but does not depend on the enabled state that
        // updateNextState sets.
        onNextButtonClicked(v);
    }

    interface NameListener{
        void onNameChosen(String name);
    }
}
