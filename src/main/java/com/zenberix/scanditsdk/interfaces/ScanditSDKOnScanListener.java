package com.zenberix.scanditsdk.interfaces;

import com.zenberix.scanditsdk.ScanditSDKCode;

import java.util.ArrayList;

/**
 * Receives every code of a scan at once, while a scan requirement is set.
 */
public interface ScanditSDKOnScanListener {

	/**
	 * Called once per scan, with all of that scan's codes in one list.
	 */
	void didScan(ArrayList<ScanditSDKCode> codes);
}
