package com.zenberix.scanditsdk;

import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The scanner library's example: an activity scans with an auto-adjusting picker, and each image
 * named by -Dimage (comma-separated files, each at most 640x480) reaches it as a camera frame.
 * Prints what the listener was told, then processImage's map for the same frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanditSDKExample {

	@Test
	public void scan() throws Exception {
		ScannerHost host = new ScannerHost();
		// Scanning must start first: it opens the camera, and that sets the preview size used by
		// frame() and processImage.
		host.picker.startScanning();
		for (String path : System.getProperty("image").split(",")) {
			System.out.println("> " + path);
			byte[] frame = host.frame(dark(ImageIO.read(new File(path.trim()))));
			// The count is taken before the frame, so only the lines this frame added are printed.
			int heard = host.heard.size();
			host.show(frame);
			for (String line : host.heard.subList(heard, host.heard.size())) {
				System.out.println("< didScanBarcode " + line);
			}
			System.out.println("< processImage " + host.picker.processImage(frame,
					host.picker.getCameraPreviewImageWidth(), host.picker.getCameraPreviewImageHeight()));
		}
	}

	/** The image's dark pixels. */
	private static BitMatrix dark(BufferedImage image) {
		BitMatrix dark = new BitMatrix(image.getWidth(), image.getHeight());
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// A pixel is dark when its mean of red, green and blue is under 128. For example,
				// (100, 120, 140) has mean 120 and is dark, while (128, 128, 128) has mean 128 and
				// is not.
				if (((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3 < 128) {
					dark.set(x, y);
				}
			}
		}
		return dark;
	}
}
