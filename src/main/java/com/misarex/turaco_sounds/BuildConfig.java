package com.misarex.turaco_sounds;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
