package com.renvator.knmv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
