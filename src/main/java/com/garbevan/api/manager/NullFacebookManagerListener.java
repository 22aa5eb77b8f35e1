/*
 * Adapts a plain ManagerListener to FacebookManager.unlink, which takes a FacebookManagerListener
 * but only calls onSuccess and onFailure.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanError;

/**
 * A FacebookManagerListener that ignores the sign-in steps and hands the outcome to another
 * listener.
 */
public class NullFacebookManagerListener implements FacebookManagerListener {
    /**
     * Receives every onSuccess and onFailure; the sign-in callbacks never reach it.
     */
    private final ManagerListener listener;

    public NullFacebookManagerListener(ManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFacebookLoginSuccess() {
    }

    @Override
    public void onFacebookLoginFailure(String message) {
    }

    @Override
    public void onFacebookLoginCancel() {
    }

    @Override
    public void onSuccess() {
        listener.onSuccess();
    }

    @Override
    public void onFailure(GarbevanError error) {
        listener.onFailure(error);
    }
}
