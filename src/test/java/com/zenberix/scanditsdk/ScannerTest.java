/*
 * Feeds barcode images generated with ZXing writers to a ScannerHost's picker and reads the
 * reports from host.heard. Each report is one string such as "EAN13 5901234123457", with "scan "
 * or "search " in front for whole scans and manual searches. host.frame turns a BitMatrix into
 * preview bytes. Most tests pass frames through host.show, while one calls the camera's preview
 * callback directly and then advances the main looper itself. Each test starts from a fresh host
 * that is already scanning.
 */
package com.zenberix.scanditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenberix.scanditsdk.gui.ScanditSDKOverlayView;
import com.zenberix.scanditsdk.gui.view.ScanditSDKCameraButton;
import com.zenberix.scanditsdk.gui.view.ScanditSDKSearchBar;
import com.zenberix.scanditsdk.gui.view.ScanditSDKTorchButton;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOnScanListener;
import com.zenberix.scanditsdk.requirements.ScanditSDKScanRequirement;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scanner as an app uses it: frames come through the camera's preview callback. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	private static final String EAN = "5901234123457";
	private ScannerHost host;

	@Before
	public void startScanning() {
		host = new ScannerHost();
		host.picker.startScanning();
	}

	/**
	 * EAN holds a valid 13-digit EAN-13 string, which EAN13Writer needs; the code is drawn as a
	 * 400 by 120 matrix.
	 */
	private byte[] ean() throws Exception {
		return host.frame(new EAN13Writer().encode(EAN, BarcodeFormat.EAN_13, 400, 120));
	}

	private byte[] qr(String text) throws Exception {
		return host.frame(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300));
	}

	@Test
	public void anEan13IsReportedOnceAndADifferentCodeAtOnce() throws Exception {
		host.show(ean());
		// The same code in a second frame adds no report, while the QR below is reported at once
		// because it differs.
		host.show(ean());
		assertEquals(Arrays.asList("EAN13 " + EAN), host.heard);
		host.show(qr("coop:42"));
		assertEquals(Arrays.asList("EAN13 " + EAN, "QR coop:42"), host.heard);
	}

	@Test
	public void twoCodesDecodedBeforeTheCallbackRunsAreBothReported() throws Exception {
		shadowOf(host.camera()).invokePreviewCallback(ean());
		shadowOf(host.camera()).invokePreviewCallback(qr("coop:42"));
		// Both frames are decoded before the main looper runs, and advancing it then must deliver
		// both codes, so neither result is lost.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		assertEquals(Arrays.asList("EAN13 " + EAN, "QR coop:42"), host.heard);
	}

	@Test
	public void aBlankFrameOrADisabledSymbologyReportsNothing() throws Exception {
		// A blank 10 by 10 matrix holds no code; after setQrEnabled(false), a readable QR is
		// ignored as well.
		host.show(host.frame(new BitMatrix(10, 10)));
		host.picker.setQrEnabled(false);
		host.show(qr("coop:42"));
		assertEquals(Collections.emptyList(), host.heard);
	}

	@Test
	public void withAScanRequirementDidScanGetsTheCodes() throws Exception {
		// The activity's listener is added as an on-scan listener, so didScan reports land in
		// heard.
		host.picker.getOverlayView().addListener((ScanditSDKOnScanListener) host.activity.listener);
		host.picker.startScanning(new ScanditSDKScanRequirement());
		host.show(ean());
		assertEquals(Arrays.asList("scan EAN13 " + EAN), host.heard);
		host.show(qr("coop:42"));
		// Codes gather across frames: the second didScan carries the new QR first and then the EAN
		// from the first frame.
		assertEquals(Arrays.asList("scan EAN13 " + EAN, "scan QR coop:42 EAN13 " + EAN), host.heard);
	}

	@Test
	public void processImageMapsEachBarcodeToItsSymbology() throws Exception {
		// processImage decodes one frame of the preview size and returns a map keyed by barcode
		// text, with the symbology as the value.
		HashMap<String, String> codes = host.picker.processImage(qr("coop:42"),
				host.picker.getCameraPreviewImageWidth(), host.picker.getCameraPreviewImageHeight());
		assertEquals(Collections.singletonMap("coop:42", "QR"), codes);
	}

	@Test
	public void theTorchAndCameraButtonsSwitchTorchAndFacing() {
		ScanditSDKOverlayView overlay = (ScanditSDKOverlayView) host.picker.getOverlayView();
		host.camera();
		View torch = child(overlay, ScanditSDKTorchButton.class);
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, host.camera().getParameters().getFlashMode());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, host.camera().getParameters().getFlashMode());

		View camera = child(overlay, ScanditSDKCameraButton.class);
		camera.performClick();
		assertEquals(1, host.picker.getCameraFacingDirection());
		camera.performClick();
		assertEquals(0, host.picker.getCameraFacingDirection());
	}

	@Test
	public void theSearchBarsButtonCallsDidManualSearch() {
		ScanditSDKOverlayView overlay = (ScanditSDKOverlayView) host.picker.getOverlayView();
		overlay.showSearchBar(true);
		ViewGroup bar = (ViewGroup) child(overlay, ScanditSDKSearchBar.class);
		((EditText) child(bar, EditText.class)).setText("8001234567890");
		child(bar, ImageButton.class).performClick();
		assertEquals(Arrays.asList("search 8001234567890"), host.heard);
	}

	/**
	 * Looks only at direct children and returns the first one of the given type; the test fails
	 * when none matches.
	 */
	private static View child(ViewGroup parent, Class<?> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (type.isInstance(parent.getChildAt(i))) {
				return parent.getChildAt(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
