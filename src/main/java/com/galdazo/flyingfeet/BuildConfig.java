package com.galdazo.flyingfeet;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
