package com.garbevan;

/**
 * An achievement of the game, by its id.
 */
public class Achievement {
    private final long achievementId;

    public Achievement(long achievementId) {
        this.achievementId = achievementId;
    }

    public long getAchievementId() {
        return achievementId;
    }
}
