package com.garbevan;

/**
 * Told when a session has been created (guest login at start, or a switch to another account).
 * createSessionListener is the one the SDK uses; see GarbevanCoreSessionManagerListener$1.
 */
public abstract class GarbevanCoreSessionManagerListener {

    public static final GarbevanCoreSessionManagerListener createSessionListener =
            new GarbevanCoreSessionManagerListener$1();

    /**
     * @param userInfo passed on by the callers as they have it; not used here
     */
    public abstract void onSessionCreated(String sessionId, User user, Game game, Object userInfo);
}
