package com.welrenia.txwgen2;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.welrenia.txwgen2";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 10;

    public static final String VERSION_NAME = "10";
}
