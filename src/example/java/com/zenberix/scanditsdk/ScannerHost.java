package com.zenberix.scanditsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.common.BitMatrix;
import com.zenberix.scanditsdk.interfaces.ScanditSDKListener;
import com.zenberix.scanditsdk.interfaces.ScanditSDKOnScanListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The scanner library as an app uses it, on its host: an activity holding an auto-adjusting picker
 * with a listener, a device with a back and a front camera, and frames handed to the camera's
 * preview callback. The library's example and its tests go in through it.
 */
public class ScannerHost {

	/** What the listener was told, one line a call. */
	public final List<String> heard = new ArrayList<String>();
	public final ScanActivity activity;
	public final ScanditSDKAutoAdjustingBarcodePicker picker;

	/** The app's screen: the picker fills it, and this listener records what it reports. */
	public static class ScanActivity extends Activity {
		ScanditSDKAutoAdjustingBarcodePicker picker;
		Listener listener;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			picker = new ScanditSDKAutoAdjustingBarcodePicker(this, "app-key",
					ScanditSDKAutoAdjustingBarcodePicker.CAMERA_FACING_BACK);
			picker.getOverlayView().addListener((ScanditSDKListener) listener);
			setContentView(picker);
		}
	}

	/** Public, as the overlay calls it by reflection; an app with a scan requirement adds it as on-scan listener too. */
	public static class Listener implements ScanditSDKListener, ScanditSDKOnScanListener {
		private final List<String> heard;

		Listener(List<String> heard) {
			this.heard = heard;
		}

		@Override
		public void didScanBarcode(String barcode, String symbology) {
			heard.add(symbology + " " + barcode);
		}

		@Override
		public void didManualSearch(String text) {
			heard.add("search " + text);
		}

		@Override
		public void didScan(ArrayList<ScanditSDKCode> codes) {
			StringBuilder line = new StringBuilder("scan");
			for (ScanditSDKCode code : codes) {
				line.append(' ').append(code.getSymbology()).append(' ').append(code.getData());
			}
			heard.add(line.toString());
		}
	}

	public ScannerHost() {
		ScanditSDKAutoAdjustingBarcodePicker.cleanup();
		// Frames come at the device's pace, when the clock moves, as the indicator's animations expect.
		ShadowChoreographer.setPaused(true);
		// The cameras are cleared so that only the two below exist. The picker looks cameras up by
		// id, from 0 upward.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class);
		// The listener is set before setup, because onCreate hands it to the overlay. Set
		// afterwards, the overlay would get null.
		controller.get().listener = new Listener(heard);
		activity = controller.setup().get();
		picker = activity.picker;
	}

	/** The camera that the picker opened, with a torch, as the device's camera has. */
	public Camera camera() {
		try {
			Field field = ScanditSDKBarcodePicker.class.getDeclaredField("mCamera");
			field.setAccessible(true);
			// mCamera is null while the picker has no camera open; then the parameters are left
			// alone and null is returned.
			Camera camera = (Camera) field.get(picker.mCore);
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				// Torch support is added on each call, so hasTorch sees it on whatever camera is
				// open now.
				shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
						Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			}
			return camera;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The host's part: the camera delivers this frame to the preview callback, one of 30 a second. */
	public void show(byte[] frame) {
		shadowOf(camera()).invokePreviewCallback(frame);
		// 33 ms is about one frame at 30 frames a second, and it lets the paused choreographer's
		// frames run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
	}

	/** A preview frame of the picker's size, NV21: the image's dark modules black, centred on white. */
	public byte[] frame(BitMatrix image) {
		int width = picker.getCameraPreviewImageWidth(), height = picker.getCameraPreviewImageHeight();
		// An NV21 frame is a full-size luminance plane followed by half as many chroma bytes. For
		// example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		// The image must fit inside the preview. For example, a 200-wide image in a 640-wide frame
		// starts at left 220.
		int left = (width - image.getWidth()) / 2, top = (height - image.getHeight()) / 2;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.get(x, y)) {
					// Only the luminance plane is written: 0 is black, and the 0xff fill is white.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// Both cameras report a sensor orientation of 90 degrees, which the picker's display
		// orientation is worked out from.
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}
}
