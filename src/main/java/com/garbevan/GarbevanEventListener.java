package com.garbevan;

/**
 * The game's listener for what happens on the game network.
 */
public interface GarbevanEventListener {
    void onUserDidLogin(User user);

    void onUserDidLoginWithDataSynced();

    void onUserDidFailToLogin(GarbevanError error);

    void onUserUpdated();

    void onUserSwitched(User user);

    void onDashboardAppeared();

    void onDashboardDisappeared();

    void onSuspendedPurchaseFinished(String productId);
}
