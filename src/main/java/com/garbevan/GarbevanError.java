package com.garbevan;

/**
 * An error handed to the game's listeners.
 */
public class GarbevanError {
    public String message;

    public GarbevanError(Throwable error) {
        message = (error == null) ? null : error.getMessage();
    }
}
