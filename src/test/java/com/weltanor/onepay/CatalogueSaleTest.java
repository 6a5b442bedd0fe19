/*
 * Drives the catalogue and sale screens end to end against the gateway stub: the Dashboard grid,
 * ProductLists, ProductDetail, the confirmation and payment chooser, TransactionSuccess and
 * ViewLastTxn. Most tests start from home(), so the catalogue row is already stored. They then
 * fill the product form, submit it and read the request the app sent from the receipt intent's
 * requestParams extra. Checks rest on the gateway's fixed replies, such as balances, account names
 * and amounts owed, and on the catalogue and last-transaction rows in DatabaseHandler. Some tests
 * use reflection to reach a private refresh listener or point the gateway property elsewhere to
 * reach refresh and retry paths.
 */
package com.weltanor.onepay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.LastTxnInfo;
import com.weltanor.onepay.SqliteManager.Products;
import com.weltanor.onepay.Utils.DateTime;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue, buying a product, the receipt and the last transaction. */
public class CatalogueSaleTest extends AppRun {

    @Test
    public void catalogueTilesOpenTheirCategories() {
        Dashboard dashboard = home();
        GridView grid = dashboard.findViewById(R.id.gridview);
        // Dashboard sets its adapter only after reading the stored catalogue, so the wait comes
        // before any tap.
        idleUntil(() -> grid.getAdapter() != null);
        tap(grid, "BILL PAYMENT");
        assertEquals("BIL", nextStarted(ProductLists.class).getStringExtra(StaticValue.CATEGORY_TYPE));

        tap(grid, StaticValue.INTERNATIONAL);
        InternationalCategory international = open(InternationalCategory.class, nextStarted(InternationalCategory.class));
        GridView categories = international.findViewById(R.id.gridview);
        for (String name : new String[]{StaticValue.PREPAID, StaticValue.ENTERTAINMENT, StaticValue.BILLPAYMENT,
                StaticValue.IDD, StaticValue.WALLETRELOAD, StaticValue.CREDITVOUCHER}) {
            // tile throws when a name is missing, so this loop asserts that all six international
            // categories are listed.
            tile(categories, name);
        }
        tap(categories, StaticValue.WALLETRELOAD);
        assertEquals("IEWA", nextStarted(ProductLists.class).getStringExtra(StaticValue.CATEGORY_TYPE));
    }

    @Test
    public void productListsGroupEntriesByProduct() throws Exception {
        home();
        // ProductLists reads the PRE category straight from the stored catalogue, so no Dashboard
        // tap is needed.
        ProductLists list = open(ProductLists.class, new Intent().putExtra(StaticValue.CATEGORY_TYPE, "PRE"));
        GridView grid = list.findViewById(R.id.gridview);
        // Several catalogue entries of one product collapse into a single tile; its intent then
        // carries the image id and all four entries as a JSON array.
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, "HelloTel Prepaid");
        Intent detail = nextStarted(ProductDetail.class);
        assertEquals("HelloTel Prepaid", detail.getStringExtra(StaticValue.PRODUCT_DESC));
        assertEquals("hellotel", detail.getStringExtra(StaticValue.IMG_ID));
        assertEquals(4, new JSONArray(detail.getStringExtra(StaticValue.PRODUCT_LIST)).length());
    }

    private static void pullToRefresh(Dashboard dashboard) throws Exception {
        // The listener is a private field of SwipeRefreshLayout; reading it by reflection and
        // calling onRefresh does what a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.findViewById(R.id.pullToRefresh))).onRefresh();
    }

    @Test
    public void storedCatalogueIsReusedForADayAndRefreshedOnPull() throws Exception {
        // A refresh of the list fetched into an empty table overwrites its row.
        pullToRefresh(home());
        // The wait lasts until the refresh's progress dialog closes, then the table must still
        // hold exactly one row.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, DatabaseHandler.getInstance(app).countProd());

        String stored = "[{\"CatType\":\"PRE\",\"CatName\":\"STORED ONLY\",\"IsDomesticProd\":1}]";
        // A row stamped now with hand-made data must be shown as it is by a new Dashboard, which
        // proves a fresh row is read rather than fetched.
        DatabaseHandler.getInstance(app).updateProd(new Products(DatabaseHandler.getInstance(app).getProd().getId(),
                new DateTime().getDate(DateTime.dateTimeFormat), stored));
        Dashboard dashboard = open(Dashboard.class, new Intent());
        GridView grid = dashboard.findViewById(R.id.gridview);
        tile(grid, "STORED ONLY");

        pullToRefresh(dashboard);
        // A pull replaces the stored data even though the row is fresh.
        idleUntil(() -> !DatabaseHandler.getInstance(app).getProd().getData().equals(stored));

        // Going back 25 hours rather than 24 keeps the stamp clearly older than a day; for
        // example, at 12:00 the stamp reads 11:00 on the day before.
        long day = 25L * 60 * 60 * 1000;
        // The stamp uses the app's own format with Locale.US, so the app can parse it back.
        String old = new java.text.SimpleDateFormat(DateTime.dateTimeFormat, java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - day));
        Products row = DatabaseHandler.getInstance(app).getProd();
        DatabaseHandler.getInstance(app).updateProd(new Products(row.getId(), old, stored));
        open(Dashboard.class, new Intent());
        // A new Dashboard finding a stale row fetches again and updates that row in place, so the
        // count stays at one.
        idleUntil(() -> !DatabaseHandler.getInstance(app).getProd().getData().equals(stored));
        assertEquals(1, DatabaseHandler.getInstance(app).countProd());
    }

    @Test
    public void denominationSaleOpensReceiptAndStoresBalance() throws Exception {
        home();
        ProductDetail detail = product("PRE", "HelloTel Prepaid");
        // Position 1 is the second denomination; it is sent in hundredths, so the receipt's 30.00
        // appears as "3000" in the request.
        chooseDeno(detail, 1);
        type(detail, R.id.accNo, "0123456789");
        submitAndConfirm(detail);

        Intent receipt = nextStarted(TransactionSuccess.class);
        JSONObject sale = new JSONObject(receipt.getStringExtra(StaticValue.PRODUCT_DETAIL));
        assertEquals("470.00", sale.getString("csBalance"));
        JSONObject request = new JSONObject(receipt.getStringExtra("requestParams"));
        assertEquals("3000", request.getString("Amt"));
        // With no payment button pressed the sale is cash ("CS"), and with no activation button
        // pressed ActType is AUTO.
        assertEquals("CS", request.getString("PymtType"));
        assertEquals(StaticValue.AUTO, request.getString("ActType"));

        TransactionSuccess success = open(TransactionSuccess.class, receipt);
        assertEquals(sale.getString("TxnID"), ((TextView) success.findViewById(R.id.txnID)).getText().toString());
        assertEquals("30.00", ((TextView) success.findViewById(R.id.amt)).getText().toString());
        assertEquals("0123456789", ((TextView) success.findViewById(R.id.beneficiary)).getText().toString());
        assertEquals("470.00", new SharedPreferencesUtils().getStringSharedPreferences(app,
                SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_ACC_BAL));
        // ok(null) starts Dashboard and finishes the receipt.
        success.ok(null);
        nextStarted(Dashboard.class);
        assertTrue(success.isFinishing());
    }

    @Test
    public void receiptBackAsksToExitAndLogsOut() {
        home();
        ProductDetail detail = product("ENT", "PlayZone PIN");
        chooseDeno(detail, 0);
        submitAndConfirm(detail);
        TransactionSuccess success = open(TransactionSuccess.class, nextStarted(TransactionSuccess.class));
        // No printer is connected, so the printer setup is shown first; Back returns to the receipt.
        success.onBackPressed();
        assertEquals(View.VISIBLE, success.findViewById(R.id.content_main).getVisibility());
        // The first Back closed the setup panel; the second Back asks to exit, and pressing OK
        // leads to Login.
        Dialog before = ShadowDialog.getLatestDialog();
        success.onBackPressed();
        press(nextDialog(before), "OK");
        nextStarted(Login.class);
    }

    @Test
    public void denominationRowsAndActivationButtonsThenCancelCloses() {
        home();
        ProductDetail detail = product("PRE", "HelloTel Prepaid");
        // Printing the PIN needs no account number, so its field is hidden.
        detail.findViewById(R.id.print_pin).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.accNoLayout).getVisibility());
        // An activation type without a denomination is not yet a sale.
        detail.findViewById(R.id.button3).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.choose_act_type)));

        // A row the grid recycles shows its new position's denomination and choice.
        GridView grid = detail.findViewById(R.id.gridview);
        ListAdapter denos = grid.getAdapter();
        // Position 1's row is clicked, then reused for position 0, where it must show position 0's
        // label unchecked. Reused again for position 1 it must be checked, so the choice is kept
        // per position rather than in the view.
        String first = denos.getView(0, null, grid).<RadioButton>findViewById(R.id.denoBtn).getText().toString();
        View row = denos.getView(1, null, grid);
        row.findViewById(R.id.denoBtn).performClick();
        RadioButton recycled = denos.getView(0, row, grid).findViewById(R.id.denoBtn);
        assertEquals(first, recycled.getText().toString());
        assertFalse(recycled.isChecked());
        assertTrue(denos.getView(1, row, grid).<RadioButton>findViewById(R.id.denoBtn).isChecked());
        // ButterKnife takes one click a frame.
        idleUntil(() -> true);
        // SMS activation needs an account number, so the field shows again.
        detail.findViewById(R.id.sms).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.accNoLayout).getVisibility());
        detail.cancel(null);
        // The cancel prompt's OK finishes the screen.
        press(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void billQueriesTheAccountAndPaysByMyDebit() throws Exception {
        home();
        ProductDetail detail = product("BIL", "Metro Electric");
        // Validation runs in order: an empty account gives fill_the_form, then an account with no
        // amount gives invalid_amt.
        detail.findViewById(R.id.button3).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.fill_the_form)));
        type(detail, R.id.accNo, "1000200030");
        detail.findViewById(R.id.button3).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.invalid_amt)));

        type(detail, R.id.amtValue, "20.00");
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.button3).performClick();
        // The query reply names the account holder; Continue leads to the confirmation, whose OK
        // opens the payment chooser.
        Dialog info = nextDialog(before);
        assertTrue(dialogText(info).contains("AHMAD BIN ALI"));
        press(info, "Continue");
        press(nextDialog(info), "OK");
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.btn_mydebit).performClick();

        JSONObject request = new JSONObject(nextStarted(TransactionSuccess.class).getStringExtra("requestParams"));
        assertEquals("myDebit", request.getString("PymtType"));
        // The amount sent is not the 20.00 typed, which would be "2000", but 8540.
        assertEquals("8540", request.getString("Amt"));
    }

    @Test
    public void eBPCardTakesTheCodeAfterTheTypesBeforeIt() throws Exception {
        home();
        ProductDetail detail = product("BIL", "Metro Electric");
        type(detail, R.id.accNo, "1000200031");
        type(detail, R.id.amtValue, "15.00");
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.button3).performClick();
        Dialog info = nextDialog(before);
        // Nothing is owed on this account; the amount is typed in the query's prompt.
        ((EditText) info.findViewById(R.id.amtValue)).setText("15.00");
        press(info, "Continue");
        press(nextDialog(info), "OK");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ebp_card).performClick();

        JSONObject request = new JSONObject(nextStarted(TransactionSuccess.class).getStringExtra("requestParams"));
        assertEquals("EDP", request.getString("PymtType"));
        // The 15.00 typed in the prompt is sent as "1500".
        assertEquals("1500", request.getString("Amt"));
        // Without cash, eBP's code follows e-monei's.
        assertEquals("EDP", requestPaidWith("IISD", "Nusa IDD", R.id.btn_ebp_card).getString("PymtType"));
    }

    /** Opens the account scanner from the product screen and hands it the scanned code. */
    private AccInputScanQRBarcode scanAccount(Intent toScanner, String code) {
        AccInputScanQRBarcode scan = open(AccInputScanQRBarcode.class, toScanner);
        // The scanner screen starts its capture activity for a result at once; the test answers
        // with ZXing's SCAN_RESULT extra, as if the code had been read.
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        return scan;
    }

    @Test
    public void scannedBarcodeOfTheProductFillsTheAccount() {
        home();
        ProductDetail detail = product("BIL", "Metro Electric");
        detail.scanQRCode(null);
        ShadowActivity.IntentForResult toScanner = shadowOf(detail).getNextStartedActivityForResult();
        // scanQRCode starts the scanner for a result, and that start is captured so the scanner's
        // reply can be routed back to the product screen.
        AccInputScanQRBarcode scan = scanAccount(toScanner.intent, "8850000000017");
        idleUntil(() -> scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        shadowOf(detail).receiveResult(toScanner.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // The barcode is not copied as it is: the screen fills the account number 1000200030 for
        // it.
        assertEquals("1000200030", ((EditText) detail.findViewById(R.id.accNo)).getText().toString());

        // City Water's barcode is refused for Metro Electric.
        Dialog before = ShadowDialog.getLatestDialog();
        scanAccount(toScanner.intent, "8850000000024");
        assertTrue(dialogText(nextDialog(before)).contains("belongs to another product"));
    }

    @Test
    public void unreachableSaleIsRetriedThenKeptAsLastTransaction() {
        home();
        ProductDetail bill = product("BIL", "Metro Electric");
        type(bill, R.id.accNo, "1000200030");
        type(bill, R.id.amtValue, "20.00");
        // From here every request goes to loopback port 1, where no gateway is started.
        System.setProperty("onepay.gateway", "http://127.0.0.1:1/tpv3r01/pp.aspx");
        Dialog before = ShadowDialog.getLatestDialog();
        // An unreachable account query is reported as such, and no sale is sent or kept.
        bill.findViewById(R.id.button3).performClick();
        assertTrue(dialogText(nextDialog(before)).contains(app.getString(R.string.title_query_failed)));
        // Nothing is stored as the last transaction for this merchant and terminal.
        assertNull(DatabaseHandler.getInstance(app).getLastTxn("M000000001", "T0000001"));

        ProductDetail detail = product("PRE", "HelloTel Prepaid");
        chooseDeno(detail, 0);
        type(detail, R.id.accNo, "0129998888");
        before = ShadowDialog.getLatestDialog();
        submitAndConfirm(detail);
        Dialog unknown = nextDialog(before);
        // After the retries the sale's outcome is reported as undefined in a dialog.
        assertTrue(dialogText(unknown).contains(app.getString(R.string.sale_undefined)));
        List<String> loading = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                loading.add(shadowOf((ProgressDialog) shown).getMessage().toString());
            }
        }
        // The last four progress messages show one first try and three retries before giving up.
        assertEquals(Arrays.asList("Loading...", "Retry (1)", "Retry (2)", "Retry (3)"),
                loading.subList(loading.size() - 4, loading.size()));

        // The undefined sale is still kept as the last transaction, with the account number typed.
        LastTxnInfo stored = DatabaseHandler.getInstance(app).getLastTxn("M000000001", "T0000001");
        assertNotNull(stored);
        assertEquals("0129998888", stored.getAccPhone());
        press(unknown, "OK");
        nextStarted(Dashboard.class);

        Dashboard dashboard = open(Dashboard.class, new Intent());
        dashboard.lastTxn(null);
        ViewLastTxn last = open(ViewLastTxn.class, nextStarted(ViewLastTxn.class));
        assertEquals("0129998888", ((TextView) last.findViewById(R.id.beneficiary)).getText().toString());
        // The first denomination's amount, the beneficiary and the stored reference are shown on
        // the last-transaction screen.
        assertEquals("10.00", ((TextView) last.findViewById(R.id.amt)).getText().toString());
        assertEquals(stored.getRefID(), ((TextView) last.findViewById(R.id.refID)).getText().toString());
    }

    @Test
    public void bitmapsReadEachHexDigitAsFourBits() {
        // The activity is built without setup(), so no views or requests are needed for
        // hexToBinary.
        ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, new Intent()
                .putExtra(StaticValue.PRODUCT_DESC, "x").putExtra(StaticValue.PRODUCT_LIST, "[]")).get();
        // Each hex digit becomes four bits, zero-padded: "0A" gives 0000 1010 and "1F" gives 0001
        // 1111.
        assertEquals("00001010", detail.hexToBinary("0A"));
        assertEquals("00011111", detail.hexToBinary("1F"));
    }

    /** Pays the first denomination with the given payment button and returns the request sent. */
    private JSONObject requestPaidWith(String category, String name, int button) throws Exception {
        payFirstDeno(category, name, button);
        return new JSONObject(nextStarted(TransactionSuccess.class).getStringExtra("requestParams"));
    }

    @Test
    public void creditCardIsOfferedBesideCashAndTakesTheLastCode() throws Exception {
        home();
        // Both international categories offer the card button, and each sale is sent as "VISAMC".
        assertEquals("VISAMC", requestPaidWith("IPRE", "Nusa Mobile", R.id.btn_creditcard).getString("PymtType"));
        assertEquals("VISAMC", requestPaidWith("ICVR", "Nusa Shop Voucher", R.id.btn_creditcard).getString("PymtType"));
    }

    @Test
    public void freeAmountConfirmationShowsTheAmountPayable() {
        home();
        ProductDetail detail = product("IBIL", "Luzon Power");
        type(detail, R.id.accNo, "PH55501234");
        type(detail, R.id.amtValue, "12.00");
        detail.findViewById(R.id.button3).performClick();
        // The latest dialog is read right after the click; the typed 12.00 must show unchanged as
        // the amount payable.
        assertEquals("12.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.amtPayable)).getText().toString());
    }
}
