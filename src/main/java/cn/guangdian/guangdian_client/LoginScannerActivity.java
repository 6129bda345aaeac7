/*
 * The QR login scan screen opened through ScanOptions (request 4820). zxing-android-embedded's
 * CaptureActivity does the work: it asks for the camera, shows the prompt, decodes the formats and
 * honours the beep and orientation extras the intent carries, and returns SCAN_RESULT on success.
 */
package cn.guangdian.guangdian_client;

import com.journeyapps.barcodescanner.CaptureActivity;

public class LoginScannerActivity extends CaptureActivity {
}
