/*
 * Unit checks for the helpers that the screen tests depend on: price conversion between decimal
 * and cent strings, the terminal transaction ID pattern and hex-to-text conversion, the
 * DatabaseHandler product and last-transaction tables, and the mobile signal reading. The database
 * tests use the DatabaseHandler singleton on the application context. One test first writes a
 * version-1 database file by hand, so that getInstance has to upgrade that file and not create a
 * new one.
 */
package com.weltanor.onepay;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.LastTxnInfo;
import com.weltanor.onepay.SqliteManager.Products;
import com.weltanor.onepay.Utils.NetworkState;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.mVas.RequestBuilder;

import org.junit.Test;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: price formats, terminal IDs, hex text, the local database and the signal. */
public class LibraryPartsTest extends AppRun {

    @Test
    public void pricesFormatToTwoDecimalsAndWholeCents() {
        PriceFormat pf = new PriceFormat();
        // Example: priceTwoDecimalPlaces pads a decimal string, so "10.5" becomes "10.50".
        assertEquals("10.50", pf.priceTwoDecimalPlaces("10.5"));
        // price reads its input as cents: 1050 cents becomes "10.50", and an empty string gives
        // "0.00".
        assertEquals("10.50", pf.price("1050"));
        assertEquals("0.00", pf.price(""));
        // priceCentFormat goes the other way and drops the decimal point, so "10.50" becomes
        // "1050". Parsing "19.99" as an int shows the result is a plain whole number, 1999.
        assertEquals("1050", pf.priceCentFormat("10.50"));
        assertEquals(1999, Integer.parseInt(pf.priceCentFormat("19.99")));
    }

    @Test
    public void terminalTxnIdIsTimestampAndSixCharacters() {
        // The pattern is 14 digits starting with "20" followed by 6 letters or digits, 20
        // characters in all. hexToAscii turns each pair of hex digits into one character, and
        // empty input gives empty output.
        assertTrue(RequestBuilder.generateTerminalTxnID().matches("20\\d{12}[A-Za-z0-9]{6}"));
        assertEquals("AB", RequestBuilder.hexToAscii("4142"));
        assertEquals("", RequestBuilder.hexToAscii(""));
    }

    @Test
    public void productsAreStoredReadAndUpdated() {
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        // A fresh database has no product row, so getProd returns null and not an empty object.
        assertNull(db.getProd());
        assertTrue(db.addProd(new Products("2026-12-01 10:00:00", "[1]")));
        Products stored = db.getProd();
        assertEquals("[1]", stored.getData());
        // updateProd finds the row by the ID read back from the stored row and returns the number
        // of rows changed, which is 1.
        assertEquals(1, db.updateProd(new Products(stored.getId(), "2026-12-02 10:00:00", "[2]")));
        assertEquals("2026-12-02 10:00:00", db.getProd().getDate());
        assertEquals("[2]", db.getProd().getData());
        // The update replaced the row, so only one product row exists.
        assertEquals(1, db.countProd());
    }

    @Test
    public void lastTransactionIsKeptPerTerminal() {
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.addLastTxn(new LastTxnInfo("", "M1", "T1", "", "PROD", "0123", "10.00", "R1", "{}", "2026-12-01 10:00:00"));
        // Last transactions are looked up by MID and TID together, so the same MID with another
        // terminal finds nothing.
        assertNull(db.getLastTxn("M1", "T2"));
        LastTxnInfo txn = db.getLastTxn("M1", "T1");
        assertEquals("R1", txn.getRefID());
        assertEquals("2026-12-01 10:00:00", txn.getTxnDateTime());
        assertEquals(1, db.deleteLastTxn(txn.getId()));
        assertNull(db.getLastTxn("M1", "T1"));
    }

    @Test
    public void versionOneFileGainsTheNewColumnsAndKeepsItsRows() {
        // Builds a version-1 SPEEDPOINT file with the older schema, in which LastTxn has no
        // columns for request parameters or date-time, and stores one row in it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("SPEEDPOINT"), null);
        old.execSQL("CREATE TABLE Products(ID INTEGER PRIMARY KEY,DateUpdate TEXT,ProdList TEXT)");
        old.execSQL("CREATE TABLE LastTxn(ID INTEGER PRIMARY KEY,ReceiptValue TEXT,MID TEXT,TID TEXT, TxnID TEXT,"
                + "ProdName TEXT,AccPhone TEXT,Amount TEXT,RefID TEXT)");
        old.execSQL("INSERT INTO LastTxn(ReceiptValue,MID,TID,TxnID,ProdName,AccPhone,Amount,RefID)"
                + " VALUES('','M1','T1','','PROD','0123','5.00','R0')");
        // Setting the version to 1 and closing the file makes the next open by DatabaseHandler run
        // the upgrade path.
        old.setVersion(1);
        old.close();

        DatabaseHandler db = DatabaseHandler.getInstance(app);
        LastTxnInfo kept = db.getLastTxn("M1", "T1");
        assertEquals("R0", kept.getRefID());
        // The old row survives the upgrade, and its new request-parameter column reads as null.
        assertNull(kept.getReqParams());
        db.deleteLastTxn(kept.getId());
        db.addLastTxn(new LastTxnInfo("", "M1", "T1", "", "PROD", "", "1.00", "R1", "{\"a\":1}", "2026-12-01 10:00:00"));
        assertEquals("{\"a\":1}", db.getLastTxn("M1", "T1").getReqParams());
    }

    @Test
    public void mobileSignalNeedsTheLocationPermissionAndAGsmCell() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // With an LTE cell only, the reading is 0 both without and with the location permission,
        // so only a GSM cell yields a value.
        shadowOf(phone).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().build()));
        NetworkState state = new NetworkState();
        assertEquals(0, state.networkSpeed(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(0, state.networkSpeed(app));
        shadowOf(phone).setAllCellInfo(Collections.singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build()).build()));
        // The GSM RSSI of -73 is returned as it is.
        assertEquals(-73, state.networkSpeed(app));
    }
}
