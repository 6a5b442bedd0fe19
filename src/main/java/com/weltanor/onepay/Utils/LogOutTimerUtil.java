/*
 * Runs a single ten-minute inactivity countdown shared through the static longTimer. Each
 * startLogoutTimer call cancels any running timer and starts a fresh one, so callers restart it on
 * user activity. stopLogoutTimer cancels it without logging out. During the last seconds the timer
 * shows toasts, and when it finishes it checks whether the app's process is in the foreground
 * before calling the listener's doLogout.
 */
package com.weltanor.onepay.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class LogOutTimerUtil {

    /**
     * 10 * 60 * 1000 = 600000 ms, with ticks every 1000 ms.
     */
    static final int LOGOUT_TIME = 10 * 60 * 1000;//10 * 60 * 1000 = 10 minute

    static CountDownTimer longTimer;

    public static synchronized void startLogoutTimer(final Context con, final LogOutListener logOutListener) {

        //1st case
        if (longTimer != null) {
            // Cancelling first keeps at most one countdown alive. After this step the null check
            // below always passes.
            longTimer.cancel();
            longTimer = null;
        }

        //2nd case
        if (longTimer == null) {

            longTimer = new CountDownTimer(LOGOUT_TIME, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    final long s = millisUntilFinished / 1000;
                    // Toasts fire only for even whole seconds at or under ten. For example, 9990
                    // ms gives s = 9 and no toast, while 8400 ms gives s = 8 and a toast.
                    if (s <= 10 && s % 2 == 0) {
                        String msg = "App will be logout in " + s + ". Tap screen to stay login.";
                        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {

                    // Cleared before the check, so a later start or stop sees no running timer.
                    longTimer = null;
                    try {
                        // get() blocks this callback until the background check returns. An
                        // interruption or a failure is only printed, and no logout happens.
                        Boolean isAppOnForeground = new ForegroundCheckTask().execute(con).get();
                        if (isAppOnForeground) {
                            logOutListener.doLogout();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public static synchronized void stopLogoutTimer() {

        if (longTimer != null) {
            longTimer.cancel();
            longTimer = null;
        }
    }

    static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as not in the foreground.
            if (appProcesses == null) {
                return false;
            }

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly like the package with IMPORTANCE_FOREGROUND counts.
                // A separately named process such as one with a ":suffix" does not.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }


    public interface LogOutListener {
        void doLogout();
    }
}
