package com.garbevan;

/**
 * Told when a match room's members change, when its game starts, and when the peers fail to keep in
 * step.
 */
public interface RoomUpdateListener {
    void onUpdateRoomMembers();

    void onGameStart();

    void onSynchronousProcessingTimeout();
}
