package com.torbelia.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
