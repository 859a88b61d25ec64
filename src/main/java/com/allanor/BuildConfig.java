package com.allanor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
