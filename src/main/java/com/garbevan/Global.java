package com.garbevan;

import java.util.HashMap;
import java.util.Map;

/**
 * What the dashboard's pages said about themselves in their handshake: whether a page may be read
 * offline and which header buttons it disables, by url.
 */
public class Global {

    static class PageCache {
        final boolean offlineReadable;
        final String disabledHeaderButtons;

        PageCache(boolean offlineReadable, String disabledHeaderButtons) {
            this.offlineReadable = offlineReadable;
            this.disabledHeaderButtons = disabledHeaderButtons;
        }
    }

    static final Map<String, PageCache> pageCaches = new HashMap<String, PageCache>();

    public static synchronized void setPageCache(String url, boolean offlineReadable, String disabledHeaderButtons) {
        pageCaches.put(url, new PageCache(offlineReadable, disabledHeaderButtons));
    }
}
