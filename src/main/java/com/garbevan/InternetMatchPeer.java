package com.garbevan;

/**
 * A peer of an Internet match, reached at an address and UDP port.
 */
public class InternetMatchPeer extends Peer {
    private final String address;
    private final int udpPort;

    public InternetMatchPeer(User user, String address, int udpPort) {
        super(user);
        this.address = address;
        this.udpPort = udpPort;
    }

    public String getAddress() {
        return address;
    }

    public int getUdpPort() {
        return udpPort;
    }

    @Override
    public String toStringAddress() {
        return address + ":" + udpPort;
    }
}
