/*
 * Second registration step: the user enters a name and picks male or female, and both are passed
 * to the activity. The gender field drives the selection: the click handlers set it, and
 * refreshView redraws both options in updateViews, which then works out whether next is enabled.
 * Like the avatar step, it takes over the activity's skip, back and next controls while shown.
 * Skip submits the same values as next.
 */
package com.talrizo.osyg.module.regist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseFragmentPh;

@BindLayout(R.layout.regist_fill_info_gender)
public class RegistGenderFragment extends BaseFragmentPh {

    @BindView(R.id.name)
    EditText nameEdit;
    @BindView(R.id.male)
    View maleView;
    @BindView(R.id.maleStr)
    TextView maleText;
    @BindView(R.id.female)
    View femaleView;
    @BindView(R.id.femaleStr)
    TextView femaleText;



    String name;
    /**
     * 1 is male and 2 is female; any other value, including the initial 0, is turned into 2 on the
     * next redraw.
     */
    int gender;

    /**
     * Next is enabled only for a trimmed name of 2 to 10 characters with one gender option
     * selected; for example, "  Al " trims to "Al" and passes, while "A" or an 11-character name
     * does not.
     */
    private void updateNextState() {
        this.nextButton.setEnabled(this.nameEdit.getText().toString().trim().length() < 2 ||
                this.nameEdit.getText().toString().trim().length() > 10 ||
                !(this.maleView.isSelected() || this.femaleView.isSelected())? false:true);
    }

    @Override
    protected void updateViews(ModelObservable model) {
        switch (this.gender) {
            case 1:
                this.maleView.setSelected(true);
                this.maleText.setSelected(true);
                this.femaleView.setSelected(false);
                this.femaleText.setSelected(false);
                break;
            // There is no break here: an unknown gender is set to 2 and falls through to the
            // female case, so one option is selected after every redraw.
            default:
                this.gender = 2;
            case 2:
                this.maleView.setSelected(false);
                this.maleText.setSelected(false);
                this.femaleView.setSelected(true);
                this.femaleText.setSelected(true);
                break;

        }
            // Runs after the selection change, so the gender part of the check sees the new state.
            this.updateNextState();
    }

    @Override
    protected void onInit() {

    }

    View skipMenu;
    View backMenu;
    TextView nextButton;

    @Override
    protected void onInitData(Bundle bundle) {
        // Restores a name kept from an earlier visit; the watcher is added afterwards, so this
        // setText does not call updateNextState.
        this.nameEdit.setText(name);
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Rechecks on every edit, so next turns on or off as the name crosses the 2 and 10
            // character bounds.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextState();
            }
        });
        View menuView = this.currentActivity().findViewById(R.id.menuSkip);
        this.skipMenu = menuView;
        menuView = this.currentActivity().findViewById(R.id.menuBack);
        this.backMenu = menuView;
        this.nextButton = (TextView) this.currentActivity().findViewById(R.id.nextButton);
        this.nextButton.setText("完成");
        // Shows back here, unlike the first step, which hides it.
        this.backMenu.setVisibility(View.VISIBLE);
        this.skipMenu.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                RegistGenderFragment.this.onSkipClicked(view);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                RegistGenderFragment.this.onNextButtonClicked(view);
            }
        });
        this.refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.skipMenu = null;
        this.backMenu = null;
        this.nextButton = null;
    }

    @BindClick(R.id.male)
    public void onMaleClicked(View v) {
        this.gender = 1;
        this.refreshView();
    }

    @BindClick(R.id.female)
    public void onFemaleClicked(View v) {
        this.gender = 2;
        this.refreshView();
    }

    @BindClick(R.id.nextButton)
    public void onNextButtonClicked(View v) {
        // Keeps the trimmed name in the field, so it is restored if the view is rebuilt.
        this.name = this.nameEdit.getText().toString().trim();
        FragmentActivity activity = getActivity();
        if (activity instanceof RegistGenderFragment.GenderListener) {
            ((RegistGenderFragment.GenderListener)activity).onGenderAndNameChosen(this.gender, this.name);
        }
    }

    @BindClick(R.id.skipButton)
    public void onSkipClicked(View v) {
        // Skip sends the current name and gender exactly as next does.
        onNextButtonClicked(v);
    }

    interface GenderListener{
        void onGenderAndNameChosen(int gender, String name);
    }
}
