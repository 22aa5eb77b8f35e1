/*
 * Sends user commands to the server through the default GarbevanAPIClient and turns each JSON
 * answer into User objects handed to the caller's listener. Every request starts from
 * paramsWithSession, adds its own parameters and calls get with a command name. The anonymous
 * client listener then unwraps the answer, under "user" for one user or under a per-command key
 * for a list. The icon url methods sit on top of show: they read the shared
 * WebUiResourceUpdateManager cache first, call show only on a miss, and store what comes back. The
 * list variant resolves users strictly one after another, each started only from the previous
 * one's callback.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users on the server: show, update, the follow and block lists, and users' icon urls.
 */
public class UserManager {

    public interface UserShowListener {
        void onSuccess(User user);

        void onFailure(Throwable error);
    }

    public interface UpdateUserListener {
        void onSuccess(User user);

        void onFailure(Throwable error);
    }

    public interface UserListListener {
        void onSuccess(List<User> users);

        void onFailure(Throwable error);
    }

    public interface getImageURLUserListener {
        void onComplete(User user);
    }

    public interface getImageURLListUserListener {
        void onComplete(List<User> users);
    }

    /** Shows a user by id or name; null asks for the current user. */
    public static void show(String username, String include, final UserShowListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        GarbevanAPIClient.addParam(params, "user", username);
        GarbevanAPIClient.addParam(params, "include", include);
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.USER_SHOW.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // optJSONObject yields null when the answer has no "user" object, and that null
                // goes into the User constructor as it is.
                listener.onSuccess(new User(json.optJSONObject("user")));
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    /** Updates the current user with the given fields. */
    public static void update(List<NameValuePair> fields, final UpdateUserListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        // The caller's fields are appended after the session parameters, so both travel in the
        // same request.
        params.addAll(fields);
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.USER_UPDATE.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess(new User(json.optJSONObject("user")));
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    public static void fetchFollowees(String username, int offset, int limit, UserListListener listener) {
        // The key names the array in the server's answer that fetchList reads the users from.
        fetchList(GarbevanCommand.USER_FOLLOWEES, "followees", username, offset, limit, listener);
    }

    public static void fetchFollowers(String username, int offset, int limit, UserListListener listener) {
        fetchList(GarbevanCommand.USER_FOLLOWERS, "followers", username, offset, limit, listener);
    }

    /** The current user's blockees; -1 leaves offset or limit to the server. */
    public static void fetchBlockees(int offset, int limit, UserListListener listener) {
        fetchList(GarbevanCommand.USER_BLOCKEES, "blockees", null, offset, limit, listener);
    }

    private static void fetchList(GarbevanCommand command, final String key, String username, int offset, int limit,
            final UserListListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        GarbevanAPIClient.addParam(params, "user", username);
        // Only values below zero are mapped to null, so offset -1 passes null while offset 0
        // passes "0".
        GarbevanAPIClient.addParam(params, "offset", (offset < 0) ? null : String.valueOf(offset));
        GarbevanAPIClient.addParam(params, "limit", (limit < 0) ? null : String.valueOf(limit));
        GarbevanAPIClient.getDefaultClient().get(command.toString(), params, new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                List<User> users = new ArrayList<User>();
                JSONArray array = json.optJSONArray(key);
                // optJSONArray gives null for a missing or non-array key; the null check in the
                // loop condition turns that into a successful empty list instead of an exception.
                for (int i = 0; array != null && i < array.length(); i++) {
                    users.add(new User(array.optJSONObject(i)));
                }
                listener.onSuccess(users);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Sets a user's icon url: the cached one, else the server's (then cached). A user with the
     * default icon, or whose lookup fails, is handed on as it is.
     */
    public static void getImageURLForUser(final User user, final getImageURLUserListener listener) {
        // The id string serves both as the cache key and as the user argument to show, so stored
        // entries and later lookups use the same key.
        final String userId = String.valueOf(user.getUserId());
        String cached = WebUiResourceUpdateManager.getInstance().getCachedIconUrl(userId);
        // The default-icon check comes before the cache, so such a user is completed untouched
        // even if a url is cached for its id.
        if (user.getIconType() == User.UserIconType.DEFAULT) {
            listener.onComplete(user);
        } else if (cached != null) {
            user.setIconUrl(cached);
            listener.onComplete(user);
        } else {
            show(userId, null, new UserShowListener() {
                @Override
                public void onSuccess(User shown) {
                    user.setIconUrl(shown.getIconUrl());
                    // A null url is stored as well; a later lookup then reads null from the map
                    // and goes to the server again.
                    WebUiResourceUpdateManager.getInstance().setCachedIconUrl(userId, shown.getIconUrl());
                    listener.onComplete(user);
                }

                @Override
                public void onFailure(Throwable error) {
                    // Failure still completes, with the user's icon url left as it was, so a list
                    // resolution moves on past a failed lookup.
                    listener.onComplete(user);
                }
            });
        }
    }

    /** getImageURLForUser for each user in turn, then the whole list. */
    public static void getImageURLForListUser(final List<User> users, final getImageURLListUserListener listener) {
        resolveFrom(0, users, listener);
    }

    private static void resolveFrom(final int index, final List<User> users, final getImageURLListUserListener listener) {
        // Recursion ends once index passes the last user, and an empty list completes at once at
        // index 0. Each next call starts only from the previous user's onComplete, so lookups run
        // one at a time in list order, and the same list object is handed back with its users
        // updated in place.
        if (index >= users.size()) {
            listener.onComplete(users);
            return;
        }
        getImageURLForUser(users.get(index), new getImageURLUserListener() {
            @Override
            public void onComplete(User user) {
                resolveFrom(index + 1, users, listener);
            }
        });
    }
}
