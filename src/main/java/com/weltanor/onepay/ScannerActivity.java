package com.weltanor.onepay;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's own capture screen, which IntentIntegrator.setCaptureActivity starts in place of the
 * library's default.
 */
public class ScannerActivity extends CaptureActivity {
}
