/*
 * Mutable record of a saved payee. It holds the product identity (name, code, sub-code), the
 * beneficiary account and a stored amount, all as Strings. One constructor fills all seven fields
 * at once, while the no-argument form leaves them null for setter-based filling.
 */
package com.weltanor.onepay.Model;

public class FavouritePayeeClass {
    private String txnID;
    private String nickName;
    private String prodName;
    private String prodCode;
    private String prodSubCode;
    private String beneAcctNo;
    /**
     * Stored as text, so no numeric check is applied to the amount here.
     */
    private String beneAmt;

    /**
     * All fields start null until the setters are used.
     */
    public FavouritePayeeClass() {
    }

    /**
     * Assigns the seven parameters to the fields of the same names, in order.
     */
    public FavouritePayeeClass(String txnID, String nickName, String prodName, String prodCode, String prodSubCode, String beneAcctNo, String beneAmt) {
        this.txnID = txnID;
        this.nickName = nickName;
        this.prodName = prodName;
        this.prodCode = prodCode;
        this.prodSubCode = prodSubCode;
        this.beneAcctNo = beneAcctNo;
        this.beneAmt = beneAmt;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }

    public String getTxnID() {
        return this.txnID;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdName() {
        return this.prodName;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getProdCode() {
        return this.prodCode;
    }

    public void setProdSubCode(String prodSubCode) {
        this.prodSubCode = prodSubCode;
    }

    public String getProdSubCode() {
        return this.prodSubCode;
    }

    public void setBeneAcctNo(String beneAcctNo) {
        this.beneAcctNo = beneAcctNo;
    }

    public String getBeneAcctNo() {
        return this.beneAcctNo;
    }

    public void setBeneAmt(String beneAmt) {
        this.beneAmt = beneAmt;
    }

    public String getBeneAmt() {
        return this.beneAmt;
    }
}
