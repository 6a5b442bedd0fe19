/*
 * Holds one transaction report row, with every value stored as a String exactly as given. The two
 * constructors fill the eleven shared fields, and the second one also sets the product currency.
 * The amount field can only be set through its setter, and any field never passed in stays null.
 * Getters and setters read and write each field directly, with no checks or conversion.
 */
package com.weltanor.onepay;

public class RMSTxnReport {

    private String txnID;
    private String productBiller;
    private String accPhone;
    /**
     * Money values are kept as unformatted Strings; nothing here parses them or checks that they
     * are numbers.
     */
    private String amountDeno;
    private String commission;
    private String gst;
    private String serviceCharge;
    /**
     * Dates are plain Strings with no parsing, so their format is whatever the source supplied.
     */
    private String dateCreated;
    private String dateClosed;
    private String originator;
    private String txnStatus;
    /**
     * Null unless it is given to the twelve-argument constructor or set through its setter.
     */
    private String productCurrency;
    /**
     * No constructor sets this field, so it stays null until setAmount is called; it is stored
     * separately from amountDeno.
     */
    private String amount;

    /**
     * Leaves all thirteen fields null, so callers must set each value they later read.
     */
    public RMSTxnReport() {
    }

    /**
     * Arguments are matched by position only; because all of them are Strings, the compiler cannot
     * catch two swapped values, such as the two dates, so callers must follow this parameter
     * order.
     */
    public RMSTxnReport(String txnID, String productBiller, String accPhone, String amountDeno, String commission, String gst, String serviceCharge, String dateCreated, String dateClosed, String originator, String txnStatus) {
        this.txnID = txnID;
        this.productBiller = productBiller;
        this.accPhone = accPhone;
        this.amountDeno = amountDeno;
        this.commission = commission;
        this.gst = gst;
        this.serviceCharge = serviceCharge;
        this.dateCreated = dateCreated;
        this.dateClosed = dateClosed;
        this.originator = originator;
        this.txnStatus = txnStatus;
    }

    /*
    With product currency
     */
    public RMSTxnReport(String txnID, String productBiller, String accPhone, String amountDeno, String commission, String gst, String serviceCharge, String dateCreated, String dateClosed, String originator, String txnStatus, String productCurrency) {
        this.txnID = txnID;
        this.productBiller = productBiller;
        this.accPhone = accPhone;
        this.amountDeno = amountDeno;
        this.commission = commission;
        this.gst = gst;
        this.serviceCharge = serviceCharge;
        this.dateCreated = dateCreated;
        this.dateClosed = dateClosed;
        this.originator = originator;
        this.txnStatus = txnStatus;
        // The only constructor difference is this last field; the other eleven assignments match
        // the constructor above.
        this.productCurrency = productCurrency;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }
    public String getTxnID() {
        return this.txnID;
    }

    public void setProductBiller(String productBiller) {
        this.productBiller = productBiller;
    }
    public String getProductBiller() {
        return this.productBiller;
    }

    public void setAccPhone(String accPhone) {
        this.accPhone = accPhone;
    }
    public String getAccPhone() {
        return this.accPhone;
    }

    public void setAmountDeno(String amountDeno) {
        this.amountDeno = amountDeno;
    }
    public String getAmountDeno() {
        return this.amountDeno;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }
    public String getCommission() {
        return this.commission;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }
    public String getGst() {
        return this.gst;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }
    public String getServiceCharge() {
        return this.serviceCharge;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
    public String getDateCreated() {
        return this.dateCreated;
    }

    public void setDateClosed(String dateClosed) {
        this.dateClosed = dateClosed;
    }
    public String getDateClosed() {
        return this.dateClosed;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }
    public String getOriginator() {
        return this.originator;
    }

    public void setTxnStatus(String txnStatus) {
        this.txnStatus = txnStatus;
    }
    public String getTxnStatus() {
        return this.txnStatus;
    }

    public void setProductCurrency(String productCurrency) { this.productCurrency = productCurrency; }
    public String getProductCurrency() { return this.productCurrency; }

    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return this.amount; }




}
