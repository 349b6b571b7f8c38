package com.mx.obdevel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
