/*
 * Base for controllers that answer NativeRequests by name. classFromControllerPath turns a path
 * like "leaderboard" into a controller class and remembers the path. performRequest then runs the
 * public no-argument method named by the request's selector; when there is none, it sends
 * "path/selector" to the server through asyncRequest. asyncRequest sends the session id and
 * request parameters and completes the request from the API client listener. The remembered path
 * is static and shared by all controllers, so the fallback uses whichever path was resolved last.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NativeRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class NativeController {

    /**
     * Assigned by performRequest before the controller method runs; subclass methods read it
     * without a null check.
     */
    protected NativeRequest request;
    private static String mControllerPath = null;

    public static Class<?> classFromControllerPath(String path) throws ClassNotFoundException {
        // Stored before the lookup, so it changes even when no class is found.
        mControllerPath = path;
        // When the plugin lookup fails, the name returned is the first candidate, so forName
        // throws ClassNotFoundException for it.
        return Class.forName(NativeController.nameFromControllerPath(path));
    }
    
    /**
     * Example: "leaderboard" gives "com.garbevan.ui.controller.LeaderboardController". Otherwise the
     * plugin class "com.plugin.<path>Plugin" is tried, and its static getPackage() result is used
     * as the prefix with no "." added. Returns "" if neither class can be loaded.
     */
    public static String nameFromControllerPath(String path) {
        StringBuilder testpath = new StringBuilder();
        
        String provider = "";
        try {
            testpath.append(NativeController.class.getPackage().getName());
            testpath.append(".");
            // path must be non-empty; substring(0, 1) on "" throws
            // StringIndexOutOfBoundsException, which is not caught.
            testpath.append(path.substring(0, 1).toUpperCase());
            testpath.append(path.substring(1));
            testpath.append("Controller");
            // provider is set before the class is loaded, so if both lookups fail it still holds
            // this first name rather than "".
            provider = testpath.toString();
            
            Class<?> testClass = Class.forName(provider);
            // The instance is made only to check that the class can be created and is a
            // NativeController; a ClassCastException is not caught.
            NativeController controller = (NativeController) testClass.newInstance();
            
        } catch (ClassNotFoundException e) {
            
            // Class name is not found, try to get controller from plugin
            try {
                // The plugin name uses path as given, not capitalized: "leaderboard" tries
                // "com.plugin.leaderboardPlugin".
                Class<?> clazz = Class.forName("com.plugin." + path + "Plugin");
                Method method = clazz.getMethod("getPackage");
                testpath = new StringBuilder();
                // invoke(null) requires getPackage to be static; with a result of "com.example."
                // the name becomes "com.example.LeaderboardController".
                testpath.append(method.invoke(null));
                testpath.append(path.substring(0,1).toUpperCase());
                testpath.append(path.substring(1));
                testpath.append("Controller");
                
                Class<?> testClass = Class.forName(testpath.toString());
                NativeController controller = (NativeController) testClass.newInstance();
                // provider changes only once the plugin's controller class has loaded and been
                // created.
                provider = testpath.toString();
                
            } catch (ClassNotFoundException e1) {
                e.printStackTrace();
            } catch (SecurityException e1) {
                e.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e.printStackTrace();
            } catch (IllegalAccessException e1) {
                e.printStackTrace();
            } catch (InvocationTargetException e1) {
                e.printStackTrace();
            } catch (InstantiationException e1) {
                e.printStackTrace();
            }
            
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return provider;
    }

    public void performRequest(NativeRequest aRequest) {
        try {
            // getMethod finds only public methods, and with no parameter types given, only ones
            // with no parameters, inherited ones included.
            Method method = this.getClass().getMethod(aRequest.selectorName);
            // Set only after the lookup succeeds and before invoke, so the method sees this
            // request.
            request = aRequest;
            method.invoke(this);
            
        } catch (SecurityException e) {
            PNLog.e("Can not access the method(" + aRequest.selectorName + ")");
            
        } catch (NoSuchMethodException e) {
            PNLog.i(LogFilter.WEBUI_REQUEST, "Method(" + aRequest.selectorName + ") is not found.");
            // Set here too, since the lookup threw before the assignment above.
            request = aRequest;
            String methodname = request.selectorName;
            PNLog.i(LogFilter.WEBUI_REQUEST, "Call /" + mControllerPath + "/" + methodname);
            // With path "leaderboard" and selector "top", the server command is "leaderboard/top".
            asyncRequest(mControllerPath + "/" + methodname);
        
        } catch (IllegalArgumentException e) {
            PNLog.e("Method(" + aRequest.selectorName + ") is not non-parametric method.");
            
        } catch (IllegalAccessException e) {
            PNLog.e("Can not access the method(" + aRequest.selectorName + ")");
            
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the controller method arrive wrapped here; nothing here
            // completes the request.
            PNLog.e("Method(" + aRequest.selectorName + ") throw exception:" + e.getCause());
            e.getCause().printStackTrace();
        }
    }
    
    public void asyncRequest(GarbevanCommand command) {
        asyncRequest(command.toString());
    }

    public void asyncRequest(String command) {

        request.waitForServerResponse();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The session goes first, then every request parameter; a parameter also named "session"
        // is added as a second pair rather than replacing it.
        if (GarbevanController.getSessionID() != null) {
            params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        }

        for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        PNLog.d(LogFilter.HTTP_REQUEST, "[Async Request] " + command);
        GarbevanAPIClient.getDefaultClient().get(command, params, new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // The raw response text is stored; the parsed json is not used.
                request.response = response;
                request.performCallback();
            }

            @Override
            public void onFailure(String response, Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }

        });
    }

}
