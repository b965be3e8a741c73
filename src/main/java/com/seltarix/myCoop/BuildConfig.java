package com.seltarix.myCoop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
