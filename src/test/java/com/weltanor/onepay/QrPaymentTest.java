/*
 * Tests payment by e-monei QR: an IDD pack's payment dialog opens the scan screen, a scan result
 * is fed in, and the review and receipt screens are checked. payload builds the scanned text as
 * Base64 of a BER-TLV structure whose type and application name can be changed, so the refusal
 * paths can be triggered. scan opens the scan screen, checks that it asked ScannerActivity for a
 * result, and then returns either that result or a cancellation.
 */
package com.weltanor.onepay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;

import com.google.zxing.client.android.Intents;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.HexUtil;
import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying by wallet QR, from the payment dialog to the committed sale's receipt. */
public class QrPaymentTest extends AppRun {

    private static String hex(String text) {
        // Hex of the text's bytes in the platform default charset, as BerTlvBuilder.addHex
        // expects.
        return HexUtil.toHexString(text.getBytes());
    }

    private static String payload(String type, String adf) {
        // Tag 0x85 holds the type, and constructed tag 0x61 nests 0x4F for the application name,
        // 0x5A for the card number, and a 0x63 template that holds 0x89 for the cryptogram.
        byte[] tlv = new BerTlvBuilder()
                .addHex(new BerTag(0x85), hex(type))
                .addBerTlv(new BerTlvBuilder(new BerTag(0x61))
                        .addHex(new BerTag(0x4F), hex(adf))
                        .addHex(new BerTag(0x5A), hex("5399001234567890"))
                        .addBerTlv(new BerTlvBuilder(new BerTag(0x63)).addHex(new BerTag(0x89), hex("C0FFEE")).buildTlv())
                        .buildTlv())
                .buildArray();
        // NO_WRAP keeps the Base64 text on a single line, with no trailing newline inside the scan
        // result.
        return Base64.encodeToString(tlv, Base64.NO_WRAP);
    }

    /** Chooses e-monei QR in the payment dialog of an IDD pack and returns the scan screen's intent. */
    private Intent toScanQR() {
        home();
        payFirstDeno("IISD", "Nusa IDD", R.id.btn_em_qr);
        return nextStarted(PaymentTypeScanQR.class);
    }

    /** Opens the scan screen and hands it the scanned text; null cancels the scan. */
    private PaymentTypeScanQR scan(Intent intent, String contents) {
        PaymentTypeScanQR scan = open(PaymentTypeScanQR.class, intent);
        // The scan screen launches ScannerActivity for a result, and the assertion fails if any
        // other activity is launched.
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), capture.getComponent().getClassName());
        // A null argument simulates a cancelled scan with no data. Any other value is returned
        // under Intents.Scan.RESULT with RESULT_OK.
        shadowOf(scan).receiveResult(capture, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                contents == null ? null : new Intent().putExtra(Intents.Scan.RESULT, contents));
        return scan;
    }

    @Test
    public void walletQrSaleIsReviewedPaidAndCommitted() throws Exception {
        scan(toScanQR(), payload("CPV01", "M1EMONEI"));
        Intent review = nextStarted(QRReview.class);
        // The card number and cryptogram passed to review are the values of tags 0x5A and 0x89,
        // taken from inside the nested TLV.
        assertEquals("5399001234567890", review.getStringExtra("cardpan"));
        assertEquals("C0FFEE", review.getStringExtra("authCryptogram"));

        QRReview qr = open(QRReview.class, review);
        assertTrue(texts(qr.getWindow().getDecorView()).contains("NUSA IDD"));
        qr.pay(null);
        Intent receipt = nextStarted(TransactionSuccess.class);
        JSONObject request = new JSONObject(receipt.getStringExtra("requestParams"));
        assertEquals("EM", request.getString("PymtType"));
        assertEquals("600", request.getString("Amt"));
        // Misc1 encodes those two fields again as TLV: "5A" then length 0x10 = 16 for the
        // 16-character number, and "89" then 0x06 for the 6 characters of "C0FFEE".
        assertEquals("5A10" + hex("5399001234567890") + "8906" + hex("C0FFEE"), request.getString("Misc1"));
        JSONObject committed = new JSONObject(receipt.getStringExtra(StaticValue.PRODUCT_DETAIL));
        assertEquals("494.00", committed.getString("csBalance"));
        assertEquals("628123456789", receipt.getStringExtra(StaticValue.PHONE_ACC_TXN));
    }

    @Test
    public void wrongPayloadsAreRefusedAndCancelCloses() {
        Intent intent = toScanQR();
        // A wrong type tag gives invalid_code, and pressing OK finishes the scan screen.
        PaymentTypeScanQR wrongType = scan(intent, payload("CPV02", "M1EMONEI"));
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.invalid_code)));
        press(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(wrongType.isFinishing());

        scan(intent, payload("CPV01", "M2OTHER"));
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.invalid_adf_name)));

        Dialog before = ShadowDialog.getLatestDialog();
        // Text that is not valid Base64 TLV also ends in invalid_code. nextDialog(before) makes
        // sure a new dialog is read and not the earlier one.
        scan(intent, "not a QR payload %%");
        assertTrue(dialogText(nextDialog(before)).contains(app.getString(R.string.invalid_code)));

        // Cancelling the scan closes the screen with no dialog.
        assertTrue(scan(intent, null).isFinishing());
    }
}
