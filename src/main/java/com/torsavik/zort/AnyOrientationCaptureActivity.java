/*
 * Subclasses the barcode scanner library's CaptureActivity without adding or overriding anything.
 */
package com.torsavik.zort;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
