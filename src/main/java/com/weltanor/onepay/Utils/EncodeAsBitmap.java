/*
 * Renders text as a barcode image with ZXing. encode picks a character-set hint, has
 * MultiFormatWriter build a bit matrix in the requested format and size, then copies each module
 * into an ARGB pixel array as black or white. Null content, or a format the writer rejects with
 * IllegalArgumentException, yields null instead of a bitmap. Other WriterExceptions propagate to
 * the caller.
 */
package com.weltanor.onepay.Utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class EncodeAsBitmap {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public Bitmap encode(String contentsToEncode, BarcodeFormat format, int width, int height) throws WriterException {
        if (contentsToEncode == null) {
            return null;
        }
        // Stays null when every char fits in one byte, so the writer falls back to its default
        // character set.
        Map<EncodeHintType, Object> mapHashes = null;
        String formatEncoding = guessAppropriateEncoding(contentsToEncode);

        if (formatEncoding != null) {
            mapHashes = new EnumMap<>(EncodeHintType.class);
            mapHashes.put(EncodeHintType.CHARACTER_SET, formatEncoding);
        }

        //Creating of barcodes happen with this line
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, width, height, mapHashes);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int qrWidth = result.getWidth();
        int qrHeight = result.getHeight();
        // Row-major buffer: pixel (x, y) sits at y * qrWidth + x, so x=3, y=2 in a width-100
        // matrix lands at index 203. The bitmap takes its size from the matrix, not from the
        // requested width and height.
        int[] pixels = new int[qrWidth * qrHeight];

        for (int y = 0; y < qrHeight; y++) {
            int offset = y * qrWidth;
            for (int x = 0; x < qrWidth; x++) {
                int colorCode = result.get(x, y) ? BLACK : WHITE;
                pixels[offset + x] = colorCode;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any char is above 0xFF, that is, outside Latin-1. Otherwise it
     * returns null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
