package com.garbevan;

/**
 * The state of the connection to the game network.
 */
public class GarbevanCore {
    private static final GarbevanCore instance = new GarbevanCore();

    public static GarbevanCore getInstance() {
        return instance;
    }

    /** True once a session has been created for the current user. */
    public boolean hasActiveSession() {
        return GarbevanController.getSessionID() != null;
    }
}
