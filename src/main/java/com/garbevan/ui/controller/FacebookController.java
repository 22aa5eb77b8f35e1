/*
 * Native handlers that link, switch to or sign up with a Facebook account, plus one that fetches
 * the Facebook profile. Each handler defers its reply with waitForServerResponse and finishes it
 * from a listener by setting ok or error and calling performCallback. The first three close any
 * open Facebook session, then open a new one only if the core has an active session. On login
 * success they chain to FacebookManager.link, SessionManager.createBySocial or both, using the
 * stored Facebook token.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanCoreSessionManagerListener;
import com.garbevan.GarbevanServerException;
import com.garbevan.Session;
import com.garbevan.User;
import com.garbevan.api.manager.FacebookManager;
import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.manager.UserManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FacebookController extends NativeController {
	
	/**
	 * Gate shared by link, switch_by_account and signup_with_facebook: without an active core
	 * session, the listener's failure path runs at once with a fixed message instead of opening
	 * Facebook.
	 */
	private void startOpenSession(FacebookManagerListener listener) {
        if (GarbevanCore.getInstance().hasActiveSession()) {
            FacebookManager.openSession(listener);
        } else {
            listener.onFacebookLoginFailure("Garbevan doesn't have active session.");
        }
	}

	// Linking...
    public void link() {
        PNLog.i(LogFilter.SOCIAL, "Link with Facebook.");
        // Marks the reply as pending; each outcome below calls performCallback, except a cancel
        // while a dashboard exists, which navigates back instead.
        request.waitForServerResponse();

        // fire a close
        FacebookManager.closeSession();

        // The listener is built on the request's default listener and overrides only login
        // success, failure and cancel; on login success the Facebook account is linked to the
        // current user, and the link result is reported as is.
        startOpenSession(new NullFacebookManagerListener(request.defaultManagerListener) {
            @Override
            public void onFacebookLoginSuccess() {
                FacebookManager.link(new FacebookManager.FacebookLinkListener() {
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
            public void onFacebookLoginFailure(String message) {
                request.setAsError(message);
                request.performCallback();
            }

            @Override
            public void onFacebookLoginCancel() {
                if( request.dashboard != null ){
                    // On cancel the dashboard goes back, and no reply is sent from here.
                    request.dashboard.goBack();
                }else{
                    request.setAsError("Dashboard is null.");
                    request.performCallback();
                }
            }
        });
	}
	
	// Login And Switch...
    public void switch_by_account() {
        // 1. open facebook session.
        request.waitForServerResponse();
        // fire a close
        FacebookManager.closeSession();

        // Unlike link, a successful login here creates a new session from the Facebook token
        // instead of attaching Facebook to the current user.
        startOpenSession(new NullFacebookManagerListener(request.defaultManagerListener) {
            @Override
            public void onFacebookLoginSuccess() {
                final GarbevanController garbevan = GarbevanController.getInstance();
                // 2. create session via createBySocial API of Session Manager
                SessionManager.createBySocial(
                        SessionManager.SocialServiceType.SocialServiceFacebook,
                        garbevan.getInternalSettings().getFacebookToken(),
                        null,
                        garbevan.getConfig(),
                        new SessionManager.SessionCreationListener() {
                            @Override
                            public void onSuccess(Session session) {
                                PNLog.d(LogFilter.SOCIAL, "Switched user successfully.");
                                // Passes the new session id, a User built from the session, and
                                // the session's game to the shared session-created listener, the
                                // same step the signup fallback below uses.
                                GarbevanCoreSessionManagerListener.createSessionListener.onSessionCreated(session.getSessionID(),
                                        new User(session), session.getGame(), null);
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
            public void onFacebookLoginFailure(String message) {
                request.setAsError(message);
                request.performCallback();
            }

            @Override
            public void onFacebookLoginCancel() {
                // Here a cancel is reported as an error, unlike link, which navigates back.
                request.setAsError("login has been canceled.");
                request.performCallback();
            }
        });
	}
	
	// Signup With Facebook...
    public void signup_with_facebook() {
        request.waitForServerResponse();
        // fire a close
        FacebookManager.closeSession();

        // Signup first links Facebook to the current user and then renames that user; if the
        // server reports the account already exists, it falls back to creating a session, as
        // switch_by_account does.
        startOpenSession(new NullFacebookManagerListener(request.defaultManagerListener) {
            @Override
            public void onFacebookLoginSuccess() {
                final GarbevanController garbevan = GarbevanController.getInstance();
                FacebookManager.link(new FacebookManager.FacebookLinkListener() {
                    @Override
                    public void onSuccess() {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The new user name is sent as the literal "Player*".
                        params.add(new BasicNameValuePair("username", "Player*"));

                        UserManager.update(params, new UserManager.UpdateUserListener() {
                            @Override
                            public void onSuccess(User user) {
                                PNLog.d(LogFilter.SOCIAL, "Signed-up user successfully.");
                                // The controller is told about the updated user before the reply
                                // is sent; the failure path likewise reports to onUserUpdateFailed
                                // first.
                                garbevan.onUserUpdateSuccess(user);
                                request.setAsOk();
                                request.performCallback();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                garbevan.onUserUpdateFailed(error);
                                request.setAsError(error);
                                request.performCallback();
                            }
                        });
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        if (error instanceof GarbevanServerException) {
                            GarbevanServerException exception = (GarbevanServerException) error;
                            String code = exception.getCode();
                            // Server code "already_exists" leads to a session switch through
                            // createBySocial; any other server code becomes the error text, and
                            // errors that are not server errors return their message.
                            if (code.equals("already_exists")) {
                                SessionManager.createBySocial(
                                        SessionManager.SocialServiceType.SocialServiceFacebook,
                                        garbevan.getInternalSettings().getFacebookToken(),
                                        null,
                                        garbevan.getConfig(),
                                        new SessionManager.SessionCreationListener() {
                                            @Override
                                            public void onSuccess(Session session) {
                                                PNLog.d(LogFilter.SOCIAL, "Switched user successfully.");
                                                GarbevanCoreSessionManagerListener.createSessionListener.onSessionCreated(session.getSessionID(),
                                                        new User(session), session.getGame(), null);
                                                request.setAsOk();
                                                request.performCallback();
                                            }
                                            @Override
                                            public void onFailure(Throwable error) {
                                                request.setAsError(error);
                                                request.performCallback();
                                            }
                                        });
                            } else {
                                request.setAsError(code);
                                request.performCallback();
                            }
                        } else {
                            request.setAsError(error.getMessage());
                            request.performCallback();
                        }

                    }
                });
            }

            @Override
            public void onFacebookLoginFailure(String message) {
                request.setAsError(message);
                request.performCallback();
            }

            @Override
            public void onFacebookLoginCancel() {
                request.setAsError("login has been canceled.");
                request.performCallback();
            }
        });
	}
	
	// Get Facebook profile
    public void profile() {
        // Requests the "me" path with the stored token; the JSON response is returned unchanged
        // under "profile".
        request.waitForServerResponse();
        GarbevanController garbevan = GarbevanController.getInstance();
        FacebookManager.requestWithOptions("me", garbevan.getInternalSettings().getFacebookToken(), new FacebookManager.FacebookRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                request.setAsOkWithObject(response, "profile");
                request.performCallback();
            }

            @Override
            public void onFailure(Throwable error) {
                PNLog.w("Failed to get Facebook profile: " + error);
                request.setAsError(error.getMessage());
                request.performCallback();
            }
        });
    }
}
