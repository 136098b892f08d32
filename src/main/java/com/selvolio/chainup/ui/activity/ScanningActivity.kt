package com.selvolio.chainup.ui.activity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The QR scanner screen started through IntentIntegrator.setCaptureActivity: the zxing capture
 * screen, whose result (the scanned text) IntentIntegrator.parseActivityResult reads back.
 */
class ScanningActivity : CaptureActivity()
