package com.weltanor.onepay.SqliteManager;

/**
 * One row of the Products table: id is the INTEGER PRIMARY KEY, date the DateUpdate text
 * (DateTime.dateTimeFormat) and data the stored product list as JSON array text.
 */
public class Products {
    private int id;
    private String date;
    private String data;

    public Products() {
    }

    /**
     * Used for new rows: id stays 0, and addProd never writes id, so SQLite assigns the key.
     */
    public Products(String date, String data) {
        this.date = date;
        this.data = data;
    }

    public Products(int id, String date, String data) {
        this.id = id;
        this.date = date;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getData() {
        return data;
    }
}
