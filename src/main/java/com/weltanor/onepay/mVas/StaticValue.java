/*
 * Shared string constants: product category codes and display names, JSON request and response
 * keys, report identifiers, sale and spin-pool status texts with numeric status codes, and action
 * and delivery type codes. Every field is public static but not final, so assigning one changes
 * the value every reader sees for the rest of the process.
 */
package com.weltanor.onepay.mVas;

public class StaticValue {
    // Product category codes and names
    public static String INT                    = "INT";
    public static String ICVR                   = "ICVR";
    public static String IBIL                   = "IBIL";
    public static String PRE                    = "PRE";
    public static String ENT                    = "ENT";
    public static String BIL                    = "BIL";
    public static String PREPAID                = "PREPAID";
    public static String ENTERTAINMENT          = "ENTERTAINMENT";
    /**
     * The value contains a space, so it differs from the field name spelled out.
     */
    public static String BILLPAYMENT            = "BILL PAYMENT";
    /**
     * The value joins two words with a slash.
     */
    public static String CREDITVOUCHER          = "CREDIT/VOUCHER";
    public static String WALLETRELOAD           = "WALLET RELOAD";

    public static String ISD                      = "ISD";
    /**
     * The value is the combined text IDD/STD, not IDD alone.
     */
    public static String IDD                      = "IDD/STD";

    public static String IPRE                    = "IPRE";
    public static String IENT                    = "IENT";
    public static String IISD                    = "IISD";
    public static String IEWA                    = "IEWA";

    public static String INTERNATIONAL          = "INTERNATIONAL PRODUCT/SERVICES";
    /**
     * Labels for a status filter, and their order does not follow the numeric codes below. Index 0
     * All matches code 0, but index 1 Pending matches 102 and index 2 Success matches 101, so a
     * code cannot be derived from the index.
     */
    public static String[] REPORT_STATUS  =
    {
        "All", "Pending", "Success", "Failed"
    };

    // Request and response keys
    public static String ALL_PRODUCT_LIST       = "AllProductList";
    public static String PRODUCT_LIST           = "ProductList";
    public static String CAT_TYPE               = "CatType";
    public static String CAT_NAME               = "CatName";
    public static String IMG_ID                 = "ImgID";
    public static String PRODUCT_DETAIL         = "ProductDetail";
    public static String PRODUCT_DESC           = "ProdDesc";
    public static String TXN_AMT                = "TxnAmt";
    public static String PHONE_ACC_TXN          = "PhoneAccTxn";
    public static String MERCHANT_CHARGE        = "MerchantCharge";
    public static String PRODUCT_CURRENCY       = "ProductCurrency";
    public static String PROD_DESC_LONG         = "ProdDescLong";
    public static String CSF_AMT                = "CSFAmt";
    public static String REPORT_DETAIL          = "ReportDetail";
    public static String START_DATE             = "StartDate";
    public static String END_DATE               = "EndDate";
    public static String REPORT_ID              = "ReportID";
    /**
     * Begins with a lowercase letter, unlike the other keys; JSON key lookups are case-sensitive.
     */
    public static String TOTAL_AMT              = "totalAmt";
    /**
     * Status texts, not keys; each pairs with the code field below that shares its suffix.
     */
    public static String STATUS_FAILED          = "Sale Rejected";
    public static String STATUS_PENDING         = "Sale Pending";
    public static String STATUS_SUCCESS         = "Sale Closed";

    public static String STATUS_SUCCESS_CODE         = "101";
    public static String STATUS_PENDING_CODE         = "102";
    public static String STATUS_FAILED_CODE          = "103";
    /**
     * Zero stands for all statuses, matching the All filter label.
     */
    public static String STATUS_ALL_CODE          = "0";

    public static String PROD_VERSION           = "Production Version";
    public static String UAT_VERSION            = "UAT Version";

    public static String REPORT_ID_SALES_REPORT            = "DAILY SALES SUMMARY";
    public static String REPORT_ID_PROD_SALES_REPORT       = "DAILY PROD SALE SUMMARY";
    public static String REPORT_ID_COMMISSION_REPORT       = "COMMISSION REPORT";

    /**
     * The value omits SPINPOOL, unlike its detail counterpart, so only the exact text DAILY
     * SUMMARY matches.
     */
    public static String REPORT_ID_DAILY_SPINPOOL_SUMMARY       = "DAILY SUMMARY";
    public static String REPORT_ID_DAILY_SPINPOOL_DETAIL       = "DAILY SPINPOOL DETAIL";

    public static String REPORT_ID_DETAIL_TXN_REPORT       = "RMS TXN DETAIL";
    public static String REPORT_ID_RMS_SETTLEMENT_REPORT            = "RMS TXN DETAIL SETTLEMENT";
    public static String REPORT_ID_DAILY_SETTLEMENT_REPORT            = "DAILY SALE SETTLEMENT";
    public static String REPORT_ID_PROD_SETTLEMENT_REPORT            = "DAILY PROD SALE SETTLEMENT";

    public static String CATEGORY_TYPE    = "CategoryType";

    public static String IS_DOMESTIC_PROD    = "IsDomesticProd";

    /**
     * ACT_TYPE holds the key text; the four fields after it are candidate values, kept as strings.
     */
    public static String ACT_TYPE       = "ACT_TYPE";
    public static String ACT_TYPE_0     = "0";
    public static String ACT_TYPE_2     = "2";
    public static String ACT_TYPE_8     = "8";
    public static String ACT_TYPE_A     = "A";

    /**
     * Declared out of numeric order: AUTO is 1, PRINT_PIN 2, SMS 3, PIN_SMS 4.
     */
    public static String SMS = "3";
    public static String AUTO = "1";
    public static String PIN_SMS = "4";
    public static String PRINT_PIN = "2";

    /**
     * Spin-pool status texts differ from the sale status texts above; Pending also appears in
     * REPORT_STATUS.
     */
    public static String STATUS_SPINPOOL_SUCCESS         = "Committed";
    public static String STATUS_SPINPOOL_PENDING         = "Pending";
    public static String STATUS_SPINPOOL_FAILED          = "Rejected";
    public static String STATUS_SPINPOOL_ROLLBACKED          = "Rollbacked";

}
