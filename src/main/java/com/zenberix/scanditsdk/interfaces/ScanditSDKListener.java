package com.zenberix.scanditsdk.interfaces;

/**
 * Receives what the overlay reports; the overlay calls these by name through reflection, so an
 * implementing class must be public.
 */
public interface ScanditSDKListener {

	/** A barcode was recognised: its data and its symbology's name (EAN13, QR, ...). */
	void didScanBarcode(String barcode, String symbology);

	/** The search bar's button was pressed with this text. */
	void didManualSearch(String text);
}
