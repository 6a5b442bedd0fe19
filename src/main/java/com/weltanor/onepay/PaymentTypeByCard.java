/*
 * Inflates the card payment layout. payByCard and payByWallet take the clicked View, which is the
 * signature Android requires for click handlers named in a layout.
 */
package com.weltanor.onepay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class PaymentTypeByCard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_card);
    }

    public void payByCard (View view){

    }

    public void payByWallet(View view){

    }
}
