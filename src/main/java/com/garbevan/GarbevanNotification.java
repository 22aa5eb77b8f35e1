package com.garbevan;

/**
 * Notifications posted through NotificationCenter.
 */
public enum GarbevanNotification {
    /** The game's master data and the user's own data have been synchronized (or failed to be). */
    DATA_SYNCHRONIZED
}
