package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.garbevan.ui.GarbevanDashboard;

import jp.gr.java_conf.appdev.app.main.AppTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GameNetworkServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardChannelTest {
    private GameNetworkServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void handshakeAndScores() throws Exception {
        GarbevanDashboard dashboard = webView(openDashboard(startGame()));
        JSONObject hello = ask(dashboard, "application/handshake");
        assertOk(hello);
        assertEquals("true", hello.getString("is_logged_in"));
        Garbevan.postTimeScore(12.34, 2);
        JSONObject scores = ask(dashboard, "leaderboard/scores?leaderboard=2&limit=5");
        System.out.println(hello + "\n" + scores);
    }
}
