package com.dalranix.adjustmp3speed;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
