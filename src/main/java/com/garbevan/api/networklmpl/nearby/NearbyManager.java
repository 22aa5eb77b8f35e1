package com.garbevan.api.networklmpl.nearby;

import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the room of the current nearby (local network) match.
 */
public class NearbyManager {

    /** A peer of a nearby match, reached at an address on the local network. */
    public static class NearbyPeer extends Peer {
        private final String address;

        public NearbyPeer(User user, String address) {
            super(user);
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public String toStringAddress() {
            return address;
        }
    }

    /** The room of a nearby match, with the peers connected to it. */
    public static class NearbyRoom extends Room {
        private final List<NearbyPeer> peers = new ArrayList<NearbyPeer>();

        public NearbyRoom(String roomId) {
            super(roomId);
        }

        public List<NearbyPeer> getPeers() {
            return peers;
        }

        /** Drops the connected peers at this address. */
        public void removePeers(String address) {
            for (Iterator<NearbyPeer> it = peers.iterator(); it.hasNext();) {
                if (it.next().getAddress().equals(address)) {
                    it.remove();
                }
            }
        }
    }

    private static final NearbyManager instance = new NearbyManager();

    private NearbyRoom nearbyRoom;

    public static NearbyManager getInstance() {
        return instance;
    }

    public NearbyRoom getNearbyRoom() {
        return nearbyRoom;
    }

    public void setNearbyRoom(NearbyRoom room) {
        nearbyRoom = room;
    }
}
