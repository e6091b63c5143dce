package com.beldelix.cnbc;

public final class BuildConfig {

    public final static boolean DEBUG = true;

}
