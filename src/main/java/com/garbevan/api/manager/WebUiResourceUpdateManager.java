/*
 * Holds one process-wide map from user id string to icon url, shared by UserManager's icon
 * lookups. Both accessors synchronize on the single instance, so callbacks on different threads
 * can read and write the map.
 */
package com.garbevan.api.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the icon urls of users already looked up, by user id.
 */
public class WebUiResourceUpdateManager {
    private static final WebUiResourceUpdateManager instance = new WebUiResourceUpdateManager();

    private final Map<String, String> iconUrls = new HashMap<String, String>();

    public static WebUiResourceUpdateManager getInstance() {
        return instance;
    }

    public synchronized String getCachedIconUrl(String userId) {
        return iconUrls.get(userId);
    }

    public synchronized void setCachedIconUrl(String userId, String iconUrl) {
        iconUrls.put(userId, iconUrl);
    }
}
