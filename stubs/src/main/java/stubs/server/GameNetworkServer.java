// Stand-in for the game network's server, together with the Twitter and Facebook sign-in endpoints it uses.
// Everything lives in memory; it is used by the tests and the run example.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class GameNetworkServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private record Game(long id, String name, String key, String secret) {}
    private record Session(User user, Game game) {}
    private record Score(User user, long leaderboard, long value, long time) {}
    private record TwitterToken(String secret, Account account) {}

    private static final class User {
        final long id;
        String username, country = "", iconUsed = "DEFAULT", iconUrl, password;
        boolean secured;
        final Set<Long> games = new HashSet<>();
        final Map<String, Account> linked = new HashMap<>(); // "twitter" / "facebook" -> account
        final List<Map<String, Object>> unlocks = new ArrayList<>(), ownerships = new ArrayList<>(),
                purchases = new ArrayList<>();
        User(long id) { this.id = id; username = "Guest" + id; }
    }

    /** A Twitter or Facebook account of the sign-in stand-ins. */
    private static final class Account {
        final long id;
        final String name, password;
        User user; // the game network user it is linked to
        Account(long id, String name, String password) { this.id = id; this.name = name; this.password = password; }
    }

    private static final class ApiError extends RuntimeException {
        final String code;
        ApiError(String code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Map<String, Object> masterData = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> guests = new HashMap<>();          // installation id -> guest user
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<User[]> follows = new ArrayList<>();            // {follower, followee}, in the order made
    private final List<User[]> blocks = new ArrayList<>();             // {blocker, blocked}
    private final List<Score> scores = new ArrayList<>();
    private final List<Map<String, Object>> matches = new ArrayList<>();
    private final Map<String, Account> twitterAccounts = new HashMap<>(); // screen name -> account
    private final Map<String, TwitterToken> twitterTokens = new HashMap<>();
    private final Map<String, Account> facebookDevices = new HashMap<>(); // installation id -> account
    private final Map<String, Account> facebookTokens = new HashMap<>();

    private GameNetworkServer(int port) throws IOException {
        games.put(1L, new Game(1, "FlyBoard", "YOUR_GAME_KEY", "YOUR_GAME_SECRET"));
        masterData.put("achievements", List.of());
        masterData.put("categories", List.of());
        masterData.put("grades", List.of());
        masterData.put("items", List.of());
        masterData.put("leaderboards", List.of(map("id", 1L, "name", "Score"), map("id", 2L, "name", "Flight time")));
        masterData.put("merchandises", List.of());
        masterData.put("lobbies", List.of());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port with empty state plus the seed, and starts serving. */
    public static GameNetworkServer start(int port) throws IOException {
        GameNetworkServer server = new GameNetworkServer(port);
        server.http.start();
        return server;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                Map<String, Object> out = map("status", "ok");
                try {
                    out.putAll(api(path.substring(5), p));
                } catch (ApiError e) {
                    out = map("status", "error", "code", e.code, "message", e.getMessage());
                }
                send(ex, 200, out);
            } else if (path.startsWith("/twitter/")) {
                twitter(ex, path.substring(9), p);
            } else if (path.startsWith("/facebook/")) {
                facebook(ex, path.substring(10), p);
            } else if (path.equals("/dashboard/") || path.equals("/dashboard")) {
                sendHtml(ex, HOME_PAGE);
            } else if (path.equals("/dashboard/leaderboards")) {
                sendHtml(ex, LEADERBOARDS_PAGE);
            } else {
                send(ex, 404, map("error", "Not found"));
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        write(ex, code, "application/json; charset=UTF-8", json(body));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        write(ex, 200, "text/html; charset=UTF-8", html);
    }

    private static void write(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Game network API ----

    private Map<String, Object> api(String command, Map<String, String> p) {
        if (command.equals("session/create")) return createSession(p);
        Session session = sessions.get(p.get("session"));
        if (session == null) throw new ApiError("invalid_session", "Unknown or missing session");
        User me = session.user();
        return switch (command) {
            case "user/show" -> map("user", userJson(userParam(p, me)));
            case "user/update" -> {
                rename(me, p.get("username"));
                if (p.containsKey("country")) me.country = p.get("country");
                if (p.containsKey("icon_used")) me.iconUsed = p.get("icon_used");
                if (p.containsKey("icon_url")) me.iconUrl = p.get("icon_url").isEmpty() ? null : p.get("icon_url");
                yield map("user", userJson(me));
            }
            case "user/secure" -> {
                String password = required(p, "password");
                rename(me, p.get("username"));
                me.password = password;
                me.secured = true;
                yield map("user", userJson(me));
            }
            case "user/follow" -> {
                User other = otherUser(p, me);
                if (has(blocks, other, me)) throw new ApiError("blocked", "That user blocks you");
                if (!has(follows, me, other)) follows.add(new User[] {me, other});
                yield map();
            }
            case "user/unfollow" -> {
                User other = otherUser(p, me);
                follows.removeIf(f -> f[0] == me && f[1] == other);
                yield map();
            }
            case "user/block" -> {
                User other = otherUser(p, me);
                if (!has(blocks, me, other)) blocks.add(new User[] {me, other});
                follows.removeIf(f -> f[0] == me && f[1] == other || f[0] == other && f[1] == me);
                yield map();
            }
            case "user/unblock" -> {
                User other = otherUser(p, me);
                blocks.removeIf(b -> b[0] == me && b[1] == other);
                yield map();
            }
            case "user/followees" -> map("followees", usersJson(page(related(follows, userParam(p, me), 0), p)));
            case "user/followers" -> map("followers", usersJson(page(related(follows, userParam(p, me), 1), p)));
            case "user/blockees" -> map("blockees", usersJson(page(related(blocks, me, 0), p)));
            case "game/show" -> {
                Game game = p.containsKey("game") ? game(p.get("game")) : session.game();
                List<User> playing = new ArrayList<>();
                for (User u : related(follows, me, 0)) if (u.games.contains(game.id())) playing.add(u);
                Map<String, Object> json = gameJson(game);
                json.put("followees", usersJson(playing));
                yield map("game", json);
            }
            case "game/find_random" -> map("game", gameJson(new ArrayList<>(games.values()).get(random.nextInt(games.size()))));
            case "game/lobbies" -> map("lobbies", masterData.get("lobbies"));
            case "game/master_data" -> new LinkedHashMap<>(masterData);
            case "leaderboard/post" -> {
                long leaderboard = leaderboard(required(p, "leaderboard"));
                scores.add(new Score(me, leaderboard, number(required(p, "score")), System.currentTimeMillis()));
                Map<String, Object> rank = null;
                for (Map<String, Object> r : ranking(leaderboard, Long.MIN_VALUE, null)) if (r.get("user") == me) rank = r;
                yield map("rank", rankJson(rank));
            }
            case "leaderboard/scores" -> {
                List<Map<String, Object>> ranks = ranking(p, me);
                if ("true".equals(p.get("reverse"))) Collections.reverse(ranks);
                List<Object> page = new ArrayList<>();
                for (Map<String, Object> r : page(ranks, p)) page.add(rankJson(r));
                yield map("scores", page);
            }
            case "leaderboard/ranks" -> {
                List<Map<String, Object>> ranks = ranking(p, me);
                List<Long> ids = new ArrayList<>();
                if (p.containsKey("users")) for (String id : p.get("users").split(",")) ids.add(number(id.trim()));
                else ids.add(me.id);
                List<Object> out = new ArrayList<>();
                for (long id : ids)
                    for (Map<String, Object> r : ranks) if (((User) r.get("user")).id == id) out.add(rankJson(r));
                yield map("ranks", out);
            }
            case "achievement/unlocks" -> {
                if (p.containsKey("game")) game(p.get("game"));
                yield map("unlocks", userParam(p, me).unlocks);
            }
            case "item/ownerships" -> {
                if (p.containsKey("game")) game(p.get("game"));
                yield map("ownerships", userParam(p, me).ownerships);
            }
            case "purchase/record" -> {
                Map<String, Object> purchase = map("merchandise_id", required(p, "merchandise_id"),
                        "created_at", System.currentTimeMillis());
                me.purchases.add(purchase);
                yield map("purchase", purchase);
            }
            case "purchase/history" -> map("purchases", me.purchases);
            case "twitter/link", "facebook/link" -> {
                String kind = command.substring(0, command.indexOf('/'));
                Account account = socialAccount(kind, p);
                if (account.user != null && account.user != me)
                    throw new ApiError("already_exists", "That account is linked to another user");
                Account old = me.linked.put(kind, account);
                if (old != null) old.user = null;
                account.user = me;
                yield map("user", userJson(me));
            }
            case "twitter/unlink", "facebook/unlink" -> {
                Account old = me.linked.remove(command.substring(0, command.indexOf('/')));
                if (old == null) throw new ApiError("not_linked", "No account is linked");
                old.user = null;
                yield map();
            }
            case "match/finish" -> {
                String room = required(p, "room");
                Map<String, Object> result = new LinkedHashMap<>();
                for (String entry : required(p, "scores").split(",")) {
                    String[] parts = entry.split(":");
                    if (parts.length != 2) throw new ApiError("invalid_params", "scores must be userId:score,...");
                    User user = users.get(number(parts[0].trim()));
                    if (user == null) throw new ApiError("not_found", "Unknown user " + parts[0].trim());
                    result.put(String.valueOf(user.id), number(parts[1].trim()));
                }
                Map<String, Object> match = map("id", (long) matches.size() + 1, "room", room, "scores", result);
                matches.add(match);
                yield map("match", match);
            }
            default -> throw new ApiError("not_found", "Unknown command " + command);
        };
    }

    private Map<String, Object> createSession(Map<String, String> p) {
        String key = required(p, "game_key"), secret = required(p, "game_secret");
        Game game = null;
        for (Game g : games.values()) if (g.key().equals(key) && g.secret().equals(secret)) game = g;
        if (game == null) throw new ApiError("invalid_game", "Wrong game key or secret");
        User user;
        if (p.containsKey("username")) {
            user = byName(p.get("username"));
            String password = required(p, "password");
            if (user == null || !user.secured || !user.password.equals(password))
                throw new ApiError("invalid_password", "Wrong user name or password");
        } else if (p.containsKey("twitter_token") || p.containsKey("facebook_token")) {
            Account account = socialAccount(p.containsKey("twitter_token") ? "twitter" : "facebook", p);
            if (account.user == null) throw new ApiError("not_found", "No user is linked to that account");
            user = account.user;
        } else {
            String installation = required(p, "installation_id");
            user = guests.get(installation);
            if (user == null) {
                user = new User(users.size() + 1);
                users.put(user.id, user);
                guests.put(installation, user);
            }
        }
        user.games.add(game.id());
        String id = newToken();
        sessions.put(id, new Session(user, game));
        return map("session", map("id", id, "user", userJson(user), "game", gameJson(game)));
    }

    private Account socialAccount(String kind, Map<String, String> p) {
        Account account = kind.equals("twitter")
                ? twitterAccount(required(p, "twitter_token"), required(p, "twitter_secret"))
                : facebookTokens.get(required(p, "facebook_token"));
        if (account == null) throw new ApiError("invalid_token", "Unknown " + kind + " token");
        return account;
    }

    private Account twitterAccount(String token, String secret) {
        TwitterToken t = twitterTokens.get(token);
        return t != null && t.secret().equals(secret) ? t.account() : null;
    }

    /** Ranks of one leaderboard, best first, for the leaderboard/period/among params. */
    private List<Map<String, Object>> ranking(Map<String, String> p, User me) {
        long leaderboard = leaderboard(required(p, "leaderboard"));
        long now = System.currentTimeMillis();
        long since = switch (p.getOrDefault("period", "all")) {
            case "all" -> Long.MIN_VALUE;
            case "daily" -> now - DAY;
            case "weekly" -> now - 7 * DAY;
            default -> throw new ApiError("invalid_params", "period must be all, daily or weekly");
        };
        Set<User> among = switch (p.getOrDefault("among", "all")) {
            case "all" -> null;
            case "followees" -> {
                Set<User> set = new HashSet<>(related(follows, me, 0));
                set.add(me);
                yield set;
            }
            default -> throw new ApiError("invalid_params", "among must be all or followees");
        };
        return ranking(leaderboard, since, among);
    }

    /** Each user once with their best score since the given time; competition ranking (1,2,2,4). */
    private List<Map<String, Object>> ranking(long leaderboard, long since, Set<User> among) {
        Map<User, Score> best = new LinkedHashMap<>();
        for (Score s : scores) {
            if (s.leaderboard() != leaderboard || s.time() < since || among != null && !among.contains(s.user())) continue;
            Score b = best.get(s.user());
            if (b == null || s.value() > b.value()) best.put(s.user(), s);
        }
        List<Score> sorted = new ArrayList<>(best.values());
        sorted.sort((a, b) -> a.value() != b.value() ? Long.compare(b.value(), a.value()) : Long.compare(a.time(), b.time()));
        List<Map<String, Object>> ranks = new ArrayList<>();
        int rank = 0;
        for (int i = 0; i < sorted.size(); i++) {
            Score s = sorted.get(i);
            if (i == 0 || s.value() != sorted.get(i - 1).value()) rank = i + 1;
            ranks.add(map("user", s.user(), "leaderboard", leaderboard, "value", s.value(), "rank", rank));
        }
        return ranks;
    }

    private Map<String, Object> rankJson(Map<String, Object> rank) {
        Map<String, Object> json = new LinkedHashMap<>(rank);
        json.put("user", userJson((User) rank.get("user")));
        return json;
    }

    private long leaderboard(String ref) {
        for (Object lb : (List<?>) masterData.get("leaderboards"))
            if (String.valueOf(((Map<?, ?>) lb).get("id")).equals(ref)) return (Long) ((Map<?, ?>) lb).get("id");
        throw new ApiError("not_found", "Unknown leaderboard " + ref);
    }

    private Game game(String ref) {
        for (Game g : games.values()) if (String.valueOf(g.id()).equals(ref)) return g;
        throw new ApiError("not_found", "Unknown game " + ref);
    }

    /** The user named by the `user` param (numeric id, else username), or `me` when absent. */
    private User userParam(Map<String, String> p, User me) {
        String ref = p.get("user");
        if (ref == null) return me;
        User user = null;
        try {
            user = users.get(Long.parseLong(ref));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (user == null) user = byName(ref);
        if (user == null) throw new ApiError("not_found", "Unknown user " + ref);
        return user;
    }

    private User otherUser(Map<String, String> p, User me) {
        required(p, "user");
        User user = userParam(p, me);
        if (user == me) throw new ApiError("invalid_params", "Not allowed on oneself");
        return user;
    }

    private User byName(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    private void rename(User me, String username) {
        if (username == null) return;
        User other = byName(username);
        if (other != null && other != me) throw new ApiError("already_taken", "User name already taken");
        me.username = username;
    }

    private static boolean has(List<User[]> relation, User from, User to) {
        for (User[] r : relation) if (r[0] == from && r[1] == to) return true;
        return false;
    }

    /** side 0: the users `user` points at (in order); side 1: the users pointing at `user`. */
    private static List<User> related(List<User[]> relation, User user, int side) {
        List<User> out = new ArrayList<>();
        for (User[] r : relation) if (r[side] == user) out.add(r[1 - side]);
        return out;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        long offset = p.containsKey("offset") ? number(p.get("offset")) : 0;
        long limit = p.containsKey("limit") ? number(p.get("limit")) : 20;
        if (offset < 0 || limit < 0) throw new ApiError("invalid_params", "offset and limit must not be negative");
        int from = (int) Math.min(offset, list.size());
        return list.subList(from, (int) Math.min(from + limit, list.size()));
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> json = map("id", u.id, "username", u.username, "country", u.country, "icon_used", u.iconUsed);
        if (u.iconUrl != null) json.put("icon_url", u.iconUrl);
        json.put("friends_count", related(follows, u, 0).size());
        json.put("enrollments_count", 1);
        json.put("is_secured", u.secured);
        return json;
    }

    private List<Object> usersJson(List<User> list) {
        List<Object> out = new ArrayList<>();
        for (User u : list) out.add(userJson(u));
        return out;
    }

    private static Map<String, Object> gameJson(Game g) {
        return map("id", g.id(), "name", g.name());
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) throw new ApiError("invalid_params", "Missing parameter " + name);
        return value;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new ApiError("invalid_params", "Not a number: " + text);
        }
    }

    // ---- Twitter and Facebook sign-in stand-ins ----

    private void twitter(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("oauth/access_token")) {
            String name = p.get("x_auth_username"), password = p.get("x_auth_password");
            Account account = name == null || password == null ? null : twitterAccounts.get(name);
            // Here an unknown screen name with any password is registered as a new account and
            // signed in; Twitter itself answers unknown credentials with 401.
            if (account == null && name != null && password != null) {
                account = new Account(twitterAccounts.size() + 1, name, password);
                twitterAccounts.put(name, account);
            }
            if (account == null || !account.password.equals(password)) {
                send(ex, 401, map("error", "Invalid user name or password"));
                return;
            }
            String token = newToken(), secret = newToken();
            twitterTokens.put(token, new TwitterToken(secret, account));
            send(ex, 200, map("oauth_token", token, "oauth_token_secret", secret, "screen_name", account.name));
        } else if (path.equals("account/verify_credentials.json")) {
            Account account = twitterAccount(p.get("oauth_token"), p.get("oauth_token_secret"));
            if (account == null) send(ex, 401, map("error", "Invalid or expired token"));
            else send(ex, 200, map("id", account.id, "screen_name", account.name));
        } else {
            send(ex, 404, map("error", "Not found"));
        }
    }

    private void facebook(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("oauth/device")) {
            String device = p.get("device");
            if (device == null || device.isEmpty()) {
                send(ex, 400, map("error", map("message", "Missing device.")));
                return;
            }
            Account account = facebookDevices.get(device);
            if (account == null) {
                // Here a device id alone gets an account and an access token at once; Facebook's
                // device login instead issues a code that the person must confirm before any token
                // is given.
                long id = facebookDevices.size() + 1;
                account = new Account(id, "Facebook User " + id, null);
                facebookDevices.put(device, account);
            }
            String token = newToken();
            facebookTokens.put(token, account);
            send(ex, 200, map("access_token", token));
        } else if (path.equals("me")) {
            Account account = facebookTokens.get(p.get("access_token"));
            if (account == null) send(ex, 400, map("error", map("message", "Invalid OAuth access token.")));
            else send(ex, 200, map("id", String.valueOf(account.id), "name", account.name));
        } else {
            send(ex, 404, map("error", "Not found"));
        }
    }

    // ---- Dashboard pages ----

    private static final String HOME_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>Dashboard</title></head><body>
            <h1 id="hello">Hello</h1>
            <p><a href="/dashboard/leaderboards">Leaderboards</a></p>
            <script>
            window.Garbevan = { callback: function(id, response) {
              var r = typeof response == 'string' ? JSON.parse(response) : response;
              if (id == 1) document.getElementById('hello').textContent = 'Hello, ' + r.current_user.username;
            } };
            location.href = 'garbevan://application/handshake#1';
            </script>
            </body></html>
            """;

    private static final String LEADERBOARDS_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>Leaderboards</title></head><body>
            <h1>Flight time</h1>
            <table id="scores"><tr><th>Rank</th><th>User</th><th>Value</th></tr></table>
            <p><a id="close" href="garbevan://dashboard/close#2">Close</a></p>
            <script>
            window.Garbevan = { callback: function(id, response) {
              if (id != 1) return;
              var r = typeof response == 'string' ? JSON.parse(response) : response;
              var table = document.getElementById('scores');
              r.scores.forEach(function(s) {
                var row = table.insertRow();
                [s.rank, s.user.username, s.value].forEach(function(v) { row.insertCell().textContent = v; });
              });
            } };
            location.href = 'garbevan://leaderboard/scores?leaderboard=2&limit=20#1';
            </script>
            </body></html>
            """;

    // ---- Small helpers: ids, maps, JSON text ----

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String json(Object value) {
        StringBuilder b = new StringBuilder();
        appendJson(b, value);
        return b.toString();
    }

    private static void appendJson(StringBuilder b, Object value) {
        if (value == null) {
            b.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            b.append(value);
        } else if (value instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                appendJson(b, String.valueOf(e.getKey()));
                b.append(':');
                appendJson(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (value instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object o : c) {
                b.append(sep);
                appendJson(b, o);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char ch : value.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    default -> {
                        if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                        else b.append(ch);
                    }
                }
            }
            b.append('"');
        }
    }
}
