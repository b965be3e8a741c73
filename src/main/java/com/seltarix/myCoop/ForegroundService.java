/*
 * Subclasses the Worklight foreground service, adding no members, so every behavior is inherited.
 */
package com.seltarix.myCoop;

import com.worklight.androidgap.WLForegroundService;

public class ForegroundService extends WLForegroundService {
	
}
