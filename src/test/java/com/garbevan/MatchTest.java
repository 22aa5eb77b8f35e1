/*
 * Robolectric tests of match handling. They send match/set_match_type through the dashboard and
 * drive a RoomControllerGameSessionListener relay directly. A Heard instance, set as both the game
 * session listener and the room update listener, records each relayed event as a short string.
 * Each test then checks which events arrived and in what order. MatchController's state decides
 * which room a disconnect or a close touches.
 */
package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static jp.gr.java_conf.appdev.app.main.AppTestSupport.waitFor;
import static org.junit.Assert.*;

import com.garbevan.api.match.internet.InternetMatchManager;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.api.networklmpl.nearby.NearbyManager.NearbyPeer;
import com.garbevan.ui.GarbevanDashboard;
import com.garbevan.ui.controller.MatchController;
import com.garbevan.ui.controller.MatchController.MatchState;
import com.garbevan.ui.controller.RoomControllerGameSessionListener;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.main.AppTestSupport;
import jp.gr.java_conf.appdev.app.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** match/set_match_type through the dashboard; the match session relay, the test playing the match network. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    @Rule
    public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();
    private MainActivity activity;
    /**
     * Log of relayed events in arrival order; JUnit builds a new test instance for each test, so
     * each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private final RoomControllerGameSessionListener relay = new RoomControllerGameSessionListener();
    private final MatchSession session = new MatchSession();

    @Before
    public void start() throws Exception {
        // The game is started and synced first; then Heard takes both listener roles on the
        // controller.
        activity = startGame();
        Heard listener = new Heard();
        GarbevanController.getInstance().setGameSessionListener(listener);
        GarbevanController.getInstance().setRoomUpdateListener(listener);
    }

    @Test
    public void setMatchType() throws Exception {
        GarbevanDashboard page = webView(openDashboard(activity));
        assertOk(ask(page, "match/set_match_type?match_type=internet"));
        assertEquals(MatchState.Internet, MatchController.getState());
        assertOk(ask(page, "match/set_match_type?match_type=waiting"));
        assertEquals(MatchState.Waiting, MatchController.getState());
    }

    @Test
    public void setMatchTypeRefusals() throws Exception {
        GarbevanDashboard page = webView(openDashboard(activity));
        // A local match is refused while nearby matching is off, and the refusal also drops the
        // state from Internet to None.
        MatchController.setState(MatchState.Internet);
        JSONObject local = ask(page, "match/set_match_type?match_type=local");
        assertEquals("Nearby match is not enabled.", local.getString("message"));
        assertEquals(MatchState.None, MatchController.getState());
        // none, finishing and chess are all refused as types to set.
        for (String type : new String[] {"none", "finishing", "chess"}) {
            assertEquals("error", ask(page, "match/set_match_type?match_type=" + type).getString("status"));
        }
        MatchController.setState(MatchState.Internet);
        // The missing type is an error that also drops the state to None.
        assertEquals("error", ask(page, "match/set_match_type").getString("status")); // no type given
        assertEquals(MatchState.None, MatchController.getState());
        // Once the config enables nearby matches, local is accepted.
        GarbevanController.getInstance().getConfig().setNearbyMatchEnabled(true);
        assertOk(ask(page, "match/set_match_type?match_type=local"));
        assertEquals(MatchState.Local, MatchController.getState());
    }

    @Test
    public void relaysEventsInOrder() {
        Peer from = new NearbyPeer(user(5), "host5");
        // onAvailable gives members then available, and onStart and onRestart are each followed by
        // game start. A failure carrying the synchronous processing timeout text reaches the room
        // listener as timeout, while any other failure reaches the session listener.
        relay.onAvailable(session);
        relay.onStart(session);
        relay.onRestart(session);
        relay.onReceive(session, "hi".getBytes(), from);
        relay.onFailure(session, from, "lost");
        relay.onFailure(session, from, "Synchronous processing timeout.");
        // With no room update listener set, the same timeout failure falls through to the session
        // listener as an ordinary failure.
        GarbevanController.getInstance().setRoomUpdateListener(null);
        relay.onFailure(session, from, "Synchronous processing timeout.");
        assertEquals(List.of("members", "available", "start", "game start", "restart", "game start",
                "receive hi", "failure lost", "timeout", "failure Synchronous processing timeout."), heard);
    }

    @Test
    public void disconnectLeavesTheRoomOfTheState() {
        InternetMatchRoom internet = new InternetMatchRoom("i");
        InternetMatchPeer i5 = new InternetMatchPeer(user(5), "host5", 7000);
        // i6 shares host5 with i5 and differs only in port, so it must survive the removal.
        InternetMatchPeer i6 = new InternetMatchPeer(user(6), "host5", 7001);
        internet.getPeers().addAll(List.of(i5, i6));
        internet.getRoomMembers().addAll(List.of(i5, i6));
        InternetMatchManager.getInstance().setInternetMatchRoom(internet);
        MatchController.setState(MatchState.Internet);
        // A new peer with the same user and address removes the stored i5 from both the peers and
        // the room members; the room listener hears members before the session listener hears the
        // disconnect.
        relay.onDisconnect(session, new InternetMatchPeer(user(5), "host5", 7000));
        assertEquals(List.of(i6), internet.getPeers());
        assertEquals(List.of(i6), internet.getRoomMembers());

        NearbyManager.NearbyRoom nearby = new NearbyManager.NearbyRoom("n");
        NearbyPeer n5 = new NearbyPeer(user(5), "host5");
        NearbyPeer n6 = new NearbyPeer(user(6), "host6");
        nearby.getPeers().addAll(List.of(n5, n6));
        nearby.getRoomMembers().addAll(List.of(n5, n6));
        NearbyManager.getInstance().setNearbyRoom(nearby);
        MatchController.setState(MatchState.Local);
        relay.onDisconnect(session, new NearbyPeer(user(5), "host5"));
        assertEquals(List.of(n6), nearby.getPeers());
        assertEquals(List.of(n6), nearby.getRoomMembers());

        // In the Waiting state no room is touched and nothing is heard, as the final list shows.
        MatchController.setState(MatchState.Waiting);
        relay.onDisconnect(session, n6);
        assertEquals(List.of(n6), nearby.getRoomMembers());
        assertEquals(List.of("members", "disconnect host5:7000", "members", "disconnect host5"), heard);
    }

    @Test
    public void matchFinishedAndClosed() {
        GarbevanController.getInstance().setCurrentRoom(new InternetMatchRoom("room1"));
        MatchController.setState(MatchState.Internet);
        GameSet refused = new GameSet();
        // The score for user 999 makes the finish fail, and the SDK logs the failure under the
        // Garbevan tag, yet the game is still told.
        refused.setScore(user(999), 1);
        relay.onMatchFinished(refused);
        waitFor("the refusal", () -> ShadowLog.getLogsForTag("Garbevan").stream()
                .anyMatch(log -> log.msg.startsWith("Failed to finish match")));
        assertEquals(List.of("finished " + refused), heard); // told all the same
        heard.clear();
        GameSet set = new GameSet();
        set.setScore(GarbevanController.getInstance().getCurrentUser(), 42);
        relay.onMatchFinished(set);
        // In the Internet state the game hears of a valid finish only later, so heard is still
        // empty right after the call.
        assertEquals(List.of(), heard);
        waitFor("the game told", () -> !heard.isEmpty());
        MatchController.setState(MatchState.Local);
        // In the Local state the same set reaches the game again, giving the second finished
        // entry.
        relay.onMatchFinished(set);
        NearbyManager.getInstance().setNearbyRoom(new NearbyManager.NearbyRoom("n"));
        InternetMatchManager.getInstance().setInternetMatchRoom(new InternetMatchRoom("i"));
        MatchController.setState(MatchState.Internet);
        // Closing in the Internet state clears only the internet room and keeps the nearby one; it
        // also resets the state to None and tells the game closed.
        relay.onGameSessionClosed();
        assertNull(InternetMatchManager.getInstance().getInternetMatchRoom());
        assertNotNull(NearbyManager.getInstance().getNearbyRoom());
        assertEquals(MatchState.None, MatchController.getState());
        assertEquals(List.of("finished " + set, "finished " + set, "closed"), heard);
    }

    /**
     * Builds a User from JSON holding only an id; the checked JSON exception is rethrown as an
     * AssertionError, so callers need no throws clause.
     */
    private static User user(long id) {
        try {
            return new User(new JSONObject().put("id", id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Records every callback of both listener interfaces in one list, so the order across the two
     * interfaces can be checked.
     */
    private class Heard implements GameSessionListener, RoomUpdateListener {
        public void onAvailable(MatchSession s) { heard.add("available"); }
        public void onStart(MatchSession s) { heard.add("start"); }
        public void onRestart(MatchSession s) { heard.add("restart"); }
        public void onDisconnect(MatchSession s, Peer p) { heard.add("disconnect " + p.toStringAddress()); }
        public void onFailure(MatchSession s, Peer p, String m) { heard.add("failure " + m); }
        public void onReceive(MatchSession s, byte[] d, Peer p) { heard.add("receive " + new String(d)); }
        public void onMatchFinished(GameSet g) { heard.add("finished " + g); }
        public void onGameSessionClosed() { heard.add("closed"); }
        public void onUpdateRoomMembers() { heard.add("members"); }
        public void onGameStart() { heard.add("game start"); }
        public void onSynchronousProcessingTimeout() { heard.add("timeout"); }
    }
}
