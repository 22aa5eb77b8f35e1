/*
 * Bridges page requests to Twitter sign-in: each public method reads its inputs from the shared
 * request, runs one or two chained asynchronous manager calls and ends every success or failure
 * branch with one performCallback. link and switch_account both clear the stored Twitter token
 * pair, then log in with the account and password parameters to get a new token pair. link
 * attaches that pair to the current user, while switch_account uses it to create a new session and
 * announce it to the core session listener. verify only reads the stored pair and asks Twitter to
 * check it.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCoreSessionManagerListener;
import com.garbevan.Session;
import com.garbevan.User;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.manager.TwitterManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Map;

import org.json.JSONObject;

public class TwitterController extends NativeController {

    public void link() {
        // Called before any asynchronous work starts; every branch below finishes the request with
        // exactly one performCallback.
        request.waitForServerResponse();
        
        Map<String, String> params = request.getParams();
        String account = params.get("account");
        String password = params.get("password");
        
        GarbevanController garbevan = GarbevanController.getInstance();
        // Wipes the stored token and secret before logging in; verify treats either being null as
        // missing, so it reports no token until a new pair is stored.
        garbevan.getInternalSettings().setTwitterTokens(null, null);
        TwitterManager.login(
                account, password, new TwitterManager.TwitterLoginListener() {
            @Override
            public void onSuccess(String accessToken, String tokenSecret) {
                // Runs only after login succeeds, so the account is linked with the freshly issued
                // token and secret rather than any earlier pair.
                TwitterManager.link(
                        accessToken, tokenSecret, new TwitterManager.TwitterLinkListener() {
                    @Override
                    public void onSuccess() {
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

            @Override
            public void onFailure(Throwable error) {
                // Login failures report only the message text, while link failures below pass the
                // whole Throwable.
                request.setAsError(error.getMessage());
                request.performCallback();
            }
            
        });
    }
    
    public void switch_account() {
        request.waitForServerResponse();
        
        Map<String, String> params = request.getParams();
        String account = params.get("account");
        String password = params.get("password");
        
        GarbevanController garbevan = GarbevanController.getInstance();
        // Same reset as in link: the old pair is dropped before the new login, so a failed login
        // leaves no token pair in the settings.
        garbevan.getInternalSettings().setTwitterTokens(null, null);
        TwitterManager.login(
                account, password, new TwitterManager.TwitterLoginListener() {
            @Override
            public void onSuccess(String accessToken, String tokenSecret) {
                // Turns the Twitter token pair into a new session with the app config, instead of
                // linking it to the current user as link does.
                SessionManager.createBySocial(
                        SessionManager.SocialServiceType.SocialServiceTwitter,
                        accessToken, tokenSecret,
                        garbevan.getConfig(),
                        new SessionManager.SessionCreationListener() {
                    @Override
                    public void onSuccess(Session session) {
                        PNLog.d(LogFilter.SOCIAL, "Switched user successfully.");

                        // Call session manager listener
                        GarbevanCoreSessionManagerListener.createSessionListener.onSessionCreated(
                                session.getSessionID(), new User(session), session.getGame(), null);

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

            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error.getMessage());
                request.performCallback();
            }
            
        });
    }
    
    public void verify() {
        request.waitForServerResponse();
        GarbevanController garbevan = GarbevanController.getInstance();
        
        // Access tokens to access the account
        String accessToken = garbevan.getInternalSettings().getTwitterAccessToken();
        String tokenSecret = garbevan.getInternalSettings().getTwitterTokenSecret();
        // Both parts are required; a stored token without its secret is treated the same as having
        // no token, and no network call is made.
        if (accessToken == null || tokenSecret == null) {
            request.setAsError("Access token is not found.");
            request.performCallback();
        } else {
            TwitterManager.verifyToken(
                    accessToken, tokenSecret, new TwitterManager.VerifyTokenListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The verified account JSON is placed under the "user" key of the response.
                    request.setAsOkWithObject(json, "user");
                    request.performCallback();
                }

                @Override
                public void onFailure(Throwable error) {
                    request.setAsError(error.getMessage());
                    request.performCallback();
                }
                
            });
        }
    }
    
}
