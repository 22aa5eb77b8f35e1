package com.garbevan.api.manager;

import com.garbevan.Achievement;
import com.garbevan.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The achievements the current user has unlocked, as synchronized from the server.
 */
public class AchievementManager {
    private static long ownerId = -1;
    private static List<Achievement> unlocked = new ArrayList<Achievement>();

    public static synchronized void setUnlockedAchievements(User owner, JSONArray unlocks) {
        List<Achievement> list = new ArrayList<Achievement>();
        for (int i = 0; unlocks != null && i < unlocks.length(); i++) {
            list.add(new Achievement(unlocks.optJSONObject(i).optLong("id")));
        }
        ownerId = owner.getUserId();
        unlocked = list;
    }

    /** The synchronized unlocks when user is their owner, else none. */
    public static synchronized List<Achievement> getUnlockedAchievements(User user) {
        if (user == null || user.getUserId() != ownerId) {
            return new ArrayList<Achievement>();
        }
        return new ArrayList<Achievement>(unlocked);
    }
}
