package com.garbevan.api.manager;

import com.garbevan.GarbevanError;

/**
 * The outcome of a manager's call that answers nothing but success or failure.
 */
public interface ManagerListener {
    void onSuccess();

    void onFailure(GarbevanError error);
}
