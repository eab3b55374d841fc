/*
 * Base fragment activity that keeps a reference to itself in mActivity and tracks at most one
 * alert dialog in mAlertDialog. Both showAlertMessage overloads refuse to open a new dialog while
 * the tracked one is showing. onDestroy dismisses it so the dialog does not outlive the activity.
 * The other lifecycle overrides only delegate to super.
 */
package com.cyvotec.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cyvotec.framework.R;

public class NABaseFragmentActivity extends FragmentActivity {

    protected Activity mActivity;
    protected AlertDialog mAlertDialog=null;

    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        return null;
    }

    // When Activity Creat Start -------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so mActivity is null until super.onCreate has run; the single-button
        // showAlertMessage builds its dialog from it.
        mActivity = this;
    }

    // When Activity Pause Start -------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
    }

    // When Activity Return-Resume Start -----------------------------------
    @Override
    protected void onResume() {
        super.onResume();
    }

    // When Activity Start -------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
    }

    // When Activity Finish Start ------------------------------------------
    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, while the window still exists, so a showing dialog is
        // not left attached to a finished activity.
        if(mAlertDialog!=null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
        super.onDestroy();
    }

    // when Configuration is Changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    // AlertDialog 를 생성.
    public void showAlertMessage(String Title, String Message, int pId ){

        // Only one tracked dialog at a time: a call made while one is showing is dropped, not
        // queued, and its title and message are lost.
        if(mAlertDialog!=null && mAlertDialog.isShowing())
            return;

        AlertDialog.Builder dialog_Alert = new AlertDialog.Builder(mActivity);
        dialog_Alert.setTitle(Title );
        dialog_Alert.setMessage(Message);
        // The listener is empty; AlertDialog closes itself on a button click, and mAlertDialog
        // keeps the dismissed instance until the next call replaces it.
        dialog_Alert.setPositiveButton(getString(R.string.Ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mAlertDialog = dialog_Alert.create();
        mAlertDialog.show();
    }

    // AlertDialog 를 생성. OnClickListener Handling 추가.
    public void showAlertMessage(String Title, String Message, int pId, DialogInterface.OnClickListener clickOK, DialogInterface.OnClickListener clickCancel ){

        if(mAlertDialog!=null)
            if(mAlertDialog.isShowing())
                return;

        AlertDialog.Builder dialog_Alert = new AlertDialog.Builder(this);
        dialog_Alert.setTitle(Title);
        dialog_Alert.setMessage(Message);
        dialog_Alert.setPositiveButton(getString(R.string.Ok), clickOK );
        // Either listener may be null; the button is still shown and clicking it just closes the
        // dialog.
        dialog_Alert.setNegativeButton(getString(R.string.No), clickCancel);

        mAlertDialog = dialog_Alert.create();
        mAlertDialog.show();
    }
}
