/*
 * Common page surface shared by BaseFragment and Controller: arguments, activity and contexts,
 * root view, dialog and loading controls, and starting activities.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface PageHost {

    Bundle getPageArguments();

    Activity getActivity();
    Context getApplicationContext();

    View getView();

    Context getContext();

    void showDialog();

    void hideDialog();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void setLoading(boolean loading);
}
