package com.weltanor.onepay.Utils;

import java.math.BigDecimal;
import java.util.Locale;

public class PriceFormat{

    public PriceFormat() {
    }

    public String priceTwoDecimalPlaces(String oriPrice) {
        Double d = Double.parseDouble(oriPrice);
        String p;
        p = String.format(Locale.getDefault(), "%.2f", d);
        return p;
    }

    public String price(String oriPrice) {
        String q = oriPrice;

        if (q == null || q.isEmpty())
            q = "0";
        Double d = Double.parseDouble(q) / 100;
        String p;

        p = String.format(Locale.getDefault(), "%.2f", d);

        return p;
    }

    public String priceCentFormat(String oriPrice){
        BigDecimal b1 = new BigDecimal(oriPrice);
        BigDecimal b2 = new BigDecimal("100");
        String p = String.format("%.0f", b1.multiply(b2));
        return p;
    }

}
