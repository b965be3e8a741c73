package com.zenberix.scanditsdk;

/**
 * Process-wide holder that shares one barcode reader between subscribers and frees its engine once
 * the last subscriber leaves.
 */
public class ScanditSDKBarcodeReaderFactory {

	private static ScanditSDKBarcodeReaderFactory sInstance = null;
	/**
	 * Count of live subscribers; each subscribeForReader must be matched by exactly one
	 * unsubscribe. Count and reader change only under this factory's lock.
	 */
	private int mReaderSubscriptions = 0;
	private ScanditSDKBarcodeReader mBarcodeReader;

	/**
	 * Lazily created once; the same factory serves every subscriber.
	 */
	protected static synchronized ScanditSDKBarcodeReaderFactory getInstance() {
		if (sInstance == null) {
			sInstance = new ScanditSDKBarcodeReaderFactory();
		}
		return sInstance;
	}

	/**
	 * The first subscriber creates the reader; later subscribers reuse the same instance.
	 */
	protected synchronized ScanditSDKBarcodeReader subscribeForReader(){
		mReaderSubscriptions += 1;
		if(mBarcodeReader == null){
			loadBarcodeReader();
		}
		return mBarcodeReader;
	}
	protected synchronized void unsubscribe(){
		mReaderSubscriptions -= 1;
		// Below one subscriber, freeing starts in the background. An extra unsubscribe drives the
		// count negative, and the loop still treats that as no subscribers.
		if(mReaderSubscriptions < 1){
			mBarcodeReader.tryingToDealloc(2);
			new DeallocThread().start();
		}
	}

	private void loadBarcodeReader (){
		mBarcodeReader = new ScanditSDKBarcodeReader();
	}

	private class DeallocThread extends Thread{
		public DeallocThread(){
			super();
		}

		public void run(){
			// Rechecks the count on every pass, so a new subscription before the engine can be
			// freed cancels the teardown. Check and free hold the factory's lock, so no
			// subscription comes in between them.
			while(mBarcodeReader != null && mReaderSubscriptions <= 0){
				synchronized (ScanditSDKBarcodeReaderFactory.this) {
					if(mBarcodeReader != null && mReaderSubscriptions <= 0 && mBarcodeReader.canDealloc()){
						mBarcodeReader.deallocRecognitionEngine();
						// The freed reader and the count are dropped, so the next subscriber,
						// which may already hold this factory, gets a fresh reader.
						mBarcodeReader = null;
						mReaderSubscriptions = 0;
						break;
					}
				}
				try {
					// Polls once per second until the reader reports it can be freed; an
					// interrupt just causes another check.
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
		}
	}
}
