/*
 * Help screen that only displays the activity_how_to_become_amerchant layout and adds no behaviour
 * of its own.
 */
package com.weltanor.onepay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HowToBecomeAMerchant extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_become_amerchant);
    }

}
