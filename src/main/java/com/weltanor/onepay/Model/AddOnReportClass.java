/*
 * Plain data holder for one row of an add-on transaction report. It stores every value as a
 * String, including counts, amounts and rates, so any arithmetic or formatting happens wherever
 * the values are read. The twelve-argument constructor fills the core fields. The pay-type,
 * commission, currency and total-sales fields can only be filled through their setters. Every
 * field is mutable.
 */
package com.weltanor.onepay.Model;

public class AddOnReportClass {
    /**
     * Held as text like every other field here, so no date parsing or validation happens in this
     * class.
     */
    private String date;
    private String statName;
    /**
     * Count and amount are strings, so summing or comparing them needs an explicit numeric
     * conversion by the caller, and a non-numeric value is stored without complaint.
     */
    private String count;
    private String amt;
    private String nstTxnId;
    private String bankCode;
    private String bankAccNo;
    private String txnInfo;
    private String notes;
    private String updateNotes;
    private String outletName;
    private String txnTypeName;
    private String payType;
    /**
     * These three fields share one declaration and are all absent from the long constructor, so a
     * report built that way has them null until setCommRate, setComm and setProdCurrencyCode are
     * called.
     */
    private String commRate, comm, prodCurrencyCode;
    /**
     * Not set by either constructor, so it stays null unless setTotalSalesAmt is called.
     */
    private String totalSalesAmt;

    /**
     * Leaves every field null, so the object has to be filled through the setters before any
     * getter returns data.
     */
    public AddOnReportClass() {
    }

    /**
     * Assigns the twelve parameters one to one, in order, from date through txnTypeName. payType,
     * commRate, comm, prodCurrencyCode and totalSalesAmt stay null.
     */
    public AddOnReportClass(String date, String statName, String count, String amt, String nstTxnId, String bankCode, String bankAccNo, String txnInfo, String notes, String updateNotes, String outletName, String txnTypeName) {
        this.date = date;
        this.statName = statName;
        this.count = count;
        this.amt = amt;
        this.nstTxnId = nstTxnId;
        this.bankCode = bankCode;
        this.bankAccNo = bankAccNo;
        this.txnInfo = txnInfo;
        this.notes = notes;
        this.updateNotes = updateNotes;
        this.outletName = outletName;
        this.txnTypeName = txnTypeName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public String getStatName() {
        return this.statName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return this.count;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getAmt() {
        return this.amt;
    }

    public void setNstTxnId(String nstTxnId) {
        this.nstTxnId = nstTxnId;
    }

    public String getNstTxnId() {
        return this.nstTxnId;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankCode() {
        return this.bankCode;
    }

    public void setBankAccNo(String bankAccNo) {
        this.bankAccNo = bankAccNo;
    }

    public String getBankAccNo() {
        return this.bankAccNo;
    }

    public void setTxnInfo(String txnInfo) {
        this.txnInfo = txnInfo;
    }

    public String getTxnInfo() {
        return this.txnInfo;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setUpdateNotes(String updateNotes) {
        this.updateNotes = updateNotes;
    }

    public String getUpdateNotes() {
        return this.updateNotes;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getOutletName() {
        return this.outletName;
    }

    public void setTxnTypeName(String txnTypeName) {
        this.txnTypeName = txnTypeName;
    }

    public String getTxnTypeName() {
        return this.txnTypeName;
    }

    /**
     * Neither constructor sets payType, so this setter is the only way to give it a value.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setCommRate(String commRate) {
        this.commRate = commRate;
    }

    public String getCommRate() {
        return commRate;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public String getComm() {
        return comm;
    }

    public void setProdCurrencyCode(String prodCurrencyCode) {
        this.prodCurrencyCode = prodCurrencyCode;
    }

    public String getProdCurrencyCode() {
        return prodCurrencyCode;
    }

    public void setTotalSalesAmt(String totalSalesAmt) {
        this.totalSalesAmt = totalSalesAmt;
    }

    public String getTotalSalesAmt() {
        return totalSalesAmt;
    }
}
