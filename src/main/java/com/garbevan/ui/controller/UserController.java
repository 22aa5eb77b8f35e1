/*
 * Serves user-related page requests: each handler reads string parameters from the shared request,
 * calls UserManager, SessionManager or the controller, and answers by setting request.response or
 * a status helper before calling performCallback. The list handlers (blockees, followees,
 * followers) and show run two asynchronous steps, first fetching users and then filling in their
 * image URLs, and only serialize the users returned by that second step. block, follow, secure,
 * unblock and unfollow hand their work to asyncRequest with a command constant. switch_by_password
 * replaces the session and notifies the core session listener, the same way a Twitter account
 * switch does.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCoreSessionManagerListener;
import com.garbevan.Session;
import com.garbevan.User;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.manager.UserManager;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserController extends NativeController {

    public void update_current_user() {
        request.waitForServerResponse();
        UserManager.show(null, /** NULL -> asked to current user **/
        null, new UserManager.UserShowListener() {
            @Override
            public void onSuccess(User user) {
                // The fetched user is merged into the controller's existing current user, and the
                // response below serializes that merged object rather than the fetched one.
                GarbevanController.getInstance().getCurrentUser().updateSecureStatus(user);

                JSONObject json = new JSONObject();
                try {
                    json.put("status", "ok");
                    json.put("current_user", GarbevanController.getInstance()
                            .getCurrentUser().toJSONObject());
                    // The JSON is written straight into request.response instead of going through
                    // setAsOk, giving {"status":"ok","current_user":{...}}.
                    request.response = json.toString();
                    request.performCallback();
                } catch (JSONException e) {
                    request.setAsError();
                    request.performCallback();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }
        });
    }
    
    public void switch_by_password() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String account = params.get("account");
        String password = params.get("password");

        // Creates a new session from the account and password parameters; a missing parameter is
        // passed on as null.
        SessionManager.createByPassword(account, password, GarbevanController
                .getInstance().getConfig(), new SessionManager.SessionCreationListener() {
            @Override
            public void onSuccess(Session session) {
                // Call session manager listener
                GarbevanCoreSessionManagerListener.createSessionListener
                        .onSessionCreated(session.getSessionID(), new User(session),
                                session.getGame(), null);

                request.setAsOk();
                request.performCallback();
            }

            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }

        });
    }
    
    public void blockees() {
        request.waitForServerResponse();
        // -1 marks an absent offset or limit and is passed to fetchBlockees unchanged; followees
        // and followers use 0 as their default offset instead.
        int offset = -1;
        int limit = -1;

        Map<String, String> params = request.getParams();
        if (params.get("offset") != null) {
            // Integer.valueOf throws NumberFormatException for non-numeric text such as "ten",
            // which escapes before any callback runs; "20" becomes 20.
            offset = Integer.valueOf(params.get("offset"));
        }

        if (params.get("limit") != null) {
            limit = Integer.valueOf(params.get("limit"));
        }

        UserManager.fetchBlockees(offset, limit, new UserManager.UserListListener() {
            @Override
            public void onSuccess(final List<User> users) {
                // Image URLs are resolved for the whole list in one call, and the list handed to
                // onComplete is the one that gets serialized.
                UserManager.getImageURLForListUser(users,
                        new UserManager.getImageURLListUserListener() {

                    @Override
                    public void onComplete(List<User> users) {
                        try {
                            JSONObject json = new JSONObject();
                    
                            JSONArray blockees = new JSONArray();
                            for (User user : users) {
                                blockees.put(user.toJSONObject());
                            }
                            json.put("blockees", blockees);
                            // Unlike followees and followers, this response also carries
                            // "status":"ok", for example {"blockees":[...],"status":"ok"}.
                            json.put("status", "ok");
                            request.response = json.toString();
                            request.performCallback();
                        } catch (JSONException e) {
                            request.setAsError();
                            request.performCallback();
                        }
                    }
                    
                });
            }

            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }

        });
    }
    
    public void block() {
        // Block, follow, secure, unblock and unfollow all go through asyncRequest with their
        // GarbevanCommand. Only the command differs.
        asyncRequest(GarbevanCommand.USER_BLOCK);
    }
    
    public void follow() {
        asyncRequest(GarbevanCommand.USER_FOLLOW);
    }
    
    public void followees() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String username = params.get("user");
        // Offset defaults to 0 when absent, but limit has no default.
        int offset = 0;
        if (params.get("offset") != null) {
            offset = Integer.parseInt(params.get("offset"));
        }
        // limit is required: Integer.parseInt(null) throws NumberFormatException, so a request
        // without "limit" fails before any fetch or callback.
        int limit = Integer.parseInt(params.get("limit"));
        
        UserManager.fetchFollowees(username, offset, limit, new UserManager.UserListListener() {
            @Override
            public void onSuccess(final List<User> users) {
                UserManager.getImageURLForListUser(users,
                        new UserManager.getImageURLListUserListener() {

                    @Override
                    public void onComplete(List<User> users) {
                        try {
                            JSONObject json = new JSONObject();
                    
                            JSONArray followees = new JSONArray();
                            for (User user : users) {
                                followees.put(user.toJSONObject());
                            }
                            // The response is {"followees":[...]} with no "status" key.
                            json.put("followees", followees);
                            request.response = json.toString();
                            request.performCallback();
                        } catch (JSONException e) {
                            request.setAsError();
                            request.performCallback();
                        }
                    }
                    
                });
            }
            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }
        });
    }
    
    public void followers() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String username = params.get("user");
        int offset = 0;
        if (params.get("offset") != null) {
            offset = Integer.parseInt(params.get("offset"));
        }
        // As in followees, a missing or non-numeric "limit" throws here before the fetch starts.
        int limit = Integer.parseInt(params.get("limit"));
        
        UserManager.fetchFollowers(username, offset, limit, new UserManager.UserListListener() {
            @Override
            public void onSuccess(final List<User> users) {
                UserManager.getImageURLForListUser(users,
                        new UserManager.getImageURLListUserListener() {

                    @Override
                    public void onComplete(List<User> users) {
                        try {
                            JSONObject json = new JSONObject();
                    
                            JSONArray followers = new JSONArray();
                            for (User user : users) {
                                followers.put(user.toJSONObject());
                            }
                            // The response is {"followers":[...]} with no "status" key.
                            json.put("followers", followers);
                            request.response = json.toString();
                            request.performCallback();
                        } catch (JSONException e) {
                            request.setAsError();
                            request.performCallback();
                        }
                    }
                    
                });
            }
            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }
        });
    }
    
    public void secure() {
        asyncRequest(GarbevanCommand.USER_SECURE);
    }
    
    public void show() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        String username = params.get("user");
        String include = params.get("include");

        // "user" and "include" are passed through as given and may be null; update_current_user
        // passes null for both.
        UserManager.show(username, include, new UserManager.UserShowListener() {
            @Override
            public void onSuccess(User user) {

                // The user is serialized only after its image URL has been filled in, under the
                // key "user".
                UserManager.getImageURLForUser(user,
                        new UserManager.getImageURLUserListener() {

                    @Override
                    public void onComplete(User user) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("user", user.toJSONObject());
                            request.response = json.toString();
                            request.performCallback();
                        } catch (JSONException e) {
                            request.setAsError();
                            request.performCallback();
                        }
                    }
                    
                });

            }
            
            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }

        });
    }
    
    public void unblock() {
        asyncRequest(GarbevanCommand.USER_UNBLOCK);
    }
    
    public void unfollow() {
        asyncRequest(GarbevanCommand.USER_UNFOLLOW);
    }
    
    public void update() {
        request.waitForServerResponse();
        
        // Without a controller instance the request fails with a bare error and nothing is sent.
        if (GarbevanController.getInstance() != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Map<String, String> jsParams = request.getParams();
            // Every page parameter is copied unchanged into a name-value pair, so the update sends
            // exactly the fields the page supplied, in the map's iteration order.
            for (Map.Entry<String, String> entry : jsParams.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            GarbevanController.getInstance().updateUser(
                    params, new UserManager.UpdateUserListener() {
                @Override
                public void onSuccess(User user) {

                    JSONObject result = new JSONObject();
                    try {
                        JSONObject jsonUser = new JSONObject();
                        // Numeric fields (id, friends_count, enrollments_count) are turned into
                        // strings, so a user id of 42 is sent as "42".
                        jsonUser.put("id",
                                String.valueOf(user.getUserId()));
                        jsonUser.put("username", user.getUsername());
                        jsonUser.put("country",
                                user.getCountryCode());
                        jsonUser.put("icon_used",
                                user.getIconType()
                                        .toString());
                        jsonUser.put("icon_url",
                                user.getIconUrl());
                        jsonUser.put("friends_count",
                                String.valueOf(user.getFriendsCount()));
                        jsonUser.put("enrollments_count",
                                String.valueOf(user.getEnrollmentsCount()));
                        result.put("status", "ok");
                        result.put("user", jsonUser);
                    } catch (JSONException e) {
                        // A JSONException is only logged; the result built so far is still sent as
                        // OK below.
                        PNLog.e(e);
                    }

                    // The whole {"status":"ok","user":{...}} object is placed under the "result"
                    // key of the response.
                    request.setAsOkWithObject(result, "result");
                    request.performCallback();
                }

                @Override
                public void onFailure(Throwable error) {
                    request.setAsError(error);
                    request.performCallback();
                }
                
            });
        } else {
            request.setAsError();
            request.performCallback();
        }
    }
    
}
