/*
 * Tests the start-up version check, sign-in, the saved user names, and the home screen's buttons,
 * idle timeout and session checks against the gateway. SplashScreen reads the gateway address from
 * the onepay.gateway system property, so one test points it at an unreachable port and then sets
 * it back before retrying. Login saves the remembered user names in a string-set preference, and
 * the session and account balance go into MY_PREFS_INFO, which the assertions read through prefs.
 * Dashboard compares the previous MID and TID passed in the intent to decide whether to keep the
 * stored catalogue.
 */
package com.weltanor.onepay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.Products;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in and home, against the gateway stand-in. */
public class StartSignInHomeTest extends AppRun {
    /**
     * Used to check the values that Login and Dashboard store in shared preferences.
     */
    private final SharedPreferencesUtils prefs = new SharedPreferencesUtils();

    @Test
    public void upToDateVersionOpensLogin() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        nextStarted(Login.class);
    }

    @Test
    public void olderVersionOffersUpdateOrExit() {
        // A newer latest version for the package makes the installed app out of date, so
        // SplashScreen shows the update prompt instead of opening Login.
        gateway.setLatestVersion("com.weltanor.onepayLite", "1.2.0");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog prompt = nextDialog(null);
        assertTrue(dialogText(prompt).contains(app.getString(R.string.update_app_confirmation)));
        // Update Now opens an ACTION_VIEW intent whose data ends in the package name. The same
        // prompt is then used to test Exit.
        press(prompt, "Update Now");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.weltanor.onepayLite"));
        press(prompt, "Exit");
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableGatewayShowsAlertAndRetryGoesOn() {
        // Port 1 on the loopback address refuses the connection, so the version check fails with
        // login_failed.
        System.setProperty("onepay.gateway", "http://127.0.0.1:1/tpv3r01/pp.aspx");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog alert = nextDialog(null);
        assertTrue(dialogText(alert).contains(app.getString(R.string.login_failed)));
        press(alert, "OK");
        // The real address is set back before initialize(null) retries, so the retry reaches the
        // gateway and opens Login.
        System.setProperty("onepay.gateway", gateway.url());
        splash.initialize(null);
        nextStarted(Login.class);
    }

    @Test
    public void signInOpensHomeWithNameBalanceAndJomPay() {
        Intent home = signIn("merchant1", "pass1");
        Dashboard dashboard = open(Dashboard.class, home);
        // The balance is loaded after the screen opens, so the test waits for "500.00" to appear
        // before checking the other fields.
        idleUntil(() -> texts(dashboard.getWindow().getDecorView()).contains("500.00"));
        assertTrue(texts(dashboard.findViewById(R.id.userFullName)).contains("Kedai Runcit Maju"));
        assertEquals("88001", ((TextView) dashboard.findViewById(R.id.jompayBillerCode)).getText().toString());
        assertEquals("60123000001", ((TextView) dashboard.findViewById(R.id.jompayRef1)).getText().toString());
        // The same balance is also stored in MY_PREFS_INFO.
        assertEquals("500.00", prefs.getStringSharedPreferences(app, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_ACC_BAL));
    }

    @Test
    public void emptyOrWrongCredentialsShowAlerts() {
        Login login = open(Login.class, new Intent());
        // Empty fields give fill_login, and no request is sent.
        login.login(null);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.fill_login)));

        ((TextView) login.findViewById(R.id.et_username)).setText("merchant1");
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        Dialog before = ShadowDialog.getLatestDialog();
        login.login(null);
        // With filled fields, a remember-me question comes first. Only after answering No does the
        // gateway's rejection appear in a second dialog.
        Dialog save = nextDialog(before);
        press(save, "No");
        assertTrue(dialogText(nextDialog(save)).contains("Invalid user name or password"));
    }

    @Test
    public void openSessionIsLoggedOutAndSignInRetried() {
        signIn("merchant1", "pass1");
        // The first session is still open on the gateway: the reply asks to log out first.
        signIn("merchant1", "pass1");
    }

    @Test
    public void rememberedNameIsOfferedAndCanBeDeleted() {
        Login login = open(Login.class, new Intent());
        ((TextView) login.findViewById(R.id.et_username)).setText("merchant2");
        ((TextView) login.findViewById(R.id.et_password)).setText("pass2");
        Dialog before = ShadowDialog.getLatestDialog();
        login.login(null);
        // Answering Yes ticks the checkbox and adds the name to the remembered set, which holds
        // merchant2 alone.
        press(nextDialog(before), "Yes");
        assertTrue(((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).isChecked());
        nextStarted(Dashboard.class);
        assertEquals(Collections.singleton("merchant2"), prefs.getStringSetSharedPreferences(app,
                SharedPreferencesUtils.MY_PREFS_USERNAME_INFO, SharedPreferencesUtils.PREFS_SET_USERNAME_LIST));

        Login again = open(Login.class, new Intent());
        again.chooseUser(null);
        ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.usernameList);
        shadowOf(names).populateItems();
        // Picking the only remembered name fills it into the username field.
        shadowOf(names).performItemClick(0);
        assertEquals("merchant2", ((TextView) again.findViewById(R.id.et_username)).getText().toString());

        again.chooseUser(null);
        names = ShadowDialog.getLatestDialog().findViewById(R.id.usernameList);
        shadowOf(names).populateItems();
        // The row's delete button asks for confirmation, and after OK the remembered set is empty.
        names.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        press(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(prefs.getStringSetSharedPreferences(app,
                SharedPreferencesUtils.MY_PREFS_USERNAME_INFO, SharedPreferencesUtils.PREFS_SET_USERNAME_LIST).isEmpty());
    }

    @Test
    public void learnMoreOpensMerchantHelp() {
        open(Login.class, new Intent()).openLearnMore(null);
        nextStarted(HowToBecomeAMerchant.class);
    }

    @Test
    public void anotherTerminalDropsTheStoredCatalogue() {
        Intent home = signIn("merchant1", "pass1");
        DatabaseHandler.getInstance(app).addProd(new Products("2026-12-01 10:00:00", "[]"));
        // These previous IDs match the signed-in terminal, so the catalogue stored with "[]" is
        // kept. Passing a copy of the intent keeps the later putExtra calls from changing it.
        home.putExtra("previousMID", "M000000001").putExtra("previousTID", "T0000001");
        open(Dashboard.class, new Intent(home));
        assertEquals(1, DatabaseHandler.getInstance(app).countProd());
        home.putExtra("previousMID", "M000000002").putExtra("previousTID", "T0000002");
        open(Dashboard.class, home);
        idleUntil(() -> DatabaseHandler.getInstance(app).countProd() == 1);
        // With other previous IDs, the stored catalogue is dropped and fetched again. The table
        // still has one row, but its data is no longer "[]".
        assertFalse(DatabaseHandler.getInstance(app).getProd().getData().equals("[]"));
    }

    @Test
    public void homeButtonsReachHelpLastTxnAndLogout() {
        Dashboard dashboard = open(Dashboard.class, signIn("merchant1", "pass1"));
        dashboard.howToTopup(null);
        nextStarted(HowToTopup.class);
        Dialog before = ShadowDialog.getLatestDialog();
        dashboard.lastTxn(null);
        // With no last transaction stored, lastTxn shows dashboard_no_last_txn.
        assertTrue(dialogText(nextDialog(before)).contains(app.getString(R.string.dashboard_no_last_txn)));
        before = ShadowDialog.getLatestDialog();
        dashboard.onBackPressed();
        assertTrue(dialogText(nextDialog(before)).contains(app.getString(R.string.sure_exit)));
        dashboard.logout(null);
        Intent login = nextStarted(Login.class);
        // Logout starts Login with FLAG_ACTIVITY_CLEAR_TASK and sets the stored session ID to "".
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs.getStringSharedPreferences(app, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID));
    }

    @Test
    public void homeLogsOutAfterTenIdleMinutes() {
        open(Dashboard.class, signIn("merchant1", "pass1"));
        // Nine idle minutes start nothing. One more minute reaches ten and opens Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        nextStarted(Login.class);
    }

    @Test
    public void sessionErrorsAreRecognised() {
        assertTrue(Logout.checkSession("Session expired. PLS LOGOUT"));
        assertTrue(Logout.checkSession("Hash mismatch"));
        // Matching is case-sensitive: "Hash mismatch" counts as a session error, but "hash
        // mismatch" does not.
        assertFalse(Logout.checkSession("hash mismatch"));
        assertFalse(Logout.checkSession("Insufficient balance"));
    }
}
