/*
 * Pairs an image identifier and a product name with an int domestic flag. The two-argument
 * constructor leaves domestic at the int default of 0.
 */
package com.weltanor.onepay.Model;

public class ProductClass {
    /**
     * The fields have no access modifier, so other classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String imgID;
    String prodName;
    int domestic;

    public ProductClass(String imgID, String prodName, int domestic) {
        this.imgID = imgID;
        this.prodName = prodName;
        this.domestic = domestic;
    }

    /**
     * domestic is not assigned here, so it keeps Java's default value of 0.
     */
    public ProductClass(String imgID, String prodName) {
        this.imgID = imgID;
        this.prodName = prodName;
    }

    public void setImgID(String imgID) {
        this.imgID = imgID;
    }

    public String getImgID() {
        return this.imgID;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdName() {
        return this.prodName;
    }

    public void setDomestic(int domestic) {
        this.domestic = domestic;
    }

    public int getDomestic() {
        return this.domestic;
    }
}
