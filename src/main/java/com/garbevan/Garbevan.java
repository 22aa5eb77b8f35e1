package com.garbevan;

import android.app.Activity;
import android.content.Intent;

import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.ui.DashboardActivity;

import java.util.List;

/**
 * The game's entry to the game network.
 */
public class Garbevan {

    public interface FetchRankOnLeaderboardListener {
        void onSuccess(Rank rank);

        void onFailure(GarbevanError error);
    }

    public interface PurchaseListener {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /**
     * Starts the SDK and logs the player in as the guest of this installation.
     */
    public static void start(Activity activity, Config config, final GarbevanEventListener listener) {
        GarbevanController controller = GarbevanController.init(activity, config, listener);
        SessionManager.createGuest(controller.getInternalSettings().getInstallationId(), config,
                new SessionManager.SessionCreationListener() {
            @Override
            public void onSuccess(Session session) {
                GarbevanCoreSessionManagerListener.createSessionListener.onSessionCreated(
                        session.getSessionID(), new User(session), session.getGame(), null);
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onUserDidFailToLogin(new GarbevanError(error));
            }
        });
    }

    /** Opens the dashboard on the leaderboards page. */
    public static void launchDashboardWithLeaderboardsView(Activity activity) {
        String server = GarbevanController.getInstance().getInternalSettings().getServerUrl();
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(DashboardActivity.EXTRA_URL, server + "dashboard/leaderboards");
        activity.startActivity(intent);
    }

    /**
     * Posts a time, in seconds, to a leaderboard as a score in hundredths of a second, in the
     * background. Returns the seconds that the posted score stands for.
     */
    public static double postTimeScore(double seconds, int leaderboardId) {
        long score = Math.round(seconds * 100);
        LeaderboardManager.postScore(leaderboardId, score);
        return score / 100.0;
    }

    /** Asks for the current user's rank on a leaderboard; a user without a score there fails. */
    public static void fetchRankOnLeaderboard(final int leaderboardId, final FetchRankOnLeaderboardListener listener) {
        LeaderboardManager.fetchRanks(leaderboardId, new LeaderboardManager.FetchScoresListener() {
            @Override
            public void onSuccess(List<Rank> ranks) {
                if (ranks.isEmpty()) {
                    listener.onFailure(new GarbevanError(
                            new Exception("No score on leaderboard " + leaderboardId + ".")));
                } else {
                    listener.onSuccess(ranks.get(0));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onFailure(new GarbevanError(error));
            }
        });
    }
}
