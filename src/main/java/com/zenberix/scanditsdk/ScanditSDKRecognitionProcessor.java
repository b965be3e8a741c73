/*
 * Turns one camera preview frame into updated scan state. performRecognition hands the frame to
 * the barcode reader and works out scale factors from image to overlay. updateScanStateInformation
 * then rebuilds the shared ScanditSDKScanState in place. It bumps the frame counter and replaces
 * the code list with the reader's deduplicated results. When a scan requirement is set, it keeps
 * codes from the previous frame. It also records the frames where decoding starts or stops and
 * adds one rough code for the located barcode. The reader and state objects come from the caller.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class ScanditSDKRecognitionProcessor {

	private Context mContext;
	private ScanditSDKBarcodeReader mBarcodeReader;
	private ScanditSDKScanState mScanState;

	public ScanditSDKRecognitionProcessor(Context context, ScanditSDKBarcodeReader reader, ScanditSDKScanState state){
		mContext = context;
		mBarcodeReader = reader;
		mScanState = state;
	}

	public void performRecognition(byte[] data, int width, int height, int guiOverlayWidth, int guiOverlayHeight, boolean usesFrontCamera){
		if (data == null){
			Log.e("ScanditSDK", "The data returned by the camera is null.");
		} else {
			if(data.length < width * height){
				Log.e("ScanditSDK", "The image information for camera preview images ("
						+ data.length + " bytes) is not consistent with the image dimensions ("
						+ width + "x" + height + " = min." + width * height + " bytes required)."
						+" No recognition is performed.");
			}
			if(mBarcodeReader != null){
				mBarcodeReader.processImage(data, width * height, width, height);
			}
			// The overlay's longer side pairs with image width and its shorter side with height,
			// so the factors do not depend on overlay orientation; overlay 480x800 with image
			// 640x480 gives W=800, H=480, factorX=1.25, factorY=1.0.
			int guiOverlayW = Math.max(guiOverlayWidth, guiOverlayHeight);
			int guiOverlayH = Math.min(guiOverlayWidth, guiOverlayHeight);
			float factorX = (float) guiOverlayW / (float) width;
			float factorY = (float) guiOverlayH / (float) height;
			// The overlay sizes are passed in their original order, because ScanditSDKRoughCode
			// subtracts from them according to the preview rotation.
			updateScanStateInformation(mContext, guiOverlayWidth, guiOverlayHeight, factorX, factorY, usesFrontCamera);
		}
	}

	private void updateScanStateInformation(Context context, int guiOverlayWidth, int guiOverlayHeight, float factorX, float factorY,boolean usesFrontCamera){

		// counter counts processed frames; counterCodeDecodedChanged stores the counter value of
		// the frame where decoding last started or stopped.
		mScanState.counter++;
		mScanState.roughCodes.clear();
		// Snapshot of last frame's codes, used to detect new codes and, with a requirement, to
		// carry old codes forward. Taken before any clearing, so it holds them in both cases.
		ArrayList<ScanditSDKCode> oldCodes = new ArrayList<ScanditSDKCode>(mScanState.codes);

		mScanState.codes.clear();

		// With no results, codeDecoded drops and the change frame is recorded. If the reader also
		// has no code center, the method returns with codes and roughCodes empty, so on such a
		// frame old codes are not carried forward even when a requirement is set.
		if(mBarcodeReader.fetchResults().length <= 0){
			if(mScanState.codeDecoded){
				mScanState.codeDecoded = false;
				mScanState.counterCodeDecodedChanged = mScanState.counter;
			}
			if(mBarcodeReader.getCodeCenter() == null){
				return;
			}
		}

		boolean newBarcodeFound = false;
		for (byte[] fetchedBytes : mBarcodeReader.fetchResults()){
			if(fetchedBytes != null){
				if(fetchedBytes.length > 0){
					String fetchedResult = new String(fetchedBytes);
					String[] codeStr = getCodeAndSymbology(fetchedResult);
					boolean wasCodeFoundPreviously = false;
					// A match needs both data and symbology, so the same data under another
					// symbology counts as new.
					for(ScanditSDKCode existingCode : oldCodes){
						if (existingCode.getData().equals(codeStr[0])
								&& existingCode.getSymbology().equals(codeStr[1])){
							wasCodeFoundPreviously = true;
						}
					}
					// One unseen result is enough to mark the frame as having a new barcode.
					if (!wasCodeFoundPreviously){
						newBarcodeFound = true;
					}

					// Drops repeats within this frame, so each data and symbology pair appears at
					// most once in codes.
					boolean codeIsDuplicate = false;
					for(ScanditSDKCode existingCode : mScanState.codes){
						if (existingCode.getData().equals(codeStr[0])
								&& existingCode.getSymbology().equals(codeStr[1])){
							codeIsDuplicate = true;
						}
					}
					if(!codeIsDuplicate){
						ScanditSDKCode code = new ScanditSDKCode(codeStr[1], codeStr[0]);
						mScanState.codes.add(code);
					}
				}
			}
		}

		// With a requirement set, old codes missing from this frame are appended after the current
		// ones, so codes grows across frames; old [A] and new [B] give [B, A].
		if(ScanditSDKGlobals.getInstance(context).getScanRequirement() != null){
			for(ScanditSDKCode oldCode : oldCodes){
				boolean codeExists = false;
				for(ScanditSDKCode code : mScanState.codes){
					if(oldCode.getData().equals(code.getData()) && oldCode.getSymbology().equals(code.getSymbology())){
						codeExists = true;
					}
				}
				if(!codeExists){
					mScanState.codes.add(oldCode);
				}
			}
		}


		// Updates the change frame each time a new code appears, even if codeDecoded was already
		// true.
		if(newBarcodeFound){
			mScanState.counterCodeDecodedChanged = mScanState.counter;
			mScanState.codeDecoded = true;
		}

		mScanState.stayAtDefaultLocation = mBarcodeReader.shouldIndicatorStayAtDefaultLocation();
		if(mBarcodeReader.getCodeCenter() != null){
			int[] center = mBarcodeReader.getCodeCenter();
			int[] locationSize = mBarcodeReader.getCodeSize();
			ScanditSDKRoughCode roughCode = new ScanditSDKRoughCode(context, center, mBarcodeReader.getCodeAngle(), guiOverlayWidth, guiOverlayHeight, factorX, factorY, usesFrontCamera);
			// Both sides are scaled by the larger factor, which keeps their ratio; a located size
			// of 100x40 with factors 1.25 and 1.0 gives long side 125 and short side 50.
			roughCode.setLongSide((int)(Math.max(locationSize[0], locationSize[1]) * Math.max(factorX,factorY)));
			roughCode.setShortSide((int)(Math.min(locationSize[0], locationSize[1]) * Math.max(factorX,factorY)));
			roughCode.setLikelihood(mBarcodeReader.getCodeConfidence());
			mScanState.roughCodes.add(roughCode);
		}
	}

	/**
	 * Splits at the first ":symbology:" into data and symbology, each trimmed; "abc:symbology:xyz"
	 * gives ["abc", "xyz"]. Returns null for null or blank input and when the separator is absent.
	 */
	private String[] getCodeAndSymbology(String concatString) {
		String [] result = null;
		if (concatString == null || concatString.trim().length() == 0) {
			return result;
		}
		result = new String[2];

		int i = concatString.indexOf(":symbology:");
		if (i < 0) {
			return null;
		}
		result[0] = concatString.substring(0, i).trim();
		result[1] = concatString.substring(i + ":symbology:".length()).trim();

		return result;

	}

}
