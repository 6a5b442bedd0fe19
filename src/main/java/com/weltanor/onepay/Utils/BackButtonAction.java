/*
 * Shows a confirmation prompt on the given activity each time exitConfirmation is called, built on
 * activity_prompt with the confirmation title and exit message. The activity and listener are
 * fixed at construction and reused for every prompt.
 */
package com.weltanor.onepay.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltanor.onepay.Logout;
import com.weltanor.onepay.LogoutListener;
import com.weltanor.onepay.R;

/**
 * Back on a top screen asks whether to exit. OK logs out the stored user, and the outcome goes
 * to the LogoutListener; Cancel only closes the prompt.
 */
public class BackButtonAction {
    /**
     * Hosts the prompt and is the context Logout runs with.
     */
    private final Activity activity;
    private final LogoutListener logoutListener;

    public BackButtonAction(Activity activity, LogoutListener logoutListener) {
        this.activity = activity;
        this.logoutListener = logoutListener;
    }

    public void exitConfirmation() {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_prompt, null);
        ((TextView) view.findViewById(R.id.title)).setText(activity.getResources().getString(R.string.conformation));
        ((TextView) view.findViewById(R.id.promptMsg)).setText(activity.getResources().getString(R.string.sure_exit));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // setCancelable(false) means Back and outside touches do nothing, so one of the two
        // buttons must be chosen.
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prompt is closed first; Logout then reports to logoutListener, which
                        // decides what follows.
                        dialog.dismiss();
                        // An empty name makes Logout use the stored username.
                        new Logout(activity, logoutListener).doLogout("");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the session and the activity as they were.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
