package ru.tinkoff.telegram.mt;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "ru.tinkoff.telegram.mt";
	public static final String BUILD_TYPE = "mt_release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 921;
	public static final String VERSION_NAME = "1.0.6";
	public static final String HOCKEYAPP_ID = "HOCKEYAPP_ID_PLACEHOLDER";
}
