/*
 * Mutable record mirroring one row of the LastTxn table. DatabaseHandler.addLastTxn reads every
 * field except id to insert a row. getLastTxn rebuilds an instance with the eleven-argument
 * constructor from cursor positions 0 to 10. The id field only carries meaning for an object
 * loaded from the database.
 */
package com.weltanor.onepay.SqliteManager;

public class LastTxnInfo {
    /**
     * Defaults to 0 when the ten-argument or empty constructor is used. addLastTxn never reads it,
     * so the database assigns the real ID on insert.
     */
    private int id;
    private String receiptValue;
    /**
     * MID and TID together are the lookup keys used by getLastTxn.
     */
    private String MID;
    private String TID;
    private String txnID;
    private String prod;
    private String accPhone;
    /**
     * Kept as text to match the TEXT column it is stored in.
     */
    private String amount;
    private String refID;
    /**
     * These two fields map to the columns added in schema version 2.
     */
    private String reqParams;
    private String txnDateTime;

    /**
     * Leaves id at 0 and every String null until the setters are used.
     */
    public LastTxnInfo() {

    }

    /**
     * Meant for a transaction not yet stored: it takes every column except ID, in the same order
     * as the table.
     */
    public LastTxnInfo(String receiptValue, String MID, String TID,
                       String txnID, String prod, String accPhone,
                       String amount, String refID, String reqParams, String txnDateTime) {
        this.receiptValue = receiptValue;
        this.MID = MID;
        this.TID = TID;
        this.txnID = txnID;
        this.prod = prod;
        this.accPhone = accPhone;
        this.amount = amount;
        this.refID = refID;
        this.reqParams = reqParams;
        this.txnDateTime = txnDateTime;
    }

    /**
     * Parameter order matches the LastTxn column order exactly, so getLastTxn can pass cursor
     * indices 0 through 10 straight in. Reordering the parameters would silently swap fields.
     */
    public LastTxnInfo(int id, String receiptValue, String MID, String TID,
                       String txnID, String prod, String accPhone,
                       String amount, String refID, String reqParams, String txnDateTime) {
        this.id = id;
        this.receiptValue = receiptValue;
        this.MID = MID;
        this.TID = TID;
        this.txnID = txnID;
        this.prod = prod;
        this.accPhone = accPhone;
        this.amount = amount;
        this.refID = refID;
        this.reqParams = reqParams;
        this.txnDateTime = txnDateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setReceiptValue(String receiptValue) {
        this.receiptValue = receiptValue;
    }

    public String getReceiptValue() {
        return this.receiptValue;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getMID() {
        return this.MID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public String getTID() {
        return this.TID;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }

    public String getTxnID() {
        return this.txnID;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public String getProd() {
        return this.prod;
    }

    public void setAccPhone(String accPhone) {
        this.accPhone = accPhone;
    }

    public String getAccPhone() {
        return this.accPhone;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }

    public String getRefID() {
        return this.refID;
    }

    public void setReqParams(String reqParams) {
        this.reqParams = reqParams;
    }

    public String getReqParams() {
        return this.reqParams;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }

    public String getTxnDateTime() {
        return this.txnDateTime;
    }

}
