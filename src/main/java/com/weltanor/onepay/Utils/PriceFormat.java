/*
 * Converts price strings between units and display text. price treats its input as cents and
 * divides by 100. priceTwoDecimalPlaces only rounds to two places. priceCentFormat multiplies a
 * decimal amount by 100. Output uses the default locale, so the decimal separator may be a comma.
 */
package com.weltanor.onepay.Utils;

import java.math.BigDecimal;
import java.util.Locale;

public class PriceFormat{

    public PriceFormat() {
    }

    public String priceTwoDecimalPlaces(String oriPrice) {
        Double d = Double.parseDouble(oriPrice);
        return String.format(Locale.getDefault(), "%.2f", d);
    }

    public String price(String oriPrice) {
        String q = oriPrice;

        if (q == null || q.isEmpty())
            q = "0";
        // For example, "1250" becomes 12.5 and is shown as "12.50". A null or empty input reads as
        // 0, giving "0.00".
        Double d = Double.parseDouble(q) / 100;
        return String.format(Locale.getDefault(), "%.2f", d);
    }

    public String priceCentFormat(String oriPrice){
        BigDecimal b1 = new BigDecimal(oriPrice);
        BigDecimal b2 = new BigDecimal("100");
        // For example, "12.5" times 100 is 1250.0, formatted with no decimals as "1250". A
        // non-numeric string throws NumberFormatException in the BigDecimal constructor.
        return String.format("%.0f", b1.multiply(b2));
    }

}
