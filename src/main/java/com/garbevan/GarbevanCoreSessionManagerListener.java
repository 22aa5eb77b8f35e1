package com.garbevan;

import com.garbevan.api.db.DataSynchronizer;
import com.garbevan.devel.PNLog;

/**
 * Told when a session has been created (guest login at start, or a switch to another account).
 * createSessionListener is the one the SDK uses; see SessionCreatedListener.
 */
public abstract class GarbevanCoreSessionManagerListener {

    public static final GarbevanCoreSessionManagerListener createSessionListener =
            new SessionCreatedListener();

    /**
     * @param userInfo passed on by the callers as they have it; not used here
     */
    public abstract void onSessionCreated(String sessionId, User user, Game game, Object userInfo);

    /**
     * The session listener the SDK uses: installs the new session and user, tells the game (a login,
     * or a switch when the user differs from the one before) and then synchronizes the data, which
     * ends in DataSyncedListener posting DATA_SYNCHRONIZED.
     */
    static class SessionCreatedListener extends GarbevanCoreSessionManagerListener {

        @Override
        public void onSessionCreated(String sessionId, User user, Game game, Object userInfo) {
            GarbevanController controller = GarbevanController.getInstance();
            User previous = controller.getCurrentUser();
            controller.setSession(sessionId, user);

            if (previous != null && previous.getUserId() != user.getUserId()) {
                controller.getEventListener().onUserSwitched(user);
            } else {
                controller.getEventListener().onUserDidLogin(user);
            }

            new DataSynchronizer().sync(new DataSyncedListener(this));
        }
    }

    static class DataSyncedListener implements DataSynchronizer.DataSynchronizerListener {
        final SessionCreatedListener sessionListener;

        DataSyncedListener(SessionCreatedListener outer) {
            this.sessionListener = outer;
        }

        @Override
        public void onSuccess() {
            NotificationCenter.getInstance().postNotification(GarbevanNotification.DATA_SYNCHRONIZED);
        }

        @Override
        public void onFailure(GarbevanError error) {
            PNLog.e(error != null ? error.message : "error");
            NotificationCenter.getInstance().postNotification(GarbevanNotification.DATA_SYNCHRONIZED);
        }
    }
}
