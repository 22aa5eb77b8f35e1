/*
 * Holds a player's profile parsed from server JSON, where every field is optional and gets a
 * default, and can write it back out as JSON. A second constructor copies each field from the user
 * inside a Session. After construction only the icon URL and the secured flag can change, through
 * setIconUrl and updateSecureStatus.
 */
package com.garbevan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player of the game network, as the server describes it.
 */
public class User {

    public enum UserIconType {
        DEFAULT,
        CUSTOM
    }

    private long userId;
    private String username;
    private String countryCode;
    private UserIconType iconType = UserIconType.DEFAULT;
    private String iconUrl;
    private int friendsCount;
    private int enrollmentsCount;
    private boolean secured;

    public User(JSONObject json) {
        userId = json.optLong("id");
        username = json.optString("username", null);
        countryCode = json.optString("country", null);
        try {
            // valueOf is case-sensitive: "CUSTOM" gives CUSTOM, while "custom" or any unknown word
            // throws and falls back to DEFAULT below; an absent key reads as "DEFAULT".
            iconType = UserIconType.valueOf(json.optString("icon_used", "DEFAULT"));
        } catch (IllegalArgumentException e) {
            iconType = UserIconType.DEFAULT;
        }
        iconUrl = json.optString("icon_url", null);
        friendsCount = json.optInt("friends_count");
        enrollmentsCount = json.optInt("enrollments_count");
        secured = json.optBoolean("is_secured");
    }

    /** The user of a newly created session. */
    public User(Session session) {
        // Copies field by field instead of keeping a reference, so later changes to this object's
        // icon URL or secured flag leave the session's user unchanged.
        User user = session.getUser();
        userId = user.userId;
        username = user.username;
        countryCode = user.countryCode;
        iconType = user.iconType;
        iconUrl = user.iconUrl;
        friendsCount = user.friendsCount;
        enrollmentsCount = user.enrollmentsCount;
        secured = user.secured;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public UserIconType getIconType() {
        return iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public int getEnrollmentsCount() {
        return enrollmentsCount;
    }

    /** Takes over the secured status of a freshly fetched copy of this user. */
    public void updateSecureStatus(User user) {
        // Only secured is taken over; every other field, the icon URL included, stays as it is.
        secured = user.secured;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // The id and both counts are written as strings rather than numbers, while is_secured
        // stays a boolean.
        json.put("id", String.valueOf(userId));
        json.put("username", username);
        json.put("country", countryCode);
        json.put("icon_used", iconType.toString());
        json.put("icon_url", iconUrl);
        json.put("friends_count", String.valueOf(friendsCount));
        json.put("enrollments_count", String.valueOf(enrollmentsCount));
        json.put("is_secured", secured);
        return json;
    }
}
