package com.garbevan;

import java.util.ArrayList;
import java.util.List;

/**
 * A match room: its id and the peers who are its members.
 */
public class Room {
    private final String roomId;
    private final List<Peer> roomMembers = new ArrayList<Peer>();

    public Room(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public List<Peer> getRoomMembers() {
        return roomMembers;
    }
}
