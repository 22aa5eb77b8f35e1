/*
 * Forwards each event and applies MatchController's shared state. Internet or Local decides which
 * room a disconnecting peer is removed from, how a finished match is reported, and which room is
 * dropped when the session closes. Closing resets the state to None, after which disconnects and
 * finishes do nothing. The order in which the two listeners are told differs by event: onAvailable
 * tells the room listener first, while onStart and onRestart tell the game first.
 */
package com.garbevan.ui.controller;

import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.InternetMatchPeer;
import com.garbevan.InternetMatchRoom;
import com.garbevan.Match;
import com.garbevan.MatchSession;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.manager.MatchManager;
import com.garbevan.api.match.internet.InternetMatchManager;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Relays session events to the game's GameSessionListener and to the room update listener held by
 * GarbevanController. Each unset listener is logged. It also keeps room members and MatchController
 * state in step.
 */
public class RoomControllerGameSessionListener implements GameSessionListener {
    
    @Override
    public void onAvailable(MatchSession gameSession) {
        PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onAvailable()");
        
        GarbevanController pnController = GarbevanController.getInstance();
        if (pnController.getRoomUpdateListener() != null) {
            pnController.getRoomUpdateListener().onUpdateRoomMembers();
        } else {
            PNLog.w("PNController didn't set RoomUpdateListener.");
        }
        if (pnController.getGameSessionListener() != null) {
            pnController.getGameSessionListener().onAvailable(gameSession);
        } else {
            PNLog.w("GameApplication didn't set mGameSessionListener");
        }
    }
    
    @Override
    public void onStart(MatchSession gameSession) {
        PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onStart()");
        
        GarbevanController pnController = GarbevanController.getInstance();
        if (pnController.getGameSessionListener() != null) {
            pnController.getGameSessionListener().onStart(gameSession);
        } else {
            PNLog.w("GameApplication didn't set mGameSessionListener");
        }
        if (pnController.getRoomUpdateListener() != null) {
            pnController.getRoomUpdateListener().onGameStart();
        } else {
            PNLog.w("PNController didn't set RoomUpdateListener");
        }
    }
    
    @Override
    public void onDisconnect(MatchSession gameSession, Peer peer) {
        PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onDisconnect()");
        
        GarbevanController pnController = GarbevanController.getInstance();
        
        Room room = null;
        // The state is null until set_match_type or setState first runs, and switching on null
        // throws NullPointerException.
        switch (MatchController.getState()) {
        case Internet:
            // The peer must be of the kind that matches the state; otherwise room stays null and
            // the member loop below throws NullPointerException.
            if (peer instanceof InternetMatchPeer) {
                room = InternetMatchManager.getInstance().getInternetMatchRoom();
                InternetMatchPeer internetPeer = (InternetMatchPeer)peer;
                ((InternetMatchRoom)room).removePeers(internetPeer.getAddress(), internetPeer.getUdpPort());
            }
            break;
        case Local:
            if (peer instanceof NearbyManager.NearbyPeer) {
                room = NearbyManager.getInstance().getNearbyRoom();
                // Nearby peers are removed by address alone, while internet peers are removed by
                // address and UDP port.
                NearbyManager.NearbyPeer nearbyPeer = (NearbyManager.NearbyPeer)peer;
                ((NearbyManager.NearbyRoom)room).removePeers(nearbyPeer.getAddress());
            }
            break;
        // None, Finishing and Waiting remove nothing and tell neither listener.
        default:
            return;
        }
        // Removes at most one member, the first whose user id matches; breaking right after remove
        // also avoids reading the shifted list.
        for (int i=0; i<room.getRoomMembers().size(); i++) {
            if (room.getRoomMembers().get(i).getUser().getUserId() == peer.getUser().getUserId()) {
                room.getRoomMembers().remove(i);
                break;
            }
        }
        // Told only after the removal, so it sees the updated members.
        if (pnController.getRoomUpdateListener() != null) {
            pnController.getRoomUpdateListener().onUpdateRoomMembers();
        } else {
            PNLog.w("PNController didn't set RoomUpdateListener");
        }
        if (pnController.getGameSessionListener() != null) {
            pnController.getGameSessionListener().onDisconnect(gameSession, peer);
        } else {
            PNLog.w("GameApplication didn't set mGameSessionListener");
        }
    }
    
    @Override
    public void onFailure(MatchSession gameSession, Peer peer, String message) {
        PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onFailure()");
        
        final GarbevanController pnController = GarbevanController.getInstance();
        if (message != null) {
            PNLog.i(LogFilter.GAME_SESSION, "message is " + message);
            // This exact message goes only to the room update listener. Without one, the game
            // listener is told, as of any other failure.
            if (message.equals("Synchronous processing timeout.") == true) {
                if (pnController.getRoomUpdateListener() != null) {
                    pnController.getRoomUpdateListener().onSynchronousProcessingTimeout();
                    return;
                }
                PNLog.w("PNController didn't set RoomUpdateListener");
            }
        }
        // A null message, and a timeout with no room listener, also end up here.
        if (pnController.getGameSessionListener() != null) {
            pnController.getGameSessionListener().onFailure(gameSession, peer, message);
        } else {
            PNLog.w("GameApplication didn't set mGameSessionListener");
        }
    }
    
    @Override
    public void onMatchFinished(final GameSet gameSet) {
        // Final so the MatchListener below can reach it when the server answers.
        final GarbevanController pnController = GarbevanController.getInstance();
        
        // Internet matches are reported to the server first. The game hears of the finish once
        // the server answers; a failure is logged, and the game is told all the same. Local
        // matches go straight to the game. Other states do nothing.
        if (MatchController.getState() == MatchController.MatchState.Internet) {
            PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onFinishGameSession(). " + gameSet.toString());
            
            // Without a current room, nothing is sent to the server and the game is never told the
            // match finished.
            if (pnController.getCurrentRoom() != null) {
                // The finish is reported under the current room's id, read from the controller
                // rather than from the game set.
                MatchManager.finish(pnController.getCurrentRoom().getRoomId(), 
                        gameSet, new MatchManager.MatchListener() {
                    @Override
                    public void onSuccess(Match match) {
                        // When no game listener is set, nothing is logged here, unlike the other
                        // events.
                        if (pnController.getGameSessionListener() != null) {
                            pnController.getGameSessionListener().onMatchFinished(gameSet);
                        }
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        PNLog.w("Failed to finish match: " + error);
                        if (pnController.getGameSessionListener() != null) {
                            pnController.getGameSessionListener().onMatchFinished(gameSet);
                        }
                    }
                });
            } else {
                PNLog.w("Current room not exist.");
            }
        } else if (MatchController.getState() == MatchController.MatchState.Local) {
            PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onFinishGameSession(). ");
            
            if (pnController.getGameSessionListener() != null) {
                pnController.getGameSessionListener().onMatchFinished(gameSet);
            }
        }
    }
    
    @Override
    public void onGameSessionClosed() {
        GarbevanController pnController = GarbevanController.getInstance();
        if (pnController.getGameSessionListener() != null) {
            pnController.getGameSessionListener().onGameSessionClosed();
        }
        // The state is read after the game listener returns, so that listener can still see it;
        // only the room of the current kind is dropped.
        if (MatchController.getState() == MatchController.MatchState.Internet) {
            InternetMatchManager.getInstance().setInternetMatchRoom(null);
        } else if (MatchController.getState() == MatchController.MatchState.Local) {
            NearbyManager.getInstance().setNearbyRoom(null);
        }
        // Reset last and through setState, so the change is logged.
        MatchController.setState(MatchController.MatchState.None);
    }
    
    @Override
    public void onReceive(MatchSession gameSession, byte[] data, Peer from) {
        // The check skips building the address string for every packet when this log filter is
        // off.
        if (LogFilter.GAME_SESSION.IsEnabled()) {
            PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onReceive(). from:" + from.toStringAddress());
        }
        // Read once, so the null check and the call use the same listener.
        GameSessionListener gameSessionListener = GarbevanController.getInstance().getGameSessionListener();
        if (gameSessionListener != null) {
            gameSessionListener.onReceive(gameSession, data, from);
        } else {
            PNLog.w("GameApplication didn't set mGameSessionListener");
        }
    }
    
    @Override
    public void onRestart(MatchSession gameSession) {
        PNLog.i(LogFilter.GAME_SESSION, "GameSessionListener.onRestart()");
        
        GarbevanController pnController = GarbevanController.getInstance();
        if (pnController.getGameSessionListener() != null) {
            pnController.getGameSessionListener().onRestart(gameSession);
        } else {
            PNLog.w("GameApplication didn't set mGameSessionListener");
        }
        // A restart tells the room listener onGameStart, the same as a first start.
        if (pnController.getRoomUpdateListener() != null) {
            pnController.getRoomUpdateListener().onGameStart();
        } else {
            PNLog.w("PNController didn't set RoomUpdateListener");
        }
    }
}
