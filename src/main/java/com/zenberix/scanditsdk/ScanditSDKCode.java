package com.zenberix.scanditsdk;

/**
 * A recognised barcode: its symbology's name and its data.
 */
public class ScanditSDKCode {

	private final String mSymbology;
	private final String mData;

	/**
	 * Both values are fixed once the code is built.
	 */
	public ScanditSDKCode(String symbology, String data) {
		mSymbology = symbology;
		mData = data;
	}

	public String getSymbology() {
		return mSymbology;
	}

	public String getData() {
		return mData;
	}
}
