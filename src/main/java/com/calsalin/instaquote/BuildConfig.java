package com.calsalin.instaquote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
