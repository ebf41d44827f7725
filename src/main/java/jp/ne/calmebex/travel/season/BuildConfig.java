package jp.ne.calmebex.travel.season;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
