package com.garbevan;

/**
 * A running match between the peers of a room, as the match network hands it to the listeners.
 */
public class MatchSession {
}
