package com.torbedex.lovecalculator2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
