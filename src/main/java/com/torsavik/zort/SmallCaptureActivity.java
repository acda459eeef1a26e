package com.torsavik.zort;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scan screen passed to IntentIntegrator; CaptureActivity as it is, with no overrides.
 */
public class SmallCaptureActivity extends CaptureActivity {
}
