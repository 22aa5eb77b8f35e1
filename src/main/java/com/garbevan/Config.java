/*
 * Holds the game's key, secret, title and version, given once to the constructor, along with a set
 * of feature switches that all start false and are turned on through their setters. The same
 * object is passed to Garbevan.start, which hands it to GarbevanController.init and to the guest
 * login. Other code reads the switches through the is... getters, while the quick-match flag and
 * the RTT threshold are fixed values and have no setter.
 */
package com.garbevan;

/**
 * The game's settings for the game network: its key and secret, title, version and the features it
 * uses.
 */
public class Config {
    /**
     * Public and not final, unlike the key, secret and title, so the version can still be changed
     * after construction.
     */
    public String mGameVersion;

    /**
     * The key, secret and title are fixed for the life of the object, because no setter exists for
     * them.
     */
    private final String gameKey;
    private final String gameSecret;
    private final String gameTitle;

    /**
     * Each switch starts false, so a feature stays off unless its setter is called before the
     * config is used.
     */
    private boolean imeiLoginDisabled = false;
    private boolean shouldShowRegistrationAutomatically = false;
    private boolean achievementEnabled = false;
    private boolean internetMatchEnabled = false;
    private boolean itemsEnabled = false;
    private boolean leaderboardsEnabled = false;
    private boolean lobbyEnabled = false;
    private boolean nearbyMatchEnabled = false;
    private boolean storeEnabled = false;

    public Config(String gameKey, String gameSecret, String gameTitle, String gameVersion) {
        this.gameKey = gameKey;
        this.gameSecret = gameSecret;
        this.gameTitle = gameTitle;
        this.mGameVersion = gameVersion;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setIMEILoginDisabled(boolean disabled) {
        imeiLoginDisabled = disabled;
    }

    public void setShouldShowRegistrationAutomaticallly(boolean show) {
        shouldShowRegistrationAutomatically = show;
    }

    public boolean isAchievementEnabled() {
        return achievementEnabled;
    }

    public void setAchievementEnabled(boolean enabled) {
        achievementEnabled = enabled;
    }

    public boolean isInternetMatchEnabled() {
        return internetMatchEnabled;
    }

    public void setInternetMatchEnabled(boolean enabled) {
        internetMatchEnabled = enabled;
    }

    public boolean isItemsEnabled() {
        return itemsEnabled;
    }

    public void setItemsEnabled(boolean enabled) {
        itemsEnabled = enabled;
    }

    public boolean isLeaderboardsEnabled() {
        return leaderboardsEnabled;
    }

    public void setLeaderboardsEnabled(boolean enabled) {
        leaderboardsEnabled = enabled;
    }

    public boolean isLobbyEnabled() {
        return lobbyEnabled;
    }

    public void setLobbyEnabled(boolean enabled) {
        lobbyEnabled = enabled;
    }

    public boolean isNearbyMatchEnabled() {
        return nearbyMatchEnabled;
    }

    public void setNearbyMatchEnabled(boolean enabled) {
        nearbyMatchEnabled = enabled;
    }

    public boolean isStoreEnabled() {
        return storeEnabled;
    }

    public void setStoreEnabled(boolean enabled) {
        storeEnabled = enabled;
    }

    /** Matches are always chosen by the player, never only by quick match. */
    public boolean isQuickMatchOnly() {
        // The result is a constant rather than a stored switch, so no call on this object can make
        // it return true.
        return false;
    }

    /** Round-trip time, in milliseconds, above which a match peer counts as slow. */
    public int getRTTThreshold() {
        // The threshold is fixed in code and is the same for every game: for example, a measured
        // round trip of 350 is above it and 250 is not.
        return 300;
    }
}
