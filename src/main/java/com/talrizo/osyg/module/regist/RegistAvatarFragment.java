/*
 * First registration step: lets the user pick a profile photo and reports the chosen path to the
 * activity. Tapping the avatar area starts the pick. onPhotoReady stores the returned path, and
 * refreshView then redraws the round avatar through updateViews. The step also sets up the skip,
 * back and next controls that live in the activity layout. Skip reports the same path as next,
 * which is null when no photo was picked.
 */
package com.talrizo.osyg.module.regist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.util.BasePickPhotoFragment;

@BindLayout(R.layout.regist_fill_info_avatar)
public class RegistAvatarFragment extends BasePickPhotoFragment {

    private void getPhotoDir() {

    }

    @Override
    protected void onPhotoReady(int requestCode, int resultCode, String url) {
        // Cancelled picks leave the previous avatar unchanged.
        if (Activity.RESULT_OK == resultCode) {
            // Maps the returned url through ImageLoader.userImagePath before storing and showing
            // it.
            this.avatarPath = ImageLoader.userImagePath(url);
            this.refreshView();
        }

    }

    /**
     * Null until a pick succeeds; read by updateViews and by the next and skip handlers.
     */
    String avatarPath;

    @BindView(R.id.avatar)
    LazyLoadingImageView avatarView;

    @Override
    protected void updateViews(ModelObservable model) {
        // Shows the stored path as a medium round image.
        this.avatarView.setImageMediumRound(this.avatarPath);
        this.getPhotoDir();

    }

    @Override
    protected void onInit() {
    }

    View skipMenu;
    View backMenu;
    TextView nextButton;

    @Override
    protected void onInitData(Bundle bundle) {
        // These controls belong to the activity, not to this fragment's layout, so each
        // registration step looks them up and sets its own label, state and listeners.
        View menuView = this.currentActivity().findViewById(R.id.menuSkip);
        this.skipMenu = menuView;
        menuView = this.currentActivity().findViewById(R.id.menuBack);
        this.backMenu = menuView;
        this.nextButton = (TextView) this.currentActivity().findViewById(R.id.nextButton);
        // Next stays enabled whether or not a photo was picked.
        this.nextButton.setText("下一步");
        this.nextButton.setEnabled(true);
        // Invisible, so the back control keeps its space on the first step.
        this.backMenu.setVisibility(View.INVISIBLE);
        this.skipMenu.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RegistAvatarFragment.this.onSkipClicked(it);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RegistAvatarFragment.this.onNextButtonClicked(it);
            }
        });
        this.refreshView();
    }

    @BindClick(R.id.avatarLayout)
    public void onAvatarClicked(View v) {
        // Request code 0 reaches onPhotoReady, which does not check it.
        takePhoto(0, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to activity views together with the fragment's view, because the
        // activity outlives it.
        this.skipMenu = null;
        this.backMenu = null;
        this.nextButton = null;
    }

    @BindClick(R.id.nextButton)
    public void onNextButtonClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AvatarListener) {
            ((AvatarListener) activity).onAvatarChosen(this.avatarPath);
        }
    }

    @BindClick(R.id.skipButton)
    public void onSkipClicked(View v) {
        onNextButtonClicked(v);
    }

    interface AvatarListener {
        void onAvatarChosen(String path);
    }
}
