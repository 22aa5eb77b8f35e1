/*
 * Runs three session-authenticated GET requests in a fixed chain, each started only from the
 * success callback of the one before: master data, then achievement unlocks, then item ownerships.
 * Each response is stored in its manager as soon as it arrives, and the listener hears onSuccess
 * once, after the last store. The first failure goes to onFailure and ends the chain, leaving the
 * stores already made in place.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.AchievementManager;
import com.garbevan.api.manager.ItemManager;
import com.garbevan.api.manager.MasterManager;

import org.json.JSONObject;

/**
 * Brings the game's master data, the current user's achievement unlocks and item ownerships from the
 * server into MasterManager, AchievementManager and ItemManager, one after the other.
 */
public class DataSynchronizer {

    public interface DataSynchronizerListener {
        void onSuccess();

        void onFailure(GarbevanError error);
    }

    public void sync(final DataSynchronizerListener listener) {
        fetch(GarbevanCommand.GAME_MASTER_DATA, listener, new Step() {
            @Override
            public void done(JSONObject masterData) {
                MasterManager.getInstance().setMasterData(masterData);
                fetch(GarbevanCommand.ACHIEVEMENT_UNLOCKS, listener, new Step() {
                    @Override
                    public void done(JSONObject unlocks) {
                        // The current user is read when the unlock response arrives, not when sync
                        // starts, and becomes the owner of the stored unlocks.
                        AchievementManager.setUnlockedAchievements(
                                GarbevanController.getInstance().getCurrentUser(), unlocks.optJSONArray("unlocks"));
                        fetch(GarbevanCommand.ITEM_OWNERSHIPS, listener, new Step() {
                            @Override
                            public void done(JSONObject ownerships) {
                                ItemManager.setItemOwnerships(ownerships.optJSONArray("ownerships"));
                                listener.onSuccess();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The continuation that fetch runs with the parsed response on success; a failure never
     * reaches it.
     */
    private interface Step {
        void done(JSONObject json);
    }

    private void fetch(GarbevanCommand command, final DataSynchronizerListener listener, final Step next) {
        GarbevanAPIClient.getDefaultClient().get(command.toString(), GarbevanAPIClient.paramsWithSession(),
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                next.done(json);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                // Wraps the client's Throwable in a GarbevanError and does not call next, which
                // stops the chain.
                listener.onFailure(new GarbevanError(error));
            }
        });
    }
}
