/*
 * Mutable holder for one daily report line, with every value kept as a String. Two constructors
 * cover the common fields. The seven-argument form also carries the product currency and the
 * charge-pool total. Neither constructor sets the product name, so setProdName must be called when
 * it is needed. Getters return exactly what was stored, with no conversion.
 */
package com.weltanor.onepay.Model;

public class DailyReportClass {
    private String date;
    /**
     * Left null by all three constructors. It only gets a value through setProdName.
     */
    private String prodName;
    /**
     * Totals are kept as text, so summing across days needs a numeric parse by the caller.
     */
    private String totalSales;
    private String totalAmountSales;
    private String totalAmountCommission;
    private String originator;
    private String productCurrency;
    private String totalAmountChargePool;

    /**
     * Every field starts null, so values must come from the setters.
     */
    public DailyReportClass() {
    }

    /**
     * Sets date, sales count, sales amount, commission and originator. prodName, productCurrency
     * and totalAmountChargePool remain null.
     */
    public DailyReportClass(String date, String totalSales, String totalAmountSales, String totalAmountCommission, String originator) {
        this.date = date;
        this.totalSales = totalSales;
        this.totalAmountSales = totalAmountSales;
        this.totalAmountCommission = totalAmountCommission;
        this.originator = originator;
    }

    /**
     * Same five fields as the shorter constructor plus productCurrency and totalAmountChargePool.
     * prodName is still left null.
     */
    public DailyReportClass(String date, String totalSales, String totalAmountSales, String totalAmountCommission, String originator, String productCurrency, String totalAmountChargePool) {
        this.date = date;
        this.totalSales = totalSales;
        this.totalAmountSales = totalAmountSales;
        this.totalAmountCommission = totalAmountCommission;
        this.originator = originator;
        this.productCurrency = productCurrency;
        this.totalAmountChargePool = totalAmountChargePool;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdName() {
        return this.prodName;
    }

    public void setTotalSales(String totalSales) {
        this.totalSales = totalSales;
    }

    public String getTotalSales() {
        return this.totalSales;
    }

    public void setTotalAmountSales(String totalAmountSales) {
        this.totalAmountSales = totalAmountSales;
    }

    public String getTotalAmountSales() {
        return this.totalAmountSales;
    }

    public void setTotalAmountCommission(String totalAmountCommission) {
        this.totalAmountCommission = totalAmountCommission;
    }

    public String getTotalAmountCommission() {
        return this.totalAmountCommission;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public String getOriginator() {
        return this.originator;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getProductCurrency() {
        return this.productCurrency;
    }

    public void setTotalAmountChargePool(String totalAmountChargePool) {
        this.totalAmountChargePool = totalAmountChargePool;
    }

    public String getTotalAmountChargePool() {
        return this.totalAmountChargePool;
    }
}
