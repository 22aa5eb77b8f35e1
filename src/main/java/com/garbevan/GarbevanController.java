/*
 * Keeps one controller, made by init when Garbevan.start runs, and registers it for
 * DATA_SYNCHRONIZED so that this notification reaches the game as onUserDidLoginWithDataSynced.
 * The session listener fills the session and user through setSession, and updateUser replaces the
 * user after a successful update. Match code stores and reads the listeners and the room through
 * plain setters and getters. Any code that calls getInstance needs start to have run first, or it
 * gets null.
 */
package com.garbevan;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garbevan.api.manager.UserManager;
import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.devel.PNLog;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import stubs.appstore.AppStore;

/**
 * The SDK's state after Garbevan.start: the game's config and listener, the session and current
 * user, and the match listeners and room.
 */
public class GarbevanController implements NotificationCenter.Observer {
    /**
     * Replaced on each init, and read by static callers such as getSessionID.
     */
    private static GarbevanController instance;

    private final Context appContext;
    private final Config config;
    private final GarbevanEventListener eventListener;
    private final InternalSettings internalSettings;
    /**
     * Null until setSession is called, and read by paramsWithSession for every request.
     */
    private String sessionId;
    private User currentUser;

    private GameSessionListener gameSessionListener;
    private RoomUpdateListener roomUpdateListener;
    private Room currentRoom;

    private GarbevanController(Activity activity, Config config, GarbevanEventListener listener) {
        appContext = activity.getApplicationContext();
        this.config = config;
        eventListener = listener;
        internalSettings = new InternalSettings(appContext);
    }

    /** Made by Garbevan.start; a later start replaces the earlier controller. */
    static synchronized GarbevanController init(Activity activity, Config config, GarbevanEventListener listener) {
        // The old controller stops observing, so the earlier game listener no longer gets the
        // data-synced event.
        if (instance != null) {
            NotificationCenter.getInstance().removeObserver(instance);
        }
        instance = new GarbevanController(activity, config, listener);
        // The controller observes only DATA_SYNCHRONIZED.
        NotificationCenter.getInstance().addObserver(GarbevanNotification.DATA_SYNCHRONIZED, instance);
        return instance;
    }

    /** Null before Garbevan.start. */
    public static GarbevanController getInstance() {
        return instance;
    }

    /** The session of the current controller; null before a login of it succeeded. */
    public static String getSessionID() {
        // The field is read once, so the null check and the session read use the same controller.
        GarbevanController controller = instance;
        return (controller == null) ? null : controller.sessionId;
    }

    /** Installs a newly created session and its user. */
    void setSession(String newSessionId, User user) {
        // The session and user are replaced together, before the session listener compares the new
        // user with the previous one.
        sessionId = newSessionId;
        currentUser = user;
    }

    @Override
    public void onNotification(GarbevanNotification notification) {
        // Only DATA_SYNCHRONIZED is observed, and DataSyncedListener posts it both when the sync
        // succeeds and when it fails, so this call fires in either case.
        eventListener.onUserDidLoginWithDataSynced();
    }

    public Config getConfig() {
        return config;
    }

    public Context getAppContext() {
        return appContext;
    }

    public GarbevanEventListener getEventListener() {
        return eventListener;
    }

    public InternalSettings getInternalSettings() {
        return internalSettings;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public Activity getCurrentActivity() {
        // Returns null when no activity is currently in front.
        return GarbevanGameActivityObserver.getCurrentActivity();
    }

    public void saveUserIconUrl(String userId, String iconUrl) {
        WebUiResourceUpdateManager.getInstance().setCachedIconUrl(userId, iconUrl);
    }

    public void updateUser(List<NameValuePair> params, final UserManager.UpdateUserListener listener) {
        UserManager.update(params, new UserManager.UpdateUserListener() {
            @Override
            public void onSuccess(User user) {
                // The controller's user is replaced before the caller is told, so getCurrentUser
                // already returns the new user inside the caller's onSuccess.
                onUserUpdateSuccess(user);
                listener.onSuccess(user);
            }

            @Override
            public void onFailure(Throwable error) {
                onUserUpdateFailed(error);
                listener.onFailure(error);
            }
        });
    }

    public void onUserUpdateSuccess(User user) {
        currentUser = user;
        eventListener.onUserUpdated();
    }

    public void onUserUpdateFailed(Throwable error) {
        PNLog.w("Failed to update the user: " + error);
    }

    /**
     * Buys a merchandise: the app store must report it paid, then the server records the purchase.
     */
    public void purchase(String merchandiseId, final Garbevan.PurchaseListener listener) {
        // An unpaid merchandise fails at once, without any request to the server.
        if (!AppStore.isPaid(merchandiseId)) {
            listener.onFailure("Merchandise " + merchandiseId + " has not been paid for.");
            return;
        }
        // Starts with the session parameter whenever there is one.
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        params.add(new BasicNameValuePair("merchandise_id", merchandiseId));
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.PURCHASE_RECORD.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(String response, Throwable error) {
                // The message may be null when the error carries none.
                listener.onFailure(error.getMessage());
            }
        });
    }

    public boolean isConnectedToNetwork() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing connectivity service and the absence of an active network give false.
        NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public GameSessionListener getGameSessionListener() {
        return gameSessionListener;
    }

    /**
     * These listeners and the room are plain slots: setting them notifies no one, and they stay
     * null until match code sets them.
     */
    public void setGameSessionListener(GameSessionListener listener) {
        gameSessionListener = listener;
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    public void setRoomUpdateListener(RoomUpdateListener listener) {
        roomUpdateListener = listener;
    }

    public Room getCurrentRoom() {
        return currentRoom;
    }

    public void setCurrentRoom(Room room) {
        currentRoom = room;
    }
}
