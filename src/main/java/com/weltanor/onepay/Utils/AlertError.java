package com.weltanor.onepay.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltanor.onepay.R;

/**
 * A one-button alert on the activity_prompt layout. It cannot be cancelled, so OK is the only way
 * out. With finishOnOk true, OK also closes the activity the alert was shown on.
 */
public class AlertError {

    public AlertError() {
    }

    /**
     * The same alert without a title.
     */
    public void prompt(Context context, String msg, boolean finishOnOk) {
        prompt(context, "", msg, finishOnOk);
    }

    /**
     * An empty title hides the title line.
     */
    public void prompt(final Context context, String title, String msg, final boolean finishOnOk) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_prompt, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        if (title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) view.findViewById(R.id.promptMsg)).setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
        builder.create().show();
    }
}
