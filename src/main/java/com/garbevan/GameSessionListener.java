/*
 * Callbacks the game implements for a match session. GarbevanController keeps the one registered
 * through setGameSessionListener, and most events pass the session, plus the peer concerned for a
 * disconnect, a failure or received data.
 */
package com.garbevan;

/**
 * The game's listener for a match session's events.
 */
public interface GameSessionListener {
    void onAvailable(MatchSession gameSession);

    void onStart(MatchSession gameSession);

    void onRestart(MatchSession gameSession);

    void onDisconnect(MatchSession gameSession, Peer peer);

    void onFailure(MatchSession gameSession, Peer peer, String message);

    void onReceive(MatchSession gameSession, byte[] data, Peer from);

    void onMatchFinished(GameSet gameSet);

    void onGameSessionClosed();
}
