/*
 * Holds one match state for the whole process in a static field. RoomControllerGameSessionListener
 * reads it to choose which room a disconnect or close acts on and how a finished match is
 * reported. set_match_type maps the request's "match_type" value to Internet, Local or Waiting and
 * refuses the rest.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

public class MatchController extends NativeController {
    
    /**
     * Starts null until set_match_type or setState runs. set_match_type writes it directly, so its
     * changes are not logged.
     */
    public static MatchState mState;
    
    public static MatchState getState() {
        return mState;
    }
    
    public static void setState(MatchState state) {
        // A null state throws NullPointerException here, before the field changes.
        PNLog.d(LogFilter.MATCH, "Update match state. " + state.key);
        mState = state;
    }
    
    public enum MatchState {
        
        None("none"),
        Internet("internet"),
        Local("local"),
        Finishing("finishing"),
        Waiting("waiting");
        
        MatchState(String k) {
            key = k;
        }
        
        public String key;
        
        /**
         * Returns null for a null or unknown key, since no state's key equals either.
         */
        public static MatchState getStateFromKey(String key) {
            for (MatchState state : MatchState.values()) {
                if (state.key.equals(key)) return state;
            }
            return null;
        }
        
    }
    
    public void set_match_type() {
        // Reset first, so any refused or unsupported request leaves the state at None.
        mState = MatchState.None;
        MatchState state = MatchState.getStateFromKey(request.getParams().get("match_type"));
        // A missing or unknown type is refused like None.
        switch (state == null ? MatchState.None : state) {
        case Internet:
            mState = MatchState.Internet;
            request.setAsOk();
            break;
        case Local:
            if (GarbevanController.getInstance().getConfig().isNearbyMatchEnabled()) {
                mState = MatchState.Local;
                request.setAsOk();
            } else {
                // Nearby play is turned off: the state stays None and RoomController answers the
                // request.
                RoomController.performUnsupportedNearby(request);
            }
            break;
        case Waiting:
            mState = MatchState.Waiting;
            request.setAsOk();
            break;
        // None and Finishing cannot be picked by a request.
        case None:
        case Finishing:
        default:
            request.setAsError();
            break;
        }
    }
}
