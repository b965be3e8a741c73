package com.zenberix.scanditsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide record of the scanner's events (what happened and its details), in order.
 */
public class ScanditSDKDiagnostics {

	private static ScanditSDKDiagnostics sInstance;

	/**
	 * Each event is a pair, the event first and then its details; events are only ever added.
	 */
	private final List<String[]> mEvents = new ArrayList<String[]>();

	/**
	 * The instance is created on first use, under the class lock.
	 */
	public static synchronized ScanditSDKDiagnostics getInstance() {
		if (sInstance == null) {
			sInstance = new ScanditSDKDiagnostics();
		}
		return sInstance;
	}

	public synchronized void addEvent(String event, String details) {
		mEvents.add(new String[] { event, details });
	}
}
