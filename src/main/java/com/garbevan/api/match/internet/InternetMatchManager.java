/*
 * Keeps a single shared slot for the current Internet match room, with one instance, a getter and
 * an unsynchronized setter; the getter returns null until something sets the room.
 */
package com.garbevan.api.match.internet;

import com.garbevan.InternetMatchRoom;

/**
 * Holds the room of the current Internet match.
 */
public class InternetMatchManager {
    private static final InternetMatchManager instance = new InternetMatchManager();

    private InternetMatchRoom internetMatchRoom;

    public static InternetMatchManager getInstance() {
        return instance;
    }

    public InternetMatchRoom getInternetMatchRoom() {
        return internetMatchRoom;
    }

    public void setInternetMatchRoom(InternetMatchRoom room) {
        internetMatchRoom = room;
    }
}
