package ch.cybeno.kkmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
