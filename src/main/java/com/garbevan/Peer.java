package com.garbevan;

/**
 * Another player's device in a match.
 */
public abstract class Peer {
    private final User user;

    protected Peer(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /** Where the peer is reached, for the log. */
    public abstract String toStringAddress();
}
