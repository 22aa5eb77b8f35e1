/*
 * Answers social-account requests picked by the "service" parameter, "twitter" or "facebook".
 * unlink removes the link and completes the request when the service answers. has_access_token
 * answers at once with "true" or "false" under "has_access_token", depending only on whether a
 * token is stored in the internal settings.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.FacebookManager;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.manager.TwitterManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

public class SocialController extends NativeController {

    public void unlink() {
        String service = request.getParams().get("service");
        // A missing service throws NullPointerException; any other value leaves the request
        // without a response.
        if (service.equals("twitter")) {
            PNLog.i(LogFilter.SOCIAL, "Call Twitter unlink in SocialController");
            twitterUnlink();
        } else if (service.equals("facebook")) {
            PNLog.i(LogFilter.SOCIAL, "Call Facebook unlink in SocialController");
            facebookUnlink();
        }
    }
    
    public void has_access_token() {
        String service = request.getParams().get("service");
        // Same rule as unlink for a missing or unknown service.
        if (service.equals("twitter")) {
            PNLog.i(LogFilter.SOCIAL, "Call twitter has access token");
            twitterHasAccessToken();
        } else if (service.equals("facebook")) {
            PNLog.i(LogFilter.SOCIAL, "Call facebook has access token");
            facebookHasAccessToken();
        }
    }
    
    
    private void twitterUnlink() {
        
        // Marked as waiting before the call, so the listener's callback completes it.
        request.waitForServerResponse();
        
        TwitterManager.unlink(new TwitterManager.TwitterUnlinkListener() {
            @Override
            public void onSuccess() {
                request.setAsOk();
                request.performCallback();
            }
            @Override
            public void onFailure(Throwable e) {
                request.setAsError(e);
                request.performCallback();
            }
        });
    }
    
    private void twitterHasAccessToken() {
        GarbevanController garbevan = GarbevanController.getInstance();
        // Only null counts as no token.
        if (garbevan.getInternalSettings().getTwitterAccessToken() == null) {
            request.setAsOkWithObject("false", "has_access_token");
        } else {
            request.setAsOkWithObject("true", "has_access_token");
        }
    }
    
    private void facebookUnlink() {
        request.waitForServerResponse();
        // The local Facebook session is closed before the unlink is sent.
        FacebookManager.closeSession();
        // Completion goes through the request's defaultManagerListener, handed to
        // NullFacebookManagerListener.
        FacebookManager.unlink(new NullFacebookManagerListener(request.defaultManagerListener));
    }
    
    private void facebookHasAccessToken() {
        GarbevanController garbevan = GarbevanController.getInstance();
        if (garbevan.getInternalSettings().getFacebookToken() == null) {
            request.setAsOkWithObject("false", "has_access_token");
        } else {
            request.setAsOkWithObject("true", "has_access_token");
        }
    }
    
}
