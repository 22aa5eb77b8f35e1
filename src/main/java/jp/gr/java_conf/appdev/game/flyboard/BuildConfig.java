package jp.gr.java_conf.appdev.game.flyboard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
