package com.plugin;

import com.garbevan.ui.controller.NativeController;

/** A dashboard plugin found by NativeController's plugin lookup: "echo" -> echoPlugin$EchoController. */
public class echoPlugin {
    public static String getPackage() {
        return "com.plugin.echoPlugin$";
    }

    public static class EchoController extends NativeController {
        public void hello() {
            request.setAsOkWithObject(request.getParams().get("name"), "echo");
        }
    }
}
