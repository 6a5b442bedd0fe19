/*
 * Builds the JSON request bodies for the web service and holds the field names, operation names
 * and code values they use. Each builder creates a new JSONObject and writes OpName through the
 * private key_opName. It adds session, token and operation fields, and most builders also stamp
 * the current date and time through DateTime. Every builder catches JSONException and returns
 * null, so callers receive either a complete object or null. DoSaleCommit reads values out of its
 * own request object with the same key_ constants, so renaming a key here changes both sides.
 * Three helpers at the end build random reference IDs, timestamped terminal transaction IDs, and
 * characters from hex text.
 */
package com.weltanor.onepay.mVas;

import com.weltanor.onepay.Utils.DateTime;
import com.weltanor.onepay.Utils.RandomString;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    public static String SmartHREBP_PRODUCT_SUBCODE = "7777013189";

    public static final int CardPAN= 0x5A;//90
    public static final int CardHolderName= 0x5F20;//24352
    public static final int ADFName= 0x4F;//79
    public static final int AuthCryptogram= 0x89;//137
    public static final int QRTypeC= 0x85;//133

    //QR Code
    public static final String QRTypeValue= "CPV01";
    public static final String ADFNameValue= "M1EMONEI";

    //CardOffLine
    public static final String cardOffline= "P";
    public static final String cardOnline= "N";
    public static final String cardPINEntered= "1";
    public static final String noCardPIN= "0";

    /**
     * Sent as UserID, but only by getSettlement.
     */
    public static String default_user_id = "Originator";
    /**
     * login and logout always send this channel, while the other builders take their channel as an
     * argument.
     */
    public static String default_wscChannel = "MAP";
    public static String default_deviceKey_uat = "YOUR_DEVICE_KEY";
    public static String default_sAuthKey = "YOUR_AUTH_KEY";

    /**
     * Private, so OpName can only be set by the builders in this class, each of which pairs it
     * with one opName_ value below.
     */
    private static String key_opName = "OpName";
    /**
     * These static key names are read each time a builder runs and are also used by callers to
     * read their own JSON, so both sides depend on the same spelling.
     */
    public static String key_authToken = "AuthToken";
    public static String key_sessionID = "SessionID";
    public static String key_MID = "MID";
    public static String key_TID = "TID";
    public static String key_TxnDate = "TxnDate";
    public static String key_TxnTime = "TxnTime";
    public static String key_wscChannel = "WSCChannel";
    public static String key_RefID = "RefID";
    public static String key_ProdCode = "ProdCode";
    public static String key_PhoneNo = "PhoneNo";
    public static String key_ProdSubCode = "ProdSubCode";
    public static String key_AcctNumber = "AcctNumber";
    public static String key_ICID = "ICID";
    public static String key_PymtType = "PymtType";
    public static String key_Amt = "Amt";
    public static String key_ActType = "ActType";
    public static String key_channel = "Channel";
    public static String key_Info = "Info";

    public static String opName_queryBal = "QueryCSBalance";
    public static String opName_logout = "WSC_Logout";
    /**
     * Shared by getReports and getSettlement; the two bodies differ only in the fields they carry.
     */
    public static String opName_report = "WSC_GetReport";
    public static String opName_login = "WSC_Login";
    public static String opName_changePswd = "WSC_UserChangePwd";

    public static String opName_checkClientAppVersion = "CheckClientAppVersion";
    public static String opName_getProdLists = "GetProdListAllEx";
    public static String opName_checkProdBarcodeQrcode = "CheckProductBarcodeOrQR";

    public static String opName_getTxnInfo = "DoGetTxnInfo";
    public static String opName_sale = "DoSale";
    public static String opName_saleCommit = "DoCommitSale";

    public static String opName_getFavPayee = "GetFavBill";
    public static String opName_addFavPayee = "AddFavBill";
    public static String opName_updateFavPayee = "UpdFavBill";
    public static String opName_deleteFavPayee = "DelFavBill";

    public static String payment_type_EM = "EM";
    public static String payment_type_CS = "CS";

    public static String payment_type_EDP = "EDP";
    public static String payment_type_mydebit= "myDebit";
    public static String payment_type_NA = "NP";

    //Report Type
    public static String report_type_daily_prod = "DAILYPRODSALESUMMARY";
    public static String report_type_daily_sales = "DAILYSALESUMMARY";
    public static String report_type_daily_prod_settlement = "DAILYPRODSALESUMMARYEX1";
    public static String report_type_daily_sales_settlement = "DAILYSALESUMMARYEX1";
    public static String report_type_daily_spinpool_detail = "DAILYADDONDETAIL";
    public static String report_type_daily_spinpool_summary = "DAILYADDONSUMMARY";
    public static String report_type_commission_report = "RMSTXNCOMMISSION";
    public static String report_type_rms_txn = "RMSTXNDETAIL";
    public static String report_type_rms_settlement = "RMSTXNDETAILEX";

    /**
     * Carries neither a session ID nor an auth token, unlike the session-based builders below.
     */
    public JSONObject checkClientAppVersion(String refID, String appID, String appVersion){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_checkClientAppVersion);
            jsonObject.put(key_RefID, refID);
            jsonObject.put("AppID", appID);
            jsonObject.put("AppVersion", appVersion);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No SessionID is written. The password is placed in the body exactly as passed in, and the
     * channel is fixed to default_wscChannel.
     */
    public JSONObject login(String userID, String password, String authToken, String deviceKey, String deviceLocation){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_login);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, default_wscChannel);
            jsonObject.put("UserName", userID);
            jsonObject.put("Password", password);
            jsonObject.put("DeviceKey", deviceKey);
            jsonObject.put("DeviceLocation", deviceLocation);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DeviceLocation is always sent as an empty string, while login takes a location argument.
     */
    public JSONObject logout(String sessionID, String authToken, String userID, String deviceKey){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_logout);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, default_wscChannel);
            jsonObject.put("UserName", userID);
            jsonObject.put("DeviceKey", deviceKey);
            jsonObject.put("DeviceLocation", "");

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes tid before mid, while queryVasAccInfo, sale and saleCommit take mid before tid, so
     * callers must match each signature. Date and time come from two separate DateTime calls with
     * the patterns shown.
     */
    public JSONObject queryBal(String sessionID, String authToken, String channel, String tid, String mid, String pin, String terminalTxnID){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_queryBal);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put("PIN", pin);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getProdListAllEx(String sessionID, String authToken, String channel, String tid, String mid, String terminalTxnID){
        try{
            DateTime dateTime = new DateTime();
            // The literal 00 in the pattern fixes the seconds, so the timestamp is truncated to
            // the minute.
            String txnDateTime = dateTime.getDate("yyyy-MM-dd HH:mm:00");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_getProdLists);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_RefID, terminalTxnID);
            // CatCode and ProdInfo are always sent empty, with no filter applied by this builder.
            jsonObject.put("CatCode", "");
            jsonObject.put("TxnDateTime", txnDateTime);
            jsonObject.put("ProdInfo", "");

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the DoGetTxnInfo operation with the same field set as sale, minus Misc1.
     */
    public JSONObject queryVasAccInfo(String sessionID, String authToken, String channel, String mid, String tid, String icid,
                                      String acctNumber, String terminalTxnID, String phoneNo, String prodCode, String prodSubCode,
                                      String amount, String actionType, String pymtType, String info){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_getTxnInfo);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_ICID, icid);
            // AcctNumber is always sent empty here, whatever the caller passes.
            jsonObject.put(key_AcctNumber, "");
            jsonObject.put(key_RefID, terminalTxnID);
            // the seventh argument is sent as the phone number
            jsonObject.put(key_PhoneNo, acctNumber);
            jsonObject.put(key_ProdCode, prodCode);
            jsonObject.put(key_ProdSubCode, prodSubCode);
            jsonObject.put(key_Amt, amount);
            jsonObject.put(key_ActType, actionType);
            jsonObject.put(key_PymtType, pymtType);
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);
            jsonObject.put(key_Info, info);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends no date or time fields; the scanned code goes under BarcodeOrQR.
     */
    public JSONObject checkProdBarcodeQrcode(String sessionID, String authToken, String channel, String tid, String mid, String prodCode,
                                             String prodSubCode, String barcodeOrQRCode, String terminalTxnID){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_checkProdBarcodeQrcode);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put(key_ProdCode, prodCode);
            jsonObject.put(key_ProdSubCode, prodSubCode);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put("BarcodeOrQR", barcodeOrQRCode);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same fields as saleCommit except that cardData goes under Misc1 and no TxnID is sent.
     */
    public JSONObject sale(String sessionID, String authToken, String channel, String mid, String tid, String icid,
                           String acctNumber, String terminalTxnID, String phoneNo, String prodCode, String prodSubCode,
                           String amount, String actionType, String pymtType, String info, String cardData){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_sale);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_ICID, icid);
            jsonObject.put(key_AcctNumber, acctNumber);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put(key_PhoneNo, phoneNo);
            jsonObject.put(key_ProdCode, prodCode);
            jsonObject.put(key_ProdSubCode, prodSubCode);
            jsonObject.put(key_Amt, amount);
            jsonObject.put(key_ActType, actionType);
            jsonObject.put(key_PymtType, pymtType);
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);
            // Misc1 is the only key in this class that carries card data.
            jsonObject.put("Misc1", cardData);
            jsonObject.put(key_Info, info);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DoSaleCommit calls this with values read from its reqParams in exactly this parameter order.
     * The body matches sale's, except that the TxnID argument is added and no Misc1 is written.
     */
    public JSONObject saleCommit(String sessionID, String authToken, String channel, String mid, String tid, String icid,
                                 String acctNumber, String terminalTxnID, String phoneNo, String prodCode, String prodSubCode,
                                 String amount, String actionType, String pymtType, String info, String txnID){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_saleCommit);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_ICID, icid);
            jsonObject.put(key_AcctNumber, acctNumber);
            // DoSaleCommit hashes the same RefID value into authToken, so the token and this field
            // come from one source.
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put(key_PhoneNo, phoneNo);
            jsonObject.put(key_ProdCode, prodCode);
            jsonObject.put(key_ProdSubCode, prodSubCode);
            jsonObject.put(key_Amt, amount);
            jsonObject.put(key_ActType, actionType);
            jsonObject.put(key_PymtType, pymtType);
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);
            jsonObject.put(key_Info, info);
            jsonObject.put("TxnID", txnID);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PhoneNo, ProdCode and TxnStatus are sent empty. StartDate and EndDate are widened to whole
     * days; for example, start "D1" and end "D2" become "D1 00:00:00" and "D2 23:59:59".
     */
    public JSONObject getReports(String sessionID, String authToken, String channel, String tid, String mid,
                                 String report_type, String txnID, String startDate, String endDate, String maxLimit){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_report);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put("ReportType", report_type);
            jsonObject.put("TxnID", txnID);
            jsonObject.put(key_PhoneNo, "");
            jsonObject.put(key_ProdCode, "");
            jsonObject.put("TxnStatus", "");
            // The fixed time suffixes assume startDate and endDate contain only a date part, with
            // no time.
            jsonObject.put("StartDate", startDate + " 00:00:00");
            jsonObject.put("EndDate", endDate + " 23:59:59");
            jsonObject.put("MaxRow", maxLimit);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same request as getReports, plus a UserID taken from default_user_id and a caller-supplied
     * TxnStatus instead of an empty one.
     */
    public JSONObject getSettlement(String sessionID, String authToken, String channel, String tid, String mid,
                                    String reportType, String txnID, String txnStatus, String startDate, String endDate, String maxLimit){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_report);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_channel, channel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put("UserID", default_user_id);
            jsonObject.put("ReportType", reportType);
            jsonObject.put("TxnID", txnID);
            jsonObject.put(key_PhoneNo, "");
            jsonObject.put(key_ProdCode, "");
            jsonObject.put("TxnStatus", txnStatus);
            jsonObject.put("StartDate", startDate + " 00:00:00");
            jsonObject.put("EndDate", endDate + " 23:59:59");
            jsonObject.put("MaxRow", maxLimit);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the WSCChannel key instead of Channel and sends no TID. CustID is filled with the same
     * mid value as MID.
     */
    public JSONObject getFavPayee(String sessionID, String authToken, String wscChannel, String terminalTxnID, String mid, String serviceName){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_getFavPayee);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, wscChannel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put("CustID", mid);
            jsonObject.put("ServiceName", serviceName);
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * amt is an int here, so FavAmt goes out as a JSON number. txnID is sent as FavTxnID and info
     * as ProdInfo.
     */
    public JSONObject addFavPayee(String sessionID, String authToken, String wscChannel, String terminalTxnID, String mid,
                                  String tid, String txnID, String nickName, int amt, String prodName, String info,
                                  String prodCode, String prodSubCode, String acctNumber, String beneAcctName, String beneAmtDue){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_addFavPayee);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, wscChannel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put("FavTxnID", txnID);
            jsonObject.put("NickName", nickName);
            jsonObject.put("ProdName", prodName);
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);
            jsonObject.put("ProdInfo", info);
            jsonObject.put(key_ProdCode, prodCode);
            jsonObject.put(key_ProdSubCode, prodSubCode);
            jsonObject.put(key_AcctNumber, acctNumber);
            jsonObject.put("FavAmt", amt);
            jsonObject.put("BeneAcctName", beneAcctName);
            jsonObject.put("BeneAmtDue", beneAmtDue);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body matches deleteFavPayee's except for the operation name.
     */
    public JSONObject updateFavPayee(String sessionID, String authToken, String wscChannel, String terminalTxnID, String mid, String tid, String txnID, String nickName, String amt){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_updateFavPayee);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, wscChannel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put("FavTxnID", txnID);
            jsonObject.put("NickName", nickName);
            // A non-integer amt such as "50.00" throws NumberFormatException. Only JSONException
            // is caught, so that exception propagates to the caller instead of producing null;
            // "50" becomes the number 50.
            jsonObject.put("FavAmt", Integer.parseInt(amt));
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes amt as a String and parses it the same way updateFavPayee does, with the same
     * NumberFormatException behaviour.
     */
    public JSONObject deleteFavPayee(String sessionID, String authToken, String wscChannel, String terminalTxnID, String mid, String tid, String txnID, String nickName, String amt){
        try{
            DateTime dateTime = new DateTime();
            String txnDate = dateTime.getDate("yyyy-MM-dd");
            String txnTime = dateTime.getDate("HH:mm:ss");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_deleteFavPayee);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, wscChannel);
            jsonObject.put(key_MID, mid);
            jsonObject.put(key_TID, tid);
            jsonObject.put(key_RefID, terminalTxnID);
            jsonObject.put("FavTxnID", txnID);
            jsonObject.put("NickName", nickName);
            // Parsing happens inside the try block, but a NumberFormatException is not caught by
            // the JSONException handler.
            jsonObject.put("FavAmt", Integer.parseInt(amt));
            jsonObject.put(key_TxnDate, txnDate);
            jsonObject.put(key_TxnTime, txnTime);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both passwords are written as received, and the channel comes from the caller rather than
     * default_wscChannel.
     */
    public JSONObject changePassword(String sessionID, String authToken, String wscChannel, String mid, String userID, String oldPassword, String newPassword, String deviceKey){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key_opName, opName_changePswd);
            jsonObject.put(key_sessionID, sessionID);
            jsonObject.put(key_authToken, authToken);
            jsonObject.put(key_wscChannel, wscChannel);
            jsonObject.put(key_MID, mid);
            jsonObject.put("UserName", userID);
            jsonObject.put("OldPwd", oldPassword);
            jsonObject.put("NewPwd", newPassword);
            jsonObject.put("DeviceKey", deviceKey);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns exactly 15 characters, each drawn independently from the 62 letters and digits
     * below.
     */
    public String generateRefID(){
        StringBuilder stringBuilder = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();

        while (stringBuilder.length() < 15) { // length of the random string.
            // Scales a float in [0,1) onto the alphabet; for example, 0.5 × 62 = 31 selects 'f',
            // because 'A'–'Z' occupy indexes 0–25 and 'a' is 26.
            int index = (int) (random.nextFloat() * chars.length());
            stringBuilder.append(chars.charAt(index));
        }

        return stringBuilder.toString();
    }

    /**
     * Joins a yyyyMMddHHmmss timestamp with the string RandomString produces for length 6, so IDs
     * made in the same second differ only in the random tail.
     */
    public static String generateTerminalTxnID(){
        DateTime dateTime = new DateTime();
        String txnDateTime = dateTime.getDateTime("yyyyMMddHHmmss");
        String random = new RandomString(6, new Random()).nextString();
        return txnDateTime+random;
    }

    /**
     * Reads the input two hex digits at a time and turns each pair into one char; for example,
     * "4142" gives 0x41 and 0x42, that is "AB". An empty input returns "".
     */
    public static String hexToAscii(String input){
        StringBuilder str = new StringBuilder("");
        for(int i = 0; i < input.length(); i+=2) {
            // An odd-length input fails at the last pair because substring runs past the end, and
            // a non-hex pair throws NumberFormatException.
            str.append((char)Integer.parseInt(input.substring(i, i+2), 16));
        }
        return str.toString();
    }
}
