/*
 * Maps each server command the SDK sends to the path that GarbevanAPIClient.get appends after
 * "api/". Callers pass toString(), so PURCHASE_RECORD is sent to the server URL followed by
 * "api/purchase/record". Renaming a constant leaves the request unchanged, while editing its
 * string changes where the request goes.
 */
package com.garbevan;

/**
 * Commands of the game network server. toString() is the command's path under /api/.
 */
public enum GarbevanCommand {
    SESSION_CREATE("session/create"),
    USER_SHOW("user/show"),
    USER_UPDATE("user/update"),
    USER_SECURE("user/secure"),
    USER_FOLLOW("user/follow"),
    USER_UNFOLLOW("user/unfollow"),
    USER_BLOCK("user/block"),
    USER_UNBLOCK("user/unblock"),
    USER_FOLLOWEES("user/followees"),
    USER_FOLLOWERS("user/followers"),
    USER_BLOCKEES("user/blockees"),
    GAME_SHOW("game/show"),
    GAME_FIND_RANDOM("game/find_random"),
    GAME_LOBBIES("game/lobbies"),
    GAME_MASTER_DATA("game/master_data"),
    LEADERBOARD_POST("leaderboard/post"),
    LEADERBOARD_SCORES("leaderboard/scores"),
    LEADERBOARD_RANKS("leaderboard/ranks"),
    ACHIEVEMENT_UNLOCKS("achievement/unlocks"),
    ITEM_OWNERSHIPS("item/ownerships"),
    PURCHASE_RECORD("purchase/record"),
    PURCHASE_HISTORY("purchase/history"),
    TWITTER_LINK("twitter/link"),
    TWITTER_UNLINK("twitter/unlink"),
    FACEBOOK_LINK("facebook/link"),
    FACEBOOK_UNLINK("facebook/unlink"),
    MATCH_FINISH("match/finish");

    private final String command;

    GarbevanCommand(String command) {
        this.command = command;
    }

    @Override
    public String toString() {
        // Overriding toString leaves name() unchanged, so name() still gives the constant's name,
        // such as "PURCHASE_RECORD", and not the path.
        return command;
    }
}
