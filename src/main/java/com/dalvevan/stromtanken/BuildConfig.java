package com.dalvevan.stromtanken;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
