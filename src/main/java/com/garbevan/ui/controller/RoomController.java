package com.garbevan.ui.controller;

import com.garbevan.ui.NativeRequest;

/**
 * Match room requests from the web UI; those without a method here go to the server.
 */
public class RoomController extends NativeController {

    /** Answers a request for a nearby match, which this game has not enabled. */
    public static void performUnsupportedNearby(NativeRequest request) {
        request.setAsError("Nearby match is not enabled.");
    }
}
