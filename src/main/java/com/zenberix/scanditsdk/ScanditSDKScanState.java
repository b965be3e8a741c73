/*
 * Mutable scan state whose public fields are read and written directly by other classes.
 * ScanditSDKRecognitionProcessor updates counter, codes, roughCodes, codeDecoded,
 * counterCodeDecodedChanged and stayAtDefaultLocation on each frame.
 */
package com.zenberix.scanditsdk;

import java.util.ArrayList;

public class ScanditSDKScanState {
	public boolean codeDecoded;
	public ArrayList<ScanditSDKRoughCode> roughCodes;
	public ArrayList<ScanditSDKCode> codes;
	public int counterCodeDecodedChanged;
	public int counter;
	public int counterLastDecoded;
	public long lastDecodedTime;
	public ScanditSDKCode lastCode;
	public boolean stayAtDefaultLocation;

	public ScanditSDKScanState()
	{
		super();
		reset();
	}

	public void reset()
	{
		codeDecoded = false;
		// reset allocates new lists instead of clearing the old ones, so a caller still holding an
		// old list keeps its contents.
		roughCodes = new ArrayList<ScanditSDKRoughCode>();
		codes = new ArrayList<ScanditSDKCode>();
		counterCodeDecodedChanged = 0;
		counter = 0;
		counterLastDecoded = 0;
		lastDecodedTime = 0;
		lastCode = null;
		stayAtDefaultLocation = false;
	}

	/**
	 * Returns true when codes is non-empty, lastCode is set and the first code's data equals it.
	 */
	public boolean isCodeEqualToLastCode() {
		if (codes.size() > 0 && lastCode != null) {
			ScanditSDKCode firstCode = codes.get(0);
			// Compares data only, unlike ScanditSDKRecognitionProcessor, which matches on data and
			// symbology together.
			if (!firstCode.getData().equals(lastCode.getData())) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
