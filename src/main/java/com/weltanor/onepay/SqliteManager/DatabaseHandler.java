/*
 * Singleton SQLite helper holding two tables: product-list snapshots and last-transaction records.
 * A product row is a date plus a text blob. A last-transaction row stores receipt and request data
 * for a merchant/terminal pair. Every public data method opens the database, runs one statement,
 * closes the connection and returns a plain result. Reads map cursor columns by position, so the
 * column order in onCreate has to match the constructors of Products and LastTxnInfo. Schema
 * version 2 is reached either by creating the tables fresh or by adding two columns to a version 1
 * database.
 */
package com.weltanor.onepay.SqliteManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Versions:
     * 0 = no db
     * 1 = initial db
     * 2 = added new columns ReqParams + TxnDateTime to LastTxn table
     */

    private static final int DATABASE_VERSION = 2;
    /**
     * Created lazily by the first getInstance call and then shared by every later caller.
     */
    private static DatabaseHandler mInstance = null;
    /**
     * Always the application context, because getInstance passes ctx.getApplicationContext().
     * deleteDB uses it to remove the database file.
     */
    private Context context;

    /**
     * File name given both to the open helper and to deleteDatabase, so the two must stay
     * identical.
     */
    private static final String DATABASE_NAME = "SPEEDPOINT";

    private static final String TABLE_PROD = "Products";
    private static final String PROD_ID = "ID";
    private static final String PROD_DATE_UPDATE = "DateUpdate";
    private static final String PROD_LIST = "ProdList";

    private static final String TABLE_LAST_TXN = "LastTxn";
    private static final String LAST_TXN_ID = "ID";
    private static final String LAST_TXN_RECEIPT_VALUE = "ReceiptValue";
    private static final String LAST_TXN_MID = "MID";
    private static final String LAST_TXN_TID = "TID";
    private static final String LAST_TXN_TXNID = "TxnID";
    private static final String LAST_TXN_PROD = "ProdName";
    private static final String LAST_TXN_ACC_PHONE = "AccPhone";
    private static final String LAST_TXN_AMOUNT = "Amount";
    private static final String LAST_TXN_REF_ID = "RefID";
    private static final String LAST_TXN_REQ_PARAMS= "ReqParams";
    private static final String LAST_TXN_DATE_TIME = "TxnDateTime";

    //SQL statement to alter table in version 2
    private static final String DATABASE_ALTER_TABLE_1 = "ALTER TABLE "
            + TABLE_LAST_TXN + " ADD COLUMN " + LAST_TXN_REQ_PARAMS + " TEXT;";

    /**
     * Runs after the ReqParams alteration, so the two new columns end up last, in the same
     * positions onCreate gives them.
     */
    private static final String DATABASE_ALTER_TABLE_2 = "ALTER TABLE "
            + TABLE_LAST_TXN + " ADD COLUMN " + LAST_TXN_DATE_TIME + " TEXT;";

    //Constructor
    private DatabaseHandler(Context context) {
        // Passing version 2 makes the framework call onCreate when no database exists, or
        // onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Only the context from the first call is kept. Contexts passed on later calls are ignored
     * because mInstance is already set.
     */
    public static DatabaseHandler getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DatabaseHandler(ctx.getApplicationContext());
        }
        return mInstance;
    }

    //OnCreate
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is INTEGER PRIMARY KEY, so SQLite assigns it when addProd inserts a row without an ID
        // value.
        String PROD_TABLE = "CREATE TABLE " + TABLE_PROD + "(" +
                PROD_ID + " INTEGER PRIMARY KEY," +
                PROD_DATE_UPDATE + " TEXT," +
                PROD_LIST + " TEXT)";

        // Column order matters. getLastTxn reads the cursor by index, 0 for ID through 10 for
        // TxnDateTime, straight into the LastTxnInfo constructor.
        String LAST_TXN_TABLE = "CREATE TABLE " + TABLE_LAST_TXN + "("
                + LAST_TXN_ID + " INTEGER PRIMARY KEY,"
                + LAST_TXN_RECEIPT_VALUE + " TEXT,"
                + LAST_TXN_MID + " TEXT,"
                + LAST_TXN_TID + " TEXT, "
                + LAST_TXN_TXNID + " TEXT,"
                + LAST_TXN_PROD + " TEXT,"
                + LAST_TXN_ACC_PHONE + " TEXT,"
                + LAST_TXN_AMOUNT + " TEXT,"
                + LAST_TXN_REF_ID + " TEXT,"
                + LAST_TXN_REQ_PARAMS + " TEXT,"
                + LAST_TXN_DATE_TIME + " TEXT)";

        db.execSQL(PROD_TABLE);
        db.execSQL(LAST_TXN_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database lacks ReqParams and TxnDateTime, and appending them gives the same
        // layout as a fresh onCreate. A later schema version would need another branch here.
        if (oldVersion < 2) {
            db.execSQL(DATABASE_ALTER_TABLE_1);
            db.execSQL(DATABASE_ALTER_TABLE_2);
        }

    }

    /**
     * Removes the database file by name through the stored application context.
     */
    public void deleteDB() {
        context.deleteDatabase(DATABASE_NAME);
    }

    //Insert Products
    public boolean addProd(Products prod) {
        // No ID is put in the values, so the primary key column gets a new value on each insert.
        SQLiteDatabase db = this.getWritableDatabase(); // get the writable db

        ContentValues values = new ContentValues();
        values.put(PROD_DATE_UPDATE, prod.getDate());
        values.put(PROD_LIST, prod.getData());

        long row = db.insert(TABLE_PROD, null, values);    // insert row
        db.close();

        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
        return (row != -1);
    }

    //Get Products
    public Products getProd() {
        Products prod = new Products();

        // SELECT * returns columns in creation order, so indices 0, 1 and 2 are ID, DateUpdate and
        // ProdList.
        String selectQuery = "SELECT  * FROM " + TABLE_PROD;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            // An empty table yields null rather than an empty Products, so callers must
            // null-check. The empty object from the first line is returned only if the cursor
            // itself is null.
            if (!cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return null;
            }

            // Only the first row is read, and any further product rows are ignored.
            prod = new Products(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            cursor.close();
        }
        db.close();

        return prod;
    }

    //Update Products
    public int updateProd(Products prod) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PROD_DATE_UPDATE, prod.getDate());
        values.put(PROD_LIST, prod.getData());

        // Matches on prod.getId(). The return is the number of rows changed, which is 0 when no
        // row has that ID.
        int row = db.update(TABLE_PROD, values, PROD_ID + " = ?",
                new String[]{String.valueOf(prod.getId())});

        db.close(); // Closing database connection

        return row;
    }

    //Count Products
    public int countProd() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_PROD;
        Cursor cursor = db.rawQuery(countQuery, null);
        // COUNT(*) yields a single row holding the number of rows
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();

        // Returns 0 for an empty table.
        return count;
    }

    //Insert Last Txn
    public boolean addLastTxn(LastTxnInfo txn) {
        // ID is omitted so SQLite assigns it, and nothing here prevents several rows for the same
        // MID and TID.
        SQLiteDatabase db = this.getWritableDatabase(); // get the writable db

        ContentValues values = new ContentValues();
        values.put(LAST_TXN_RECEIPT_VALUE, txn.getReceiptValue());
        values.put(LAST_TXN_MID, txn.getMID());
        values.put(LAST_TXN_TID, txn.getTID());
        values.put(LAST_TXN_TXNID, txn.getTxnID());
        values.put(LAST_TXN_PROD, txn.getProd());
        values.put(LAST_TXN_ACC_PHONE, txn.getAccPhone());
        values.put(LAST_TXN_AMOUNT, txn.getAmount());
        values.put(LAST_TXN_REF_ID, txn.getRefID());
        values.put(LAST_TXN_REQ_PARAMS, txn.getReqParams());
        values.put(LAST_TXN_DATE_TIME, txn.getTxnDateTime());

        long row = db.insert(TABLE_LAST_TXN, null, values);    // insert row
        db.close();

        return (row != -1);
    }

    //Get Last Txn
    public LastTxnInfo getLastTxn(String merchantID, String terminalID) {
        LastTxnInfo txn = new LastTxnInfo();

        // The parameters are bound through selection arguments. String.valueOf turns a null
        // argument into the text "null", so a null ID only matches rows storing that literal text.
        String selectQuery = "SELECT  * FROM " + TABLE_LAST_TXN + " WHERE "
                + LAST_TXN_MID + "=? AND "
                + LAST_TXN_TID + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(merchantID), String.valueOf(terminalID)});

        if (cursor != null) {
            // No matching row returns null, and the connection is closed before returning.
            if (!cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return null;
            }

            // Reads only the first matching row. For example, index 9 is ReqParams and index 10 is
            // TxnDateTime, which holds for both fresh and upgraded databases.
            txn = new LastTxnInfo(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), cursor.getString(10));

            cursor.close();
        }
        db.close();

        return txn;
    }

    //Delete Last Txn
    public int deleteLastTxn(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // ID is the primary key, so the returned count is 0 when no row matches, otherwise 1.
        int row = db.delete(TABLE_LAST_TXN, LAST_TXN_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
        return row;
    }

    //Count Last Txn
    public int countLastTxn() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_LAST_TXN;
        Cursor cursor = db.rawQuery(countQuery, null);
        // COUNT(*) yields a single row holding the number of rows
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();

        // Returns 0 when the table is empty.
        return count;
    }

}
