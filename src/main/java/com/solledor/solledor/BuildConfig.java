package com.solledor.solledor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
