/*
 * Extends the Worklight push GCMIntentService unchanged, inheriting all of its push handling.
 */
package com.seltarix.myCoop;

public class GCMIntentService extends com.worklight.androidgap.push.GCMIntentService {

}
