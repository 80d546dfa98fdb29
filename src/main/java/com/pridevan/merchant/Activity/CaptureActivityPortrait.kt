/*
 * Reuses the barcode scanner's capture screen unchanged under its own activity class.
 */
package com.pridevan.merchant.Activity

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityPortrait : CaptureActivity() {
}
