package com.garbevan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scores of a finished match, by user id. toString() gives "userId:score,userId:score", the form
 * the server takes.
 */
public class GameSet {
    private final Map<Long, Long> scores = new LinkedHashMap<Long, Long>();

    public void setScore(User user, long score) {
        scores.put(user.getUserId(), score);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Long, Long> entry : scores.entrySet()) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return text.toString();
    }
}
