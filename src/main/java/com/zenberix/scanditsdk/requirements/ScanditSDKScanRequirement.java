package com.zenberix.scanditsdk.requirements;

/**
 * Given to startScanning to ask for scans as a whole: while one is set, the codes of a scan build
 * up across frames and reach the on-scan listeners together (didScan) instead of one by one.
 */
public class ScanditSDKScanRequirement {
}
