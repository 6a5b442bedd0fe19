/*
 * Runs the app's real screens under Robolectric against a GatewayStub started for each test, whose
 * URL reaches the app through the onepay.gateway system property. Setup clears the static
 * database-helper instance and the Bluetooth device list so every test starts with an empty store,
 * and teardown stops the logout timer and the server. Each wait idles the main looper until a
 * condition holds, then reads or presses dialogs and grids through their view trees. signIn, home,
 * product and payFirstDeno chain these helpers along the screen flow from Login through Dashboard,
 * ProductLists and ProductDetail to the payment chooser.
 */
package com.weltanor.onepay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.weltanor.onepay.Model.ProductClass;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.Utils.LogOutTimerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.GatewayStub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the gateway stand-in, the way the device joins
 * them: the host's part (Picasso's provider) is done here, replies arrive through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected GatewayStub gateway;
    protected Application app;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayStub.start();
        // Tests that need an unreachable gateway overwrite this same property later in the test.
        System.setProperty("onepay.gateway", gateway.url());
        app = RuntimeEnvironment.getApplication();
        // The provider is set up before any activity is built, so image loading in the screens has
        // a context to start from.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The database helper is a process-wide singleton; each test has a new application.
        Field instance = DatabaseHandler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The device list is static too; nulling it lets a test wait for a fresh list to appear.
        BluetoothDeviceList.deviceList = null;
    }

    @After
    public void stopGateway() {
        // The timer is stopped so it does not outlive the test's application.
        LogOutTimerUtil.stopLogoutTimer();
        gateway.stop();
    }

    /** Idles the main looper in a short bounded loop until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, () -> "condition not reached");
    }

    protected static void idleUntil(BooleanSupplier condition, java.util.function.Supplier<String> failure) {
        // Each wait gives up after 20 seconds of wall-clock time, and the looper is idled before
        // every check so posted replies run before the condition is read.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives network threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure text is built only on timeout, so it describes the state at that moment.
        fail(failure.get());
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    protected Intent nextStarted(Class<? extends Activity> screen) {
        final String name = screen.getName();
        idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            // An intent for another screen at the head of the queue is dropped, one per poll. A
            // Dashboard started ahead of the wanted screen therefore does not block the wait,
            // while the wanted intent is only peeked until it is found.
            if (next != null && next.getComponent() != null && !next.getComponent().getClassName().equals(name)) {
                shadowOf(app).getNextStartedActivity();
            }
            next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(name);
        });
        return shadowOf(app).getNextStartedActivity();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setComponent(new ComponentName(app, screen));
        // setup() runs create, start, resume and visible, so the returned activity has its views
        // and has already begun its startup requests.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for a new dialog after the given one and returns it. */
    protected static Dialog nextDialog(Dialog before) {
        // The dialog must be showing and must not be a ProgressDialog, so a loading spinner raised
        // after before is not taken for the answer.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog),
                () -> "no new dialog; latest: " + (ShadowDialog.getLatestDialog() == null ? null
                        : ShadowDialog.getLatestDialog().getClass().getSimpleName() + " " + dialogText(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view and everything under it are left out, and an empty TextView adds nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String dialogText(Dialog dialog) {
        // Texts are joined with '|', so contains(...) checks can match any single label or message
        // in the dialog.
        return String.join("|", texts(dialog.getWindow().getDecorView()));
    }

    /** Presses the dialog button whose label is given. */
    protected static void press(Dialog dialog, String label) {
        for (View button : buttons(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            // The label match ignores case, so "OK" also finds a button shown as "Ok". The looper
            // is idled after the click so the handler's follow-up dialog or activity is queued
            // before returning.
            if (((Button) button).getText().toString().equalsIgnoreCase(label)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + label + " in " + dialogText(dialog));
    }

    private static List<View> buttons(View view, List<View> out) {
        // Visibility is checked on each view alone, so a visible Button inside a hidden group is
        // still collected.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Signs in through the real Login screen and returns the Dashboard intent it starts. */
    protected Intent signIn(String user, String password) {
        Login login = open(Login.class, new Intent());
        ((TextView) login.findViewById(R.id.et_username)).setText(user);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        // The dialog already showing is remembered so that nextDialog waits for the one raised by
        // the sign-in reply. Pressing No on that dialog lets Login go on to start Dashboard.
        Dialog before = ShadowDialog.getLatestDialog();
        login.login(null);
        press(nextDialog(before), "No");
        Intent dashboard = nextStarted(Dashboard.class);
        assertNotNull(dashboard);
        return dashboard;
    }

    /** Signs in, opens the home screen and waits for its catalogue to be stored. */
    protected Dashboard home() {
        Dashboard dashboard = open(Dashboard.class, signIn("merchant1", "pass1"));
        // Dashboard fetches the catalogue itself; once the table holds its single row, later
        // screens can read categories from the database.
        idleUntil(() -> DatabaseHandler.getInstance(app).countProd() == 1);
        return dashboard;
    }

    protected static int tile(GridView grid, String name) {
        // Returns the first adapter position whose product name matches ignoring case; a missing
        // name fails the test, so callers also use it as a presence check.
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ProductClass) adapter.getItem(i)).getProdName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    protected static void tap(GridView grid, String name) {
        // The view argument is null, so the grid's item-click handling works from the position
        // alone.
        grid.performItemClick(null, tile(grid, name), 0);
    }

    /** The ProductDetail screen ProductLists opens for a product of a category. */
    protected ProductDetail product(String category, String name) {
        ProductLists list = open(ProductLists.class, new Intent().putExtra(StaticValue.CATEGORY_TYPE, category));
        tap((GridView) list.findViewById(R.id.gridview), name);
        // ProductLists only starts ProductDetail by intent; the activity is built from that
        // captured intent, so its extras are exactly what the list sent.
        return open(ProductDetail.class, nextStarted(ProductDetail.class));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void chooseDeno(ProductDetail detail, int position) {
        GridView grid = detail.findViewById(R.id.gridview);
        // The row is built by the adapter with no recycled view, so the click reaches the button
        // bound to that position.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.denoBtn).performClick();
    }

    /** Sells a product's first denomination and presses the given button of the payment chooser. */
    protected void payFirstDeno(String category, String name, int button) {
        ProductDetail detail = product(category, name);
        chooseDeno(detail, 0);
        type(detail, R.id.accNo, "628123456789");
        submitAndConfirm(detail);
        // The payment chooser is the latest dialog after confirming, and its button is pressed by
        // id rather than by label.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Submits the form and confirms the purchase in the confirmation prompt. */
    protected static void submitAndConfirm(ProductDetail detail) {
        // button3 is the form's submit; the confirmation prompt must be the latest dialog as soon
        // as the click returns.
        detail.findViewById(R.id.button3).performClick();
        press(ShadowDialog.getLatestDialog(), "OK");
    }
}
