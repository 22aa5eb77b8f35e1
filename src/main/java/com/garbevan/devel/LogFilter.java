package com.garbevan.devel;

/**
 * Areas of the SDK's debug and info log. PNLog.d and PNLog.i write a line only while its filter is
 * enabled.
 */
public enum LogFilter {
    APPLICATION(true),
    DASHBOARD(true),
    GAME_SESSION(true),
    HTTP_REQUEST(true),
    MATCH(true),
    NETWORK_MATCH(true),
    SOCIAL(true),
    WEBUI_REQUEST(true);

    private final boolean enabled;

    LogFilter(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean IsEnabled() {
        return enabled;
    }
}
