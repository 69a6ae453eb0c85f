package br.com.melvono.mapeia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
