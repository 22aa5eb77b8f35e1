package com.garbevan.api.manager;

/**
 * Told how a Facebook sign-in went, and (as a ManagerListener) how the call that follows it went.
 */
public interface FacebookManagerListener extends ManagerListener {
    void onFacebookLoginSuccess();

    void onFacebookLoginFailure(String message);

    void onFacebookLoginCancel();
}
