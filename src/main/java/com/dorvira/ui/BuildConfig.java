package com.dorvira.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
