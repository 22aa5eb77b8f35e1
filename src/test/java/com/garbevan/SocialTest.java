/*
 * Checks Twitter and Facebook linking, unlinking and account switching, driven from the dashboard
 * page. Each test starts the game, opens the dashboard and sends request paths through ask, then
 * checks fields of the JSON answer. A SecondGuest, made with its own installation id and session,
 * plays another user by calling the server directly over HTTP. Its user id is what a switch on the
 * dashboard must land on. The rule starts the server before each test and stops it after;
 * facebookNeedsSession stops it before launch.
 */
package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.garbevan.ui.GarbevanDashboard;

import jp.gr.java_conf.appdev.app.main.AppTestSupport;
import jp.gr.java_conf.appdev.app.main.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** social/, twitter/ and facebook/ through the dashboard, with the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * JUnit calls before() on this rule ahead of each test, which starts the server on the port
     * named in the manifest, and after() once the test ends.
     */
    @Rule
    public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();



    /**
     * The flag comes back as a string, so it is compared with "true" and "false" rather than as a
     * boolean.
     */
    private static String hasToken(GarbevanDashboard web, String service) throws Exception {
        return ask(web, "social/has_access_token?service=" + service).getString("has_access_token");
    }

    private static String currentUserId(GarbevanDashboard web) throws Exception {
        return ask(web, "user/show").getJSONObject("user").getString("id");
    }

    /**
     * The order matters: each hasToken check reads the state left by the previous link or unlink,
     * so the token is first absent, then present, then removed again.
     */
    @Test
    public void linkVerifyAndUnlink() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        assertEquals("false", hasToken(web, "twitter"));
        assertOk(ask(web, "twitter/link?account=ann_tw&password=pw"));
        assertEquals("true", hasToken(web, "twitter"));
        assertEquals("ann_tw", ask(web, "twitter/verify").getJSONObject("user").getString("screen_name"));
        assertOk(ask(web, "social/unlink?service=twitter"));
        assertEquals("false", hasToken(web, "twitter"));
        // After the unlink, verify has no token to use, and the answer carries this message
        // instead of a user.
        assertEquals("Access token is not found.", ask(web, "twitter/verify").getString("message"));
        // A wrong password gives status "error", and the next line shows that no token was kept
        // from the failed attempt.
        assertEquals("error", ask(web, "twitter/link?account=ann_tw&password=bad").getString("status"));
        assertEquals("false", hasToken(web, "twitter"));

        assertEquals("false", hasToken(web, "facebook"));
        // Unlike the Twitter link, the Facebook link takes no account or password.
        assertOk(ask(web, "facebook/link"));
        assertEquals("true", hasToken(web, "facebook"));
        // Only the start of the profile name is fixed, so the check is on its prefix.
        assertTrue(ask(web, "facebook/profile").getJSONObject("profile").getString("name").startsWith("Facebook User"));
        assertOk(ask(web, "social/unlink?service=facebook"));
        assertEquals("false", hasToken(web, "facebook"));
    }

    @Test
    public void switchAndSignUp() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        assertOk(ask(web, "facebook/signup_with_facebook"));
        assertTrue(logged(4));
        JSONObject me = ask(web, "user/show").getJSONObject("user");
        assertEquals("Player*", me.getString("username"));

        // Bob's Twitter tokens come straight from the server's OAuth endpoint and are linked to
        // the second guest's user, so bob_tw belongs to that other user before the dashboard
        // switches to it.
        SecondGuest other = new SecondGuest();
        JSONObject tokens = SecondGuest.get("twitter/oauth/access_token?x_auth_username=bob_tw&x_auth_password=pw");
        assertOk(other.api("twitter/link?twitter_token=" + tokens.getString("oauth_token")
                + "&twitter_secret=" + tokens.getString("oauth_token_secret")));
        // Switching with bob_tw's credentials moves the dashboard session onto the second guest's
        // user, which the user id check confirms.
        assertOk(ask(web, "twitter/switch_account?account=bob_tw&password=pw"));
        assertTrue(logged(5));
        assertEquals(other.id, currentUserId(web));

        // The device's Facebook account is the first user's: "already_exists" switches back to it.
        assertOk(ask(web, "facebook/signup_with_facebook"));
        assertEquals(me.getString("id"), currentUserId(web));

        // The second round goes to Bob's user again, then switch_by_account returns to the first
        // user, the owner of the device's Facebook account.
        assertOk(ask(web, "twitter/switch_account?account=bob_tw&password=pw"));
        assertOk(ask(web, "facebook/switch_by_account"));
        assertEquals(me.getString("id"), currentUserId(web));
    }

    @Test
    public void signUpWithTakenName() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        // The link succeeds, the rename to "Player*" fails: the page still gets the error.
        new SecondGuest().api("user/update?username=Player*");
        // The error code is read from the answer to the sign-up itself, not from a later request.
        assertEquals("already_taken", ask(web, "facebook/signup_with_facebook").getString("code"));
    }

    @Test
    public void facebookNeedsSession() throws Exception {
        // With the server stopped before launch, the app's login fails, so no session exists when
        // the dashboard opens.
        server.stop();
        MainActivity activity = AppTestSupport.launch().get();
        AppTestSupport.waitFor("the failed login", () -> logged(3));
        GarbevanDashboard web = webView(openDashboard(activity));
        assertEquals("Garbevan doesn't have active session.", ask(web, "facebook/link").getString("message"));
    }
}
