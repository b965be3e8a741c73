package com.zenberix.scanditsdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decodes the barcodes in a camera frame's luminance plane with ZXing. The results of the last
 * frame are kept: each code as "data:symbology:NAME", and where the first code lies.
 */
public class ScanditSDKBarcodeReader {

	/** ZXing's formats under the symbology names that the GUI uses. */
	private static final Map<BarcodeFormat, String> NAMES = new LinkedHashMap<BarcodeFormat, String>();
	static {
		NAMES.put(BarcodeFormat.EAN_13, "EAN13");
		NAMES.put(BarcodeFormat.UPC_A, "UPC12");
		NAMES.put(BarcodeFormat.EAN_8, "EAN8");
		NAMES.put(BarcodeFormat.UPC_E, "UPCE");
		NAMES.put(BarcodeFormat.CODE_39, "CODE39");
		NAMES.put(BarcodeFormat.CODE_93, "CODE93");
		NAMES.put(BarcodeFormat.CODE_128, "CODE128");
		NAMES.put(BarcodeFormat.ITF, "ITF");
		NAMES.put(BarcodeFormat.CODABAR, "CODABAR");
		NAMES.put(BarcodeFormat.RSS_14, "GS1-DATABAR");
		NAMES.put(BarcodeFormat.RSS_EXPANDED, "GS1-DATABAR-EXPANDED");
		NAMES.put(BarcodeFormat.QR_CODE, "QR");
		NAMES.put(BarcodeFormat.DATA_MATRIX, "DATAMATRIX");
		NAMES.put(BarcodeFormat.PDF_417, "PDF417");
	}

	private static final Set<BarcodeFormat> TWO_D =
			EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417);

	/**
	 * Every named format starts enabled; the set is a copy, so enabling or disabling never touches
	 * NAMES.
	 */
	private final Set<BarcodeFormat> mEnabled = EnumSet.copyOf(NAMES.keySet());
	private boolean mInverse = false;
	private boolean mForce2d = false;
	/** The band of the frame that is searched, as fractions: centre y and height (1 = whole frame). */
	private float mAreaCenterY = 0.5f;
	private float mAreaHeight = 1f;

	private MultiFormatReader mEngine;
	private Map<DecodeHintType, Object> mHints;
	private byte[][] mResults = new byte[0][];
	private int[] mCodeCenter;
	private int[] mCodeSize;
	private double mCodeAngle;
	private boolean mStayAtDefaultLocation = true;

	private boolean mProcessing = false;
	private long mDeallocAfter = Long.MAX_VALUE;

	public void setSymbologyEnabled(BarcodeFormat format, boolean enabled) {
		if (enabled) {
			mEnabled.add(format);
		} else {
			mEnabled.remove(format);
		}
		// Dropping the engine makes the next decode rebuild its hints from the current set, since
		// hints are only built when there is no engine.
		mEngine = null;
	}

	public void setInverseRecognitionEnabled(boolean enabled) {
		mInverse = enabled;
	}

	/** Looks harder, as 2D codes need, on every frame. */
	public void setForce2dRecognition(boolean force) {
		mForce2d = force;
		// TRY_HARDER is only added when the hints are rebuilt, so the engine has to be dropped
		// here too.
		mEngine = null;
	}

	/** Searches only the band around centerY of that height (fractions of the frame), or the whole frame. */
	public void setActiveArea(float centerY, float height) {
		mAreaCenterY = centerY;
		mAreaHeight = height;
	}

	public synchronized void processImage(byte[] data, int size, int width, int height) {
		mProcessing = true;
		// The last frame's results are cleared first, so a rejected or codeless frame leaves no
		// stale codes or location behind.
		mResults = new byte[0][];
		mCodeCenter = null;
		mCodeSize = null;
		try {
			// The frame is skipped, with empty results, when the buffer can't hold a width ×
			// height luminance plane or no symbology is enabled.
			if (data == null || data.length < size || size < width * height || mEnabled.isEmpty()) {
				return;
			}
			// Band height is clamped to 1..height; for example, a height of 480 with mAreaHeight
			// 0.25 gives 120 rows.
			int bandHeight = Math.max(1, Math.min(height, Math.round(height * mAreaHeight)));
			// The band is centred on mAreaCenterY and moved to stay inside the frame: 480 × 0.5 −
			// 60 = 180; a centre of 0.05 gives −36, clamped to 0.
			int top = Math.max(0, Math.min(height - bandHeight, Math.round(height * mAreaCenterY - bandHeight / 2f)));
			LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, top, width, bandHeight, false);
			Result[] found = decode(source);
			// The inverted pass for light-on-dark codes runs only when the normal pass finds
			// nothing.
			if (found.length == 0 && mInverse) {
				found = decode(new InvertedLuminanceSource(source));
			}
			List<byte[]> results = new ArrayList<byte[]>();
			for (Result result : found) {
				results.add((result.getText() + ":symbology:" + name(result)).getBytes());
			}
			mResults = results.toArray(new byte[0][]);
			if (found.length > 0) {
				// Only the first code is located; its y is shifted by top, because the source is
				// cropped to the band.
				locate(found[0], top);
			}
		} finally {
			// This is cleared even when decoding throws, so canDealloc is not blocked for good.
			mProcessing = false;
		}
	}

	private Result[] decode(LuminanceSource source) {
		if (mEngine == null) {
			mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			mHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(mEnabled));
			if (mForce2d) {
				mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			}
			mEngine = new MultiFormatReader();
		}
		try {
			// The hints go with each call, as the engine takes them anew on every decode.
			return new GenericMultipleBarcodeReader(mEngine).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), mHints);
		} catch (NotFoundException e) {
			// NotFoundException only means no code was found; any other exception propagates to
			// the caller.
			return new Result[0];
		} finally {
			// The readers' state is cleared after every decode, whether it succeeded or not.
			mEngine.reset();
		}
	}

	private static String name(Result result) {
		String name = NAMES.get(result.getBarcodeFormat());
		Object identifier = result.getResultMetadata() == null ? null
				: result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
		// These are the symbology identifiers for GS1 data in QR and Data Matrix; only 2D formats
		// get the GS1- prefix.
		if (("]Q3".equals(identifier) || "]d2".equals(identifier)) && TWO_D.contains(result.getBarcodeFormat())) {
			name = "GS1-" + name;
		}
		return name;
	}

	/** Centre, size and angle of the code from its result points, in frame coordinates. */
	private void locate(Result result, int top) {
		ResultPoint[] points = result.getResultPoints();
		// With fewer than two points nothing is located, and the centre and size stay null from
		// processImage.
		if (points == null || points.length < 2) {
			return;
		}
		// -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
		// most negative one.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (ResultPoint point : points) {
			minX = Math.min(minX, point.getX());
			maxX = Math.max(maxX, point.getX());
			minY = Math.min(minY, point.getY() + top);
			maxY = Math.max(maxY, point.getY() + top);
		}
		// A 1D code is known by its scan line alone: its height is taken as half its length.
		boolean twoD = TWO_D.contains(result.getBarcodeFormat()) && points.length >= 3;
		int width = Math.round(maxX - minX);
		// For example, a scan line from x 100 to x 300 gives a width of 200 and a height of 100.
		int height = twoD ? Math.round(maxY - minY) : width / 2;
		mCodeCenter = new int[] { Math.round((minX + maxX) / 2), Math.round((minY + maxY) / 2) };
		mCodeSize = new int[] { width, height };
		// The angle runs along the edge from point 1 to point 2 of a 2D code, or along a 1D code's
		// scan line, in radians with y pointing down.
		ResultPoint from = points[twoD ? 1 : 0], to = points[twoD ? 2 : 1];
		mCodeAngle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
		mStayAtDefaultLocation = !twoD;
	}

	public byte[][] fetchResults() {
		return mResults;
	}

	/** Where the first code lies in the frame, or null when nothing was seen. */
	public int[] getCodeCenter() {
		return mCodeCenter;
	}

	public int[] getCodeSize() {
		return mCodeSize;
	}

	public double getCodeAngle() {
		return mCodeAngle;
	}

	/** 5 for a decoded code, 0 when nothing was seen. */
	public int getCodeConfidence() {
		return mResults.length > 0 ? 5 : 0;
	}

	/** True when only a 1D code's scan line is known, too little to move the indicator onto it. */
	public boolean shouldIndicatorStayAtDefaultLocation() {
		return mStayAtDefaultLocation;
	}

	/** The engine may be freed once that many seconds have passed with no frame being processed. */
	public synchronized void tryingToDealloc(int seconds) {
		// 1000L keeps the product in long arithmetic, so a large number of seconds can't overflow
		// int.
		mDeallocAfter = System.currentTimeMillis() + seconds * 1000L;
	}

	public synchronized boolean canDealloc() {
		// This stays false until tryingToDealloc is called, because the deadline starts at
		// Long.MAX_VALUE.
		return !mProcessing && System.currentTimeMillis() >= mDeallocAfter;
	}

	public synchronized void deallocRecognitionEngine() {
		// The next decode builds a new engine with the current hints.
		mEngine = null;
		mResults = new byte[0][];
		mCodeCenter = null;
	}
}
