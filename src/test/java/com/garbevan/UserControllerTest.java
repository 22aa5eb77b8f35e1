/*
 * Checks the dashboard's user/ requests: renaming, securing with a password, switching by
 * password, and follow and block lists. Each test opens the dashboard on a started game and reads
 * the JSON answers from ask. A SecondGuest gives the other user, whose id or password the requests
 * name. The ids helper turns a list answer into a comma-joined string, so a single assertEquals
 * checks both which users a list holds and how many.
 */
package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbevan.ui.GarbevanDashboard;

import jp.gr.java_conf.appdev.app.main.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's user/ requests against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {
    /**
     * The rule starts the server before each test and stops it afterwards.
     */
    @Rule
    public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();



    /**
     * is_secured is read from the current_user object that update_current_user answers with.
     */
    private static boolean secured(GarbevanDashboard web) throws Exception {
        return ask(web, "user/update_current_user").getJSONObject("current_user").getBoolean("is_secured");
    }

    @Test
    public void renameSecureAndSwitch() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        // The update answer nests the user under "result", unlike user/show.
        JSONObject updated = ask(web, "user/update?username=Ann");
        assertEquals("Ann", updated.getJSONObject("result").getJSONObject("user").getString("username"));
        assertTrue(logged(4));
        assertEquals("Ann", ask(web, "user/show").getJSONObject("user").getString("username"));

        assertFalse(secured(web));
        assertOk(ask(web, "user/secure?password=pw"));
        assertTrue(secured(web));

        // Bob sets a username and password through his own session, so the dashboard can switch to
        // him by name.
        SecondGuest bob = new SecondGuest();
        bob.api("user/secure?username=Bob&password=bobpw");
        // A wrong password gives the code invalid_password, and logged(5) stays false until the
        // right one is sent on the next line.
        assertEquals("invalid_password", ask(web, "user/switch_by_password?account=Bob&password=pw").getString("code"));
        assertFalse(logged(5));
        assertOk(ask(web, "user/switch_by_password?account=Bob&password=bobpw"));
        assertTrue(logged(5));
        assertEquals("Bob", ask(web, "user/show").getJSONObject("user").getString("username"));
    }

    /**
     * Joins the id of each user in the array under key, in array order, with commas between. For
     * example, users a then b give "a,b", and an empty array gives "".
     */
    private static String ids(JSONObject answer, String key) throws Exception {
        JSONArray users = answer.getJSONArray(key);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < users.length(); i++) {
            ids.append(i > 0 ? "," : "").append(users.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    @Test
    public void followAndBlock() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        SecondGuest other = new SecondGuest();
        String me = ask(web, "user/show").getJSONObject("user").getString("id");

        assertOk(ask(web, "user/follow?user=" + other.id));
        // With a single followee, the joined string is exactly other.id.
        assertEquals(other.id, ids(ask(web, "user/followees?limit=10"), "followees"));
        assertEquals(me, ids(ask(web, "user/followers?user=" + other.id + "&limit=10"), "followers"));
        assertOk(ask(web, "user/unfollow?user=" + other.id));
        // After the unfollow, the list is empty, and the joined string is "".
        assertEquals("", ids(ask(web, "user/followees?limit=10"), "followees"));

        assertOk(ask(web, "user/block?user=" + other.id));
        assertEquals(other.id, ids(ask(web, "user/blockees"), "blockees"));
        assertOk(ask(web, "user/unblock?user=" + other.id));
        assertEquals("", ids(ask(web, "user/blockees"), "blockees"));

        // Without a limit the handler throws before any fetch: the page gets no answer.
        int id = send(web, "user/followees");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:Garbevan.callback(" + id + ","));
    }
}
