package com.garbevan;

import com.garbevan.api.db.DataSynchronizer;

/**
 * The session listener the SDK uses: installs the new session and user, tells the game (a login, or
 * a switch when the user differs from the one before) and then synchronizes the data, which ends in
 * GarbevanCoreSessionManagerListener$1$2 posting DATA_SYNCHRONIZED.
 */
class GarbevanCoreSessionManagerListener$1 extends GarbevanCoreSessionManagerListener {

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

        new DataSynchronizer().sync(new GarbevanCoreSessionManagerListener$1$2(this));
    }
}
