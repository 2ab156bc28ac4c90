package com.brilenix.app.cccm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
