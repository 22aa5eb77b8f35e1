package com.garbevan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The room of an Internet match, with the peers connected to it.
 */
public class InternetMatchRoom extends Room {
    private final List<InternetMatchPeer> peers = new ArrayList<InternetMatchPeer>();

    public InternetMatchRoom(String roomId) {
        super(roomId);
    }

    public List<InternetMatchPeer> getPeers() {
        return peers;
    }

    /** Drops the connected peers at this address and port. */
    public void removePeers(String address, int udpPort) {
        for (Iterator<InternetMatchPeer> it = peers.iterator(); it.hasNext();) {
            InternetMatchPeer peer = it.next();
            if (peer.getAddress().equals(address) && peer.getUdpPort() == udpPort) {
                it.remove();
            }
        }
    }
}
