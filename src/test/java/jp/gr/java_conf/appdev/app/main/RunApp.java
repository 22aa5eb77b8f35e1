/*
 * Launches the app to its title screen against a game network server on the loopback address,
 * waits until the game has moved far enough past its phase change for the fade-in to finish, draws
 * the window's decor view into an ARGB bitmap and writes that bitmap as a PNG under target. The
 * finally block stops the server even when launching, waiting or saving throws, so the port is
 * freed.
 */
package jp.gr.java_conf.appdev.app.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.GameNetworkServer;

/**
 * Starts the app under Robolectric with the stand-in game network server, as a player would see it,
 * and saves a screenshot of the title screen: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        GameNetworkServer server = AppTestSupport.startServer();
        try {
            MainActivity activity = AppTestSupport.launchToTitle().get();
            final GameMgr game = AppTestSupport.appData(activity).getGameMgr();
            // Capturing earlier would catch the screen partway through the fade.
            AppTestSupport.waitFor("the fade-in", () -> game.getPhaseChangeAbsTime() > 1000);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path is resolved against the working directory and then made absolute,
            // so the printed location is the full path.
            File file = new File("target/flyboard-title.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Title screen saved to " + file);
        } finally {
            server.stop();
        }
    }
}
