/*
 * Loads one report, chosen by the report id and date range in the starting Intent, and shows it as
 * a list, with a printable text receipt for product reports. onCreate sends the request through
 * getSettlement or getReport. Each reads session values from shared preferences, signs the request
 * with a SHA512 hash, and hands it to VolleyClient, which reports back through requestStarted,
 * then requestCompleted or requestEndedWithError on this same activity. requestCompleted turns the
 * ReportData array into model objects in the list field for the current reportType and attaches
 * the matching inner adapter to list_report. An idle timer and session-expiry replies both lead
 * through Logout to the Login screen, and a fragment container replaces the report while printer
 * setup is shown.
 */
package com.weltanor.onepay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.BluetoothPrinter.BluetoothPrinter;
import com.weltanor.onepay.Model.AddOnReportClass;
import com.weltanor.onepay.Model.DailyReportClass;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.DateTime;
import com.weltanor.onepay.Utils.GlobalValue;
import com.weltanor.onepay.Utils.LogOutTimerUtil;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for every callback it uses: network results (VolleyListener), logout
 * results (LogoutListener), the idle-timer expiry (LogOutTimerUtil.LogOutListener) and
 * FragmentConfigure's idle notice (OnTouchStopIdle).
 */
public class ListSalesReport extends AppCompatActivity implements
        VolleyListener,
        LogoutListener,
        LogOutTimerUtil.LogOutListener,
        FragmentConfigure.OnTouchStopIdle{
    /**
     * Null until the first requestStarted call; each request replaces it with a new dialog, and
     * the completion callbacks dismiss it only after checking for null.
     */
    private ProgressDialog loading;
    /**
     * Holds this activity; both request builders pass it to VolleyClient, so onCreate must assign
     * it before calling either of them.
     */
    private VolleyListener volleylistener;
    /**
     * content_main and layoutFooter are always shown or hidden together, and content_fragment
     * takes the opposite state; showFragment switches between the two states.
     */
    private View content_main, content_fragment, layoutFooter;
    /**
     * reportType holds one of the StaticValue.REPORT_ID_* values and decides every branch in this
     * class. receiptValue stays null until formatReportReceipt has run on product report data.
     */
    private String reportType, startDate, endDate, receiptValue;
    /**
     * When true, the next user interaction does not restart the logout timer, and
     * onUserInteraction then resets it to false, so only one interaction is skipped.
     */
    private boolean isStopIdle = false;
    private LogoutListener logoutListener;
    /**
     * Both are filled from preferences by the request builders. TID is only set by getReport, and
     * MID also appears in the printed receipt header.
     */
    private String MID = "", TID = "";
    private Spinner statusDropdown;
    /**
     * Index of the chosen status filter; 0 is the unfiltered list, and onNothingSelected also
     * resets it to 0.
     */
    private int statusSelected = 0;

    /**
     * The full RMS result. filterData builds new lists from it rather than changing it, so the
     * user can move between status filters without losing rows.
     */
    private List<RMSTxnReport> rmsReportList = new ArrayList<>();
    /**
     * One list per report shape. requestCompleted replaces only the list that matches reportType,
     * so at most one of them holds data for a given screen.
     */
    private List<DailyReportClass> dailyReportList = new ArrayList<>();
    private List<DailyReportClass> dailyProdReportList = new ArrayList<>();
    private List<AddOnReportClass> commissionReportList = new ArrayList<>();
    private List<AddOnReportClass> dailySpinpoolSummary = new ArrayList<>();
    private List<AddOnReportClass> dailySpinpoolDetail = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sales_report);
        setUpToolbar();

        //SET LOGOUT LISTENER
        logoutListener = this;

        //SET CONTENT
        content_main        = findViewById(R.id.content_main);
        content_fragment    = findViewById(R.id.content_fragment);
        layoutFooter        = findViewById(R.id.footer);
        // Starts with the report shown and the fragment area hidden; onBackPressed checks isShown
        // on this view to decide whether Back closes printer setup or leaves.
        content_fragment    .setVisibility(View.GONE);

        //GET INTENT DATA
        reportType  = getIntent().getStringExtra(StaticValue.REPORT_ID);
        startDate   = getIntent().getStringExtra(StaticValue.START_DATE);
        endDate     = getIntent().getStringExtra(StaticValue.END_DATE);

        TextView report_title = (TextView) findViewById(R.id.page_title);
        // The page title is the raw report id string taken from the Intent.
        report_title.setText(reportType);

        // Must come before the request calls below, since they pass this.volleylistener to
        // VolleyClient.
        volleylistener = this;
        // Daily and product settlement ask for the success status code only. RMS settlement, both
        // spinpool reports and the commission report ask for all statuses. Any other id goes to
        // getReport, which sends no status code.
        if(reportType.equals(StaticValue.REPORT_ID_DAILY_SETTLEMENT_REPORT) || reportType.equals(StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT)){
            getSettlement(reportType, StaticValue.STATUS_SUCCESS_CODE);
        }else if(reportType.equals(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT) || reportType.equals(StaticValue.REPORT_ID_DAILY_SPINPOOL_SUMMARY) || reportType.equals(StaticValue.REPORT_ID_DAILY_SPINPOOL_DETAIL) || reportType.equals(StaticValue.REPORT_ID_COMMISSION_REPORT)){
            getSettlement(reportType, StaticValue.STATUS_ALL_CODE);
        }else{
            getReport(reportType);
        }

        // Only the RMS settlement report gets the status filter. The spinner is set up before any
        // response arrives, so any selection made at this point sees an empty rmsReportList.
        View statusLayout = findViewById(R.id.layout_status);
        if(reportType.equals(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT)) {
            statusLayout.setVisibility(View.VISIBLE);
            setupStatusDropdown();
        }else statusLayout.setVisibility(View.GONE);

        // The print button appears only for product settlement. formatReportReceipt also runs for
        // product sales, but no button is offered there to print it.
        Button btnPrint = (Button) findViewById(R.id.btn_print_report);
        if(reportType.equals(StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT)){
            btnPrint.setVisibility(View.VISIBLE);
        }else btnPrint.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the idle countdown each time the activity becomes visible again, so time spent
        // on another screen does not count against this one.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Any touch or key restarts the countdown unless the one-time skip flag is set.
        if(!isStopIdle){
            LogOutTimerUtil.startLogoutTimer(this, this);
            Log.e("TAG", "User interacting with screen");
        }
        isStopIdle = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TAG", "onPause()");
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.e("TAG", "onResume()");
    }

    @Override
    public void doLogout(){
        // The Logout helper is created on the main thread, whichever thread the idle-timer
        // callback comes from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logout logout = new Logout(ListSalesReport.this, logoutListener);
                logout.doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess(){
        // CLEAR_TASK together with NEW_TASK removes this activity and its back stack, so Back on
        // the Login screen cannot return to the report.
        Intent intent = new Intent(ListSalesReport.this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void logoutEndedWithError(String error){
        // Logout failures use a dialog whose final prompt argument is false, while report errors
        // in onError pass true.
        String head_error = getResources().getString(R.string.logout_failed);
        dialogMessage(head_error, error);
    }

    private void dialogMessage(String errorHead, String error){
        AlertError alertError = new AlertError();
        alertError.prompt(this, errorHead, error, false);
    }

    private void setUpToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false); // this line will remove your app title from Toolbar
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // this line is responsible to show back arrow button in Toolbar
            getSupportActionBar().setHomeButtonEnabled(true);
            // The navigation icon only exists after setDisplayHomeAsUpEnabled(true), so the white
            // tint has to come after that call.
            final Drawable upArrow = toolbar.getNavigationIcon();
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar arrow follows the same path as the Back key: it closes printer setup first,
        // and leaves otherwise.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        Log.v("TAG", "" + content_fragment.isShown());
        // While the printer-setup fragment is visible, Back brings the report list back instead of
        // finishing; showFragment(true) means "show the report content".
        if(content_fragment.isShown()){
            showFragment(true);
        }else finish();
    }

    /**
     * Maps a screen report id to the report-type code the request expects; an id with no match is
     * sent unchanged. For example, REPORT_ID_RMS_SETTLEMENT_REPORT becomes
     * RequestBuilder.report_type_rms_settlement.
     */
    private void getSettlement(String reportType, String statusCode){
        String report_type_rep = reportType;
        if(reportType.equals(StaticValue.REPORT_ID_DAILY_SETTLEMENT_REPORT)){
            report_type_rep = RequestBuilder.report_type_daily_sales_settlement;
        }else if(reportType.equals(StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT)){
            report_type_rep = RequestBuilder.report_type_daily_prod_settlement;
        }else if(reportType.equals(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT)){
            report_type_rep = RequestBuilder.report_type_rms_settlement;
        }else if(reportType.equals(StaticValue.REPORT_ID_DAILY_SPINPOOL_SUMMARY)){
            report_type_rep = RequestBuilder.report_type_daily_spinpool_summary;
        }else if(reportType.equals(StaticValue.REPORT_ID_DAILY_SPINPOOL_DETAIL)){
            report_type_rep = RequestBuilder.report_type_daily_spinpool_detail;
        }else if(reportType.equals(StaticValue.REPORT_ID_COMMISSION_REPORT)){
            report_type_rep = RequestBuilder.report_type_commission_report;
        }

        //GET SHARE PREFERENCES
        SharedPreferencesUtils prefs = new SharedPreferencesUtils();
        // Session id, MID, auth key and channel are read fresh for each request, and MID is stored
        // in the field because the receipt header uses it later.
        String sess_id      = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        MID                 = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String authKey      = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);
        String chl_id       = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);

        //SET REQUEST
        RequestBuilder rb   = new RequestBuilder();
        String refID        = rb.generateRefID();
        // The signature is the SHA512 of session id, auth key, channel, MID and report type joined
        // in this order with no separators. Changing the order or adding a field changes the hash.
        // TID is not part of the hash here, unlike getReport.
        String Auth_val     = sess_id + authKey + chl_id + MID + report_type_rep;
        Auth_val            = new SHA512().hash(Auth_val);
        // Arguments are positional. The TID slot and the last slot are sent as empty strings, and
        // statusCode selects success-only or all records.
        JSONObject request  = rb.getSettlement(sess_id, Auth_val, chl_id, "", MID, report_type_rep, refID, statusCode, startDate, endDate, "");

        //SEND REQUEST
        VolleyClient volley = new VolleyClient(this, this.volleylistener);
        // Asynchronous: the result comes back through requestStarted and then requestCompleted or
        // requestEndedWithError on this activity.
        volley.request(RequestBuilder.opName_report, request);
        Log.v("TAG", "" + request.toString());
    }

    /**
     * Handles the sales, product sales and detailed transaction reports; the mapping falls back to
     * the raw id just as getSettlement does.
     */
    private void getReport(String reportType){
        String report_type_rep = reportType;
        if(reportType.equals(StaticValue.REPORT_ID_SALES_REPORT)){
            report_type_rep = RequestBuilder.report_type_daily_sales;
        }else if(reportType.equals(StaticValue.REPORT_ID_PROD_SALES_REPORT)){
            report_type_rep = RequestBuilder.report_type_daily_prod;
        }else if(reportType.equals(StaticValue.REPORT_ID_DETAIL_TXN_REPORT)){
            report_type_rep = RequestBuilder.report_type_rms_txn;
        }

        //GET SHARE PREFERENCES
        SharedPreferencesUtils prefs = new SharedPreferencesUtils();
        String sess_id      = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        MID                 = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        TID                 = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
        String authKey      = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);
        String chl_id       = prefs.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);

        //SET REQUEST
        RequestBuilder rb   = new RequestBuilder();
        String refID        = rb.generateRefID();
        // The same signature scheme as getSettlement, but with TID inserted between MID and the
        // report type. For example, the sales report hashes sess_id + authKey + chl_id + MID + TID
        // + report_type_daily_sales.
        String Auth_val     = sess_id + authKey + chl_id + MID + TID + report_type_rep;
        Auth_val            = new SHA512().hash(Auth_val);
        // getReports takes no status code, unlike getSettlement.
        JSONObject request  = rb.getReports(sess_id, Auth_val, chl_id, TID, MID, report_type_rep, refID, startDate, endDate, "");

        //SEND REQUEST
        VolleyClient volley = new VolleyClient(this, this.volleylistener);
        volley.request(RequestBuilder.opName_report, request);
    }

    @Override
    public void requestStarted() {
        //SHOW PROGRESS DIALOG
        loading = new ProgressDialog(this);
        loading.setMessage("Loading...");
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            // Dismissed first so the dialog closes on every path below, including a JSONException
            // thrown further down.
            if(loading != null) loading.dismiss();
            Log.v("TAG", "-----GET REPORT SUCCESS-----");
            Log.v("TAG", "" + response.toString());

            // An empty ErrMsg means success. If the key is missing, getString throws and the catch
            // at the end only logs it, so no dialog is shown.
            String errorMsg = response.getString("ErrMsg");
            if(errorMsg.isEmpty()){
                //assign value
                JSONArray reportArr = new JSONArray(response.getString("ReportData"));
                // An empty array shows the "no report" dialog instead of an empty list.
                if(reportArr.length() > 0){
                    // Daily settlement and daily sales share one row shape. Every key is read with
                    // getString, so a single missing key stops the whole parse, and the adapter is
                    // left as it was.
                    if(reportType.equals(StaticValue.REPORT_ID_DAILY_SETTLEMENT_REPORT) || reportType.equals(StaticValue.REPORT_ID_SALES_REPORT)) {
                        dailyReportList = new ArrayList<>();
                        for (int i = 0; i < reportArr.length(); i++) {
                            DailyReportClass drc = new DailyReportClass();
                            drc.setDate(reportArr.getJSONObject(i).getString("DateCreated"));
                            drc.setTotalSales(reportArr.getJSONObject(i).getString("Cnt"));
                            drc.setTotalAmountSales(reportArr.getJSONObject(i).getString("Sales"));
                            drc.setTotalAmountCommission(reportArr.getJSONObject(i).getString("Commission"));
                            drc.setOriginator(reportArr.getJSONObject(i).getString("Originator"));
                            dailyReportList.add(drc);
                        }

                        ListView listView = (ListView) findViewById(R.id.list_report);
                        listView.setAdapter(new ReportDailyAdapter(this, dailyReportList));
                    }else if(reportType.equals(StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT) || reportType.equals(StaticValue.REPORT_ID_PROD_SALES_REPORT)) {
                        dailyProdReportList = new ArrayList<>();
                        for (int i = 0; i < reportArr.length(); i++) {
                            DailyReportClass drc = new DailyReportClass();
                            drc.setDate(reportArr.getJSONObject(i).getString("DateCreated"));
                            drc.setProdName(reportArr.getJSONObject(i).getString("ProdName"));
                            drc.setTotalSales(reportArr.getJSONObject(i).getString("Cnt"));
                            drc.setTotalAmountSales(reportArr.getJSONObject(i).getString("Sales"));
                            drc.setTotalAmountCommission(reportArr.getJSONObject(i).getString("Commission"));
                            drc.setOriginator(reportArr.getJSONObject(i).getString("Originator"));
                            drc.setProductCurrency(reportArr.getJSONObject(i).getString("ProdCurrency"));
                            drc.setTotalAmountChargePool(reportArr.getJSONObject(i).getString("ChargePool"));
                            dailyProdReportList.add(drc);
                        }

                        ListView listView = (ListView) findViewById(R.id.list_report);
                        listView.setAdapter(new ReportProdAdapter(this, dailyProdReportList));
                        // Must run after dailyProdReportList is filled, because the receipt is
                        // built only from that list. The array is non-empty here, so the receipt
                        // has at least one date.
                        formatReportReceipt();
                    }else if(reportType.equals(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT) || reportType.equals(StaticValue.REPORT_ID_DETAIL_TXN_REPORT)){
                        rmsReportList = new ArrayList<>();
                        for(int i = 0; i < reportArr.length(); i++){
                            RMSTxnReport rtr = new RMSTxnReport();
                            rtr.setTxnID(reportArr.getJSONObject(i).getString("NSTxnID"));
                            rtr.setProductBiller(reportArr.getJSONObject(i).getString("ProdName"));
                            rtr.setAccPhone(reportArr.getJSONObject(i).getString("PhoneNo"));
                            rtr.setAmountDeno(reportArr.getJSONObject(i).getString("DenoAmt"));
                            rtr.setAmount(reportArr.getJSONObject(i).getString("Amt"));
                            rtr.setCommission(reportArr.getJSONObject(i).getString("Commission"));
                            rtr.setGst(reportArr.getJSONObject(i).getString("GSTCharge"));
                            rtr.setServiceCharge(reportArr.getJSONObject(i).getString("SvcCharge"));
                            rtr.setDateCreated(reportArr.getJSONObject(i).getString("DateCreated"));
                            rtr.setDateClosed(reportArr.getJSONObject(i).getString("DateClosed"));
                            rtr.setOriginator(reportArr.getJSONObject(i).getString("Originator"));
                            rtr.setTxnStatus(reportArr.getJSONObject(i).getString("Status"));
                            rtr.setProductCurrency(reportArr.getJSONObject(i).getString("ProdCurrency"));
                            rmsReportList.add(rtr);
                        }

                        // Shows the full list and installs the click handler. Whatever is chosen
                        // in the status spinner is not applied again to the newly loaded data.
                        populateRMSReport(rmsReportList);
                    }else if(reportType.equals(StaticValue.REPORT_ID_DAILY_SPINPOOL_SUMMARY)){
                        dailySpinpoolSummary = new ArrayList<>();
                        for(int i = 0; i < reportArr.length(); i++){
                            AddOnReportClass aorc = new AddOnReportClass();
                            aorc.setDate(reportArr.getJSONObject(i).getString("DateCreated"));
                            aorc.setStatName(reportArr.getJSONObject(i).getString("StatName"));
                            aorc.setCount(reportArr.getJSONObject(i).getString("Cnt"));
                            aorc.setAmt(reportArr.getJSONObject(i).getString("Amt"));
                            dailySpinpoolSummary.add(aorc);
                        }

                        ListView listView = (ListView) findViewById(R.id.list_report);
                        listView.setAdapter(new SpinpoolSummaryAdapter(this, dailySpinpoolSummary));
                    }else if(reportType.equals(StaticValue.REPORT_ID_DAILY_SPINPOOL_DETAIL)){
                        dailySpinpoolDetail = new ArrayList<>();
                        for(int i = 0; i < reportArr.length(); i ++){
                            AddOnReportClass aorc = new AddOnReportClass();
                            aorc.setDate(reportArr.getJSONObject(i).getString("DateCreated"));
                            aorc.setNstTxnId(reportArr.getJSONObject(i).getString("NSTxnID"));
                            aorc.setBankCode(reportArr.getJSONObject(i).getString("BankCode"));
                            aorc.setBankAccNo(reportArr.getJSONObject(i).getString("BankAcctNo"));
                            aorc.setTxnInfo(reportArr.getJSONObject(i).getString("TxnInfo"));
                            aorc.setStatName(reportArr.getJSONObject(i).getString("StatName"));
                            aorc.setNotes(reportArr.getJSONObject(i).getString("Notes"));
                            aorc.setUpdateNotes(reportArr.getJSONObject(i).getString("UpdateNotes"));
                            aorc.setAmt(reportArr.getJSONObject(i).getString("Amt"));
                            aorc.setOutletName(reportArr.getJSONObject(i).getString("OutletName"));
                            aorc.setTxnTypeName(reportArr.getJSONObject(i).getString("TxnTypeName"));
                            dailySpinpoolDetail.add(aorc);
                        }

                        // populateSpinpoolDetail also wires row clicks to open
                        // SpinpoolReportDetail.
                        populateSpinpoolDetail(dailySpinpoolDetail);
                    }else if(reportType.equals(StaticValue.REPORT_ID_COMMISSION_REPORT)){
                        commissionReportList = new ArrayList<>();
                        for(int i = 0; i < reportArr.length(); i ++){
                            AddOnReportClass aorc = new AddOnReportClass();
                            aorc.setDate(reportArr.getJSONObject(i).getString("RepDate"));
                            aorc.setTxnTypeName(reportArr.getJSONObject(i).getString("ProductName"));
                            aorc.setCount(reportArr.getJSONObject(i).getString("Qty"));
                            aorc.setTotalSalesAmt(reportArr.getJSONObject(i).getString("Sales"));
                            aorc.setAmt(reportArr.getJSONObject(i).getString("Amt"));
                            aorc.setPayType(reportArr.getJSONObject(i).getString("PayType"));
                            aorc.setCommRate(reportArr.getJSONObject(i).getString("Rate"));
                            aorc.setComm(reportArr.getJSONObject(i).getString("Comm"));
                            aorc.setProdCurrencyCode(reportArr.getJSONObject(i).getString("ProdCurrencyCode"));
                            commissionReportList.add(aorc);
                        }

                        ListView listView = (ListView) findViewById(R.id.list_report);
                        listView.setAdapter(new CommissionReportAdapter(this, commissionReportList));
                    }
                }else{
                    String head_error = getResources().getString(R.string.title_no_report);
                    String error      = getResources().getString(R.string.no_report);
                    onError(head_error, error);
                }
            }else{
                // Logout.checkSession decides from the error text whether the session has expired.
                boolean checkSessionExp = Logout.checkSession(errorMsg);
                if(checkSessionExp){
                    // The prompt layout is inflated with no parent because the AlertDialog
                    // supplies its own container.
                    View promptView = LayoutInflater.from(ListSalesReport.this).inflate(R.layout.activity_prompt, null);
                    TextView tv_title = (TextView) promptView.findViewById(R.id.title);
                    tv_title.setText(getResources().getString(R.string.title_session_exp));
                    TextView tv_promptMsg = (TextView) promptView.findViewById(R.id.promptMsg);
                    tv_promptMsg.setText(getResources().getString(R.string.session_exp));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListSalesReport.this);

                    alertDialogBuilder.setView(promptView);
                    // Not cancelable, so the only way out is OK. OK runs doLogout, and a
                    // successful logout leads to logoutSuccess and the Login screen.
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    doLogout();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else{
                    // Any other error text from the server is shown word for word under the "get
                    // report failed" title.
                    String head_error = getResources().getString(R.string.get_report_failed);
                    String error      = errorMsg;
                    onError(head_error, error);
                }
            }
        } catch (JSONException e) {
            // A malformed response is only logged; the loading dialog has already been dismissed
            // above.
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG", "VOLLEY ERROR");
        // Volley leaves networkResponse null when no HTTP response came back (for example on a
        // timeout or with no connection), so only the exception message is shown in that case.
        if(loading != null) loading.dismiss();

        NetworkResponse response = error.networkResponse;
        Log.v("TAG", "network response: " + response);
        if(error.networkResponse == null){
            String head_error = getResources().getString(R.string.get_report_failed);
            String error_msg = error.getMessage();
            onError(head_error, error_msg);
        }else{
            String head_error = getResources().getString(R.string.get_report_failed);
            // With an HTTP response the status code comes first, for example "Status Code: 500: "
            // followed by Volley's message.
            String error_msg = "Status Code: " + response.statusCode + ": " + error.getMessage();
            onError(head_error, error_msg);
        }
    }

    /**
     * Report errors pass true as the last prompt argument, where logout errors in dialogMessage
     * pass false.
     */
    private void onError(String error_head, String error){
        AlertError alertError = new AlertError();
        alertError.prompt(this, error_head, error, true);
    }

    private void setupStatusDropdown() {
        statusDropdown = (Spinner) findViewById(R.id.statusDropdown);

        // Spinner positions must follow the order of StaticValue.REPORT_STATUS, because the
        // handler below maps 0 to all rows, 1 to pending, 2 to success and 3 to failed; any higher
        // position does nothing.
        String[] REPORT_STATUS = StaticValue.REPORT_STATUS;
        ArrayAdapter<String> myAdap = new ArrayAdapter<String>(ListSalesReport.this,
                android.R.layout.simple_spinner_dropdown_item, REPORT_STATUS);
        //set the spinners adapter to the previously created one.
        statusDropdown.setAdapter(myAdap);
        statusDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                statusSelected = position;

                // Position 0 shows the full list again instead of filtering, so returning to "all"
                // restores every row.
                if (position == 0)
                    populateRMSReport(rmsReportList);
                else if (position == 1)
                    filterData(StaticValue.STATUS_PENDING);
                else if (position == 2)
                    filterData(StaticValue.STATUS_SUCCESS);
                else if (position == 3)
                    filterData(StaticValue.STATUS_FAILED);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                statusSelected = 0;
            }
        });
    }

    /**
     * Groups product rows by their DateCreated value, keeping dates in the order they first
     * appear, and builds a plain-text receipt in receiptValue. For rows dated A, B, A, the dates
     * list is [A, B], and A's group holds rows one and three.
     */
    private void formatReportReceipt(){
        try {
            List<String> dates = new ArrayList<>();
            for(int i = 0; i < dailyProdReportList.size(); i++){
                String date = dailyProdReportList.get(i).getDate();
                if(!dates.contains(date)) dates.add(date);
            }

            JSONArray reportReceipt = new JSONArray();
            for(int i = 0; i < dates.size(); i++){
                JSONObject data = new JSONObject();
                data.put("Date", dates.get(i));

                JSONArray report = new JSONArray();
                for(int x = 0; x < dailyProdReportList.size(); x++){
                    if(dates.get(i).equals(dailyProdReportList.get(x).getDate())){
                        // The DailyReportClass objects themselves are put into the JSONArray, not
                        // JSON copies, which is why the loop below can cast reportObj.get(j) back
                        // to DailyReportClass.
                        report.put(dailyProdReportList.get(x));
                    }
                }

                data.put("Report", report);
                reportReceipt.put(data);
            }

            //GET DATE AND TIME
            DateTime date = new DateTime();
            // Print date and time come from the device clock when the receipt is built, which is
            // when the data loads, not when the user taps print.
            String receiptDate = date.getDateTime("yyyy-MM-dd");
            String receiptTime = date.getDateTime("HH:mm:ss");

            //BUILD RECEIPT TEXT
            receiptValue = getResources().getString(R.string.title_report_receipt);
            // "Report From" and "Thru" are the first and last dates in the order they first
            // appear, not sorted. The list is non-empty because this method only runs after a
            // non-empty response.
            receiptValue += "\n\nMID        : " + MID + "\nPrint Date : " + receiptDate
                    + "\nPrint Time : " + receiptTime + "\nReport From: " + dates.get(0)
                    + "\nThru       : " + dates.get(dates.size() - 1);

            String finalValue = "";
            for(int i = 0; i < reportReceipt.length(); i ++){
                JSONObject formatReport = reportReceipt.getJSONObject(i);
                finalValue += "\n\n-------------------------\nSALES SUMMARY REPORT\n-------------------------"
                        + "\nDate Time: " + formatReport.getString("Date");

                // Totals are reset for each date group, so each section covers only its own day.
                double totalAmountSales = 0;
                int count = 0;
                String prodName = "";
                PriceFormat pf = new PriceFormat();

                JSONArray reportObj = formatReport.getJSONArray("Report");
                for(int j = 0; j < reportObj.length(); j ++){
                    DailyReportClass drc = (DailyReportClass) reportObj.get(j);
                    // Cnt must parse as an int and Sales as a double. Other text throws
                    // NumberFormatException, which the JSONException catch below does not handle.
                    // For example, Sales "10.50" and "4.50" with Cnt "2" and "1" give Count 3 and
                    // a sales total of 15.0 before formatting.
                    totalAmountSales += Double.parseDouble(drc.getTotalAmountSales());
                    count += Integer.parseInt(drc.getTotalSales());
                    // Each product adds one line with its name and its own sale count in brackets.
                    prodName += "\n" + drc.getProdName() + " (" + drc.getTotalSales() + ")";
                }

                // The currency label on the receipt is the fixed text "RM", whereas the list
                // adapters take the label from GlobalValue.
                finalValue += "\nCount    : " + count + "\nSales    : RM " + pf.priceTwoDecimalPlaces(String.valueOf(totalAmountSales)) + prodName;
            }

            finalValue += "\n\n*** END OF REPORT ***";
            // The report sections are appended after the header, and the end marker follows the
            // last date group.
            receiptValue += finalValue;
            Log.v("TAG", receiptValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * true restores the report list and footer; false hides them and shows printer setup. Each
     * time false is passed, the container gets a new FragmentConfigure through replace.
     */
    private void showFragment(boolean show){
        if(show){
            content_fragment    .setVisibility(View.GONE);
            content_main        .setVisibility(View.VISIBLE);
            layoutFooter        .setVisibility(View.VISIBLE);
        }else{
            content_fragment    .setVisibility(View.VISIBLE);
            content_main        .setVisibility(View.GONE);
            layoutFooter        .setVisibility(View.GONE);

            //OPEN DEFAULT FRAGMENT
            FragmentConfigure fm    = new FragmentConfigure();

            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction lastTrans = fManager.beginTransaction();
            lastTrans.replace(R.id.content_fragment, fm);
            // commit schedules the transaction on the main thread instead of running it at once.
            lastTrans.commit();
        }
    }

    private void filterData(String status){
        // Builds a new list so that rmsReportList keeps every row for later filter changes.
        List<RMSTxnReport> rmsList = new ArrayList<>();

        for(int i = 0; i < rmsReportList.size(); i++){
            // The match uses case-sensitive equals, while the row colouring in RMSTxnDetailAdapter
            // ignores case.
            if(rmsReportList.get(i).getTxnStatus().equals(status)) rmsList.add(rmsReportList.get(i));
        }

        populateRMSReport(rmsList);
    }

    @Override
    public void isStopIdle(boolean isStopIdle) {
    }

    // With no printer connected, the printer setup opens in place of the report.
    public void printReport(View view) {
        // receiptValue is only filled once product report data has loaded; print reports failure
        // through its boolean result.
        if (!BluetoothPrinter.print(receiptValue)) {
            showFragment(false);
        }
    }

    /**
     * Installs a new adapter and a new click listener on each call, so a click's position always
     * indexes into the same list that is on screen, whether full or filtered.
     */
    private void populateRMSReport(List<RMSTxnReport> list){
        ListView listView = (ListView) findViewById(R.id.list_report);
        listView.setAdapter(new RMSTxnDetailAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    JSONObject object = new JSONObject();
                    // The detail screen gets a JSON string. The "Amt" key carries the denomination
                    // amount, matching what the list row shows, and currency and the plain Amt
                    // field are not passed on.
                    object.put("NSTxnID", list.get(i).getTxnID());
                    object.put("ProdName", list.get(i).getProductBiller());
                    object.put("PhoneNo", list.get(i).getAccPhone());
                    object.put("Amt", list.get(i).getAmountDeno());
                    object.put("Commission", list.get(i).getCommission());
                    object.put("GSTCharge", list.get(i).getGst());
                    object.put("SvcCharge", list.get(i).getServiceCharge());
                    object.put("DateCreated", list.get(i).getDateCreated());
                    object.put("DateClosed", list.get(i).getDateClosed());
                    object.put("Originator", list.get(i).getOriginator());
                    object.put("Status", list.get(i).getTxnStatus());

                    Intent intent = new Intent(ListSalesReport.this, RMSTxnDetail.class);
                    intent.putExtra(StaticValue.REPORT_DETAIL, object.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like populateRMSReport, but for spinpool detail rows, and opens SpinpoolReportDetail.
     */
    private void populateSpinpoolDetail(List<AddOnReportClass> list){
        ListView listView = (ListView) findViewById(R.id.list_report);
        listView.setAdapter(new SpinpoolDetailAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("NSTxnID", list.get(i).getNstTxnId());
                    object.put("BankCode", list.get(i).getBankCode());
                    object.put("BankAcctNo", list.get(i).getBankAccNo());
                    object.put("Amt", list.get(i).getAmt());
                    object.put("TxnInfo", list.get(i).getTxnInfo());
                    object.put("Notes", list.get(i).getNotes());
                    object.put("UpdateNotes", list.get(i).getUpdateNotes());
                    // The row's date field fills "DateCreated", because parsing stored the
                    // server's DateCreated there.
                    object.put("DateCreated", list.get(i).getDate());
                    object.put("OutletName", list.get(i).getOutletName());
                    object.put("TxnTypeName", list.get(i).getTxnTypeName());
                    object.put("StatName", list.get(i).getStatName());

                    Intent intent = new Intent(ListSalesReport.this, SpinpoolReportDetail.class);
                    intent.putExtra(StaticValue.REPORT_DETAIL, object.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * RMS Transaction Report Adapter (start)
     */
    public class RMSTxnDetailAdapter extends ArrayAdapter<RMSTxnReport> {
        /**
         * Passes 0 as the layout resource to ArrayAdapter because getView inflates its own row
         * layout; getItem reads from the list given here.
         */
        public RMSTxnDetailAdapter(Context context, List<RMSTxnReport> rows) {
            super(context, 0, rows);
        }

        /**
         * Reuses a recycled row view when there is one and inflates a new one only when
         * convertView is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            RMSTxnReport data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rms_txn_detail_report_adapter, parent, false);
            }
            // Lookup view for data population
            TextView tv_status = (TextView) convertView.findViewById(R.id.status);
            TextView tv_originator = (TextView) convertView.findViewById(R.id.originator);
            TextView tv_txnId = (TextView) convertView.findViewById(R.id.txn_id);
            TextView tv_prodName = (TextView) convertView.findViewById(R.id.prod_name);
            TextView tv_prodAmount = (TextView) convertView.findViewById(R.id.prod_amount);
            TextView tv_txnDate = (TextView) convertView.findViewById(R.id.txn_date);

            //SET STATUS COLOR
            if(data.getTxnStatus().equalsIgnoreCase(StaticValue.STATUS_PENDING))
                tv_status.setTextColor(getResources().getColor(R.color.orange));
            else if(data.getTxnStatus().equalsIgnoreCase(StaticValue.STATUS_SUCCESS))
                tv_status.setTextColor(getResources().getColor(R.color.green));
            else if(data.getTxnStatus().equalsIgnoreCase(StaticValue.STATUS_FAILED))
                tv_status.setTextColor(getResources().getColor(R.color.red));

            GlobalValue gv = GlobalValue.getInstance();
            String currency = gv.getCurrencyType();
            //SET VALUE
            tv_status.setText(data.getTxnStatus());
            tv_originator.setText(data.getOriginator());
            PriceFormat priceFormatter = new PriceFormat();
            tv_txnId.setText(data.getTxnID());
            tv_prodName.setText(data.getProductBiller());
            // The amount is shown as the row's own currency followed by the formatted
            // denomination, all in brackets, for example "(" + "RM" + priceTwoDecimalPlaces("10")
            // + ")".
            tv_prodAmount.setText("(" + data.getProductCurrency() + priceFormatter.priceTwoDecimalPlaces(data.getAmountDeno()) + ")");
            tv_txnDate.setText(data.getDateCreated());

            // Return the completed view to render on screen
            return convertView;
        }
    }
    /**
     * RMS Transaction Report Adapter (end)
     */

    /**
     * List Sales Adapter (start)
     */
    public class ReportDailyAdapter extends ArrayAdapter<DailyReportClass> {
        /**
         * Rows for the daily settlement and daily sales reports; each row is one day's totals.
         */
        public ReportDailyAdapter(Context context, List<DailyReportClass> rows) {
            super(context, 0, rows);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DailyReportClass data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.daily_sales_report_adapter, parent, false);
            }
            // Lookup view for data population
            PriceFormat pf = new PriceFormat();
            // Three sections of the shared daily_sales_report_adapter layout are hidden on every
            // call, so recycled rows look the same as new ones.
            convertView.findViewById(R.id.linearLayout6).setVisibility(View.GONE);
            convertView.findViewById(R.id.linearLayout9).setVisibility(View.GONE);
            convertView.findViewById(R.id.linearLayout8).setVisibility(View.GONE);
            TextView adapter_date = (TextView) convertView.findViewById(R.id.date);
            TextView adapter_originator = (TextView) convertView.findViewById(R.id.originator);
            TextView adapter_totalSales = (TextView) convertView.findViewById(R.id.totalSales);
            TextView adapter_amountSales = (TextView) convertView.findViewById(R.id.totalAmountSales);
            TextView adapter_amountCommisions = (TextView) convertView.findViewById(R.id.totalAmountCommisions);
            TextView currency = (TextView) convertView.findViewById(R.id.currency);
            TextView currency2 = (TextView) convertView.findViewById(R.id.currency2);

            //GET CURRENCY
            GlobalValue gv = GlobalValue.getInstance();
            String currencyType = gv.getCurrencyType();
            //SET VALUE
            adapter_date.setText(data.getDate());
            adapter_originator.setText(data.getOriginator());
            // The count is shown as the raw Cnt text followed by " Sale(s)".
            adapter_totalSales.setText(data.getTotalSales() + " Sale(s)");
            adapter_amountSales.setText("" + pf.priceTwoDecimalPlaces(data.getTotalAmountSales()));
            adapter_amountCommisions.setText("" + pf.priceTwoDecimalPlaces(data.getTotalAmountCommission()));
            // Both currency labels use the app-wide currency from the GlobalValue singleton, not a
            // value from the row.
            currency.setText("(" + currencyType + ")");
            currency2.setText("(" + currencyType + ")");

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Rows for the product settlement and product sales reports, with product name and charge pool
     * added to the daily totals.
     */
    public class ReportProdAdapter extends ArrayAdapter<DailyReportClass> {
        public ReportProdAdapter(Context context, List<DailyReportClass> rows) {
            super(context, 0, rows);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DailyReportClass data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.prod_sales_report_adapter, parent, false);
            }
            // Lookup view for data population
            PriceFormat pf = new PriceFormat();
            // Only linearLayout9 is hidden in the product layout; the charge-pool amount stays
            // visible.
            convertView.findViewById(R.id.linearLayout9).setVisibility(View.GONE);
            TextView adapter_date = (TextView) convertView.findViewById(R.id.date);
            TextView adapter_prodName = (TextView) convertView.findViewById(R.id.prodName);
            TextView adapter_originator = (TextView) convertView.findViewById(R.id.originator);
            TextView adapter_totalSales = (TextView) convertView.findViewById(R.id.totalSales);
            TextView adapter_amountSales = (TextView) convertView.findViewById(R.id.totalAmountSales);
            TextView adapter_amountCommisions = (TextView) convertView.findViewById(R.id.totalAmountCommisions);
            TextView productCurrency = (TextView) convertView.findViewById(R.id.productCurrency);
            TextView currency = (TextView) convertView.findViewById(R.id.currency);
            TextView chargePool = (TextView) convertView.findViewById(R.id.totalAmountChargePool);
            // The field named currency2 is bound to the view id currency1 in this layout.
            TextView currency2 = (TextView) convertView.findViewById(R.id.currency1);

            //GET CURRENCY
            GlobalValue gv = GlobalValue.getInstance();
            String currencyType = gv.getCurrencyType();
            //SET VALUE
            adapter_date.setText(data.getDate());
            adapter_prodName.setText(data.getProdName());
            adapter_originator.setText(data.getOriginator());
            adapter_totalSales.setText(data.getTotalSales());
            adapter_amountSales.setText(pf.priceTwoDecimalPlaces(data.getTotalAmountSales()));
            adapter_amountCommisions.setText(pf.priceTwoDecimalPlaces(data.getTotalAmountCommission()));
            productCurrency.setText("(" + currencyType + ")");
            currency.setText("(" + currencyType + ")");
            chargePool.setText(pf.priceTwoDecimalPlaces(data.getTotalAmountChargePool()));
            currency2.setText("(" + currencyType + ")");

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Commission rows reuse the daily_sales_report_adapter layout but hide linearLayout5 instead
     * of the sections the daily adapter hides.
     */
    public class CommissionReportAdapter extends ArrayAdapter<AddOnReportClass> {
        public CommissionReportAdapter(Context context, List<AddOnReportClass> rows) {
            super(context, 0, rows);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            AddOnReportClass data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.daily_sales_report_adapter, parent, false);
            }
            // Lookup view for data population
            PriceFormat pf = new PriceFormat();
            convertView.findViewById(R.id.linearLayout5).setVisibility(View.GONE);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView prodName = (TextView) convertView.findViewById(R.id.prodName);
            TextView prodAmount = (TextView) convertView.findViewById(R.id.prod_amount);
            TextView totalSales = (TextView) convertView.findViewById(R.id.totalSales);
            TextView totalAmountSales = (TextView) convertView.findViewById(R.id.totalAmountSales);
            TextView totalAmountComms = (TextView) convertView.findViewById(R.id.totalAmountCommisions);
            TextView commRate = (TextView) convertView.findViewById(R.id.commission_rate);
            TextView currency = (TextView) convertView.findViewById(R.id.currency);
            TextView currency2 = (TextView) convertView.findViewById(R.id.currency2);
            TextView currency3 = (TextView) convertView.findViewById(R.id.currency3);

            //GET CURRENCY
            GlobalValue gv = GlobalValue.getInstance();
            String currencyType = gv.getCurrencyType();
            //SET VALUE
            date.setText(data.getDate());
            prodName.setText(data.getTxnTypeName());
            // The amount, total sales and commission go through the two-decimal formatter; the
            // commission rate is shown as raw text.
            prodAmount.setText(pf.priceTwoDecimalPlaces(data.getAmt()));
            totalSales.setText(data.getCount() + " Sale(s)");
            totalAmountSales.setText(pf.priceTwoDecimalPlaces(data.getTotalSalesAmt()));
            totalAmountComms.setText(pf.priceTwoDecimalPlaces(data.getComm()));
            commRate.setText(data.getCommRate());
            // The first and third currency labels use the row's ProdCurrencyCode, and the middle
            // one uses the app-wide currency.
            currency.setText("(" + data.getProdCurrencyCode() + ")");
            currency2.setText("(" + currencyType + ")");
            currency3.setText("(" + data.getProdCurrencyCode() + ")");

            // Return the completed view to render on screen
            return convertView;
        }
    }
    /**
     * List Sales Adapter (end)
     */

    /**
     * Daily Spinpool Summary Adapter (start)
     */
    public class SpinpoolSummaryAdapter extends ArrayAdapter<AddOnReportClass> {
        /**
         * Rows for the daily spinpool summary: one status total per date.
         */
        public SpinpoolSummaryAdapter(Context context, List<AddOnReportClass> rows) {
            super(context, 0, rows);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            AddOnReportClass data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.daily_spinpool_summary_adapter, parent, false);
            }
            // Lookup view for data population
            PriceFormat pf = new PriceFormat();
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView totalAdd = (TextView) convertView.findViewById(R.id.totalAdd);
            TextView status = (TextView) convertView.findViewById(R.id.status);
            TextView totalAmount = (TextView) convertView.findViewById(R.id.totalAmount);
            TextView currency = (TextView) convertView.findViewById(R.id.currency);

            //GET CURRENCY
            GlobalValue gv = GlobalValue.getInstance();
            String currencyType = gv.getCurrencyType();
            //SET VALUE
            date.setText(data.getDate());
            // The count is shown as raw text; only the amount is formatted to two decimal places.
            totalAdd.setText(data.getCount());
            status.setText(data.getStatName());
            currency.setText("(" + currencyType + ")");
            totalAmount.setText(pf.priceTwoDecimalPlaces(data.getAmt()));

            // Return the completed view to render on screen
            return convertView;
        }
    }
    /**
     * Daily Spinpool Summary Adapter (end)
     */

    /**
     * Daily Spinpool Detail Adapter (start)
     */
    public class SpinpoolDetailAdapter extends ArrayAdapter<AddOnReportClass> {
        /**
         * Rows for the daily spinpool detail report; clicks are handled in populateSpinpoolDetail.
         */
        public SpinpoolDetailAdapter(Context context, List<AddOnReportClass> rows) {
            super(context, 0, rows);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            AddOnReportClass data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.daily_spinpool_detail_adapter, parent, false);
            }
            // Lookup view for data population
            PriceFormat pf = new PriceFormat();
            TextView txnType = (TextView) convertView.findViewById(R.id.txnType);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView txnId = (TextView) convertView.findViewById(R.id.txn_id);
            TextView status = (TextView) convertView.findViewById(R.id.status);
            TextView amount = (TextView) convertView.findViewById(R.id.amt);
            TextView currency = (TextView) convertView.findViewById(R.id.currency2);

            //GET CURRENCY
            GlobalValue gv = GlobalValue.getInstance();
            String currencyType = gv.getCurrencyType();

            //SET STATUS COLOR
            if(data.getStatName().equalsIgnoreCase(StaticValue.STATUS_SPINPOOL_PENDING))
                status.setTextColor(getResources().getColor(R.color.orange));
            else if(data.getStatName().equalsIgnoreCase(StaticValue.STATUS_SPINPOOL_SUCCESS))
                status.setTextColor(getResources().getColor(R.color.green));
            else if(data.getStatName().equalsIgnoreCase(StaticValue.STATUS_SPINPOOL_FAILED) || data.getStatName().equalsIgnoreCase(StaticValue.STATUS_SPINPOOL_ROLLBACKED))
                status.setTextColor(getResources().getColor(R.color.red));

            //SET VALUE
            txnType.setText(data.getTxnTypeName());
            date.setText(data.getDate());
            txnId.setText(data.getNstTxnId());
            status.setText(data.getStatName());
            currency.setText("(" + currencyType + ")");
            // The currency label comes from GlobalValue, and the amount is formatted to two
            // decimal places.
            amount.setText(pf.priceTwoDecimalPlaces(data.getAmt()));

            // Return the completed view to render on screen
            return convertView;
        }
    }
    /**
     * Daily Spinpool Detail Adapter (end)
     */
}
