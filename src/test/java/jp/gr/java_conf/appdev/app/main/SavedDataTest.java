/*
 * Launches the app once to change and save the data, then launches it a second time and reads the
 * data back through a new GameMgr and a new Settings object.
 */
package jp.gr.java_conf.appdev.app.main;

import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The best time and the sound setting, saved, are there again at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {
    @Test
    public void bestTimeAndSoundSettingOutliveTheApp() {
        MainActivity first = launch().get();
        GameMgr.GameData data = appData(first).getGameMgr().getGameData();
        Settings settings = new Settings(first);
        assertTrue(settings.load());
        // A first launch starts from defaults: no best time, and sound on.
        assertEquals(0, data.mTime_Fly_Result_Top);
        assertTrue(settings.mSoundOn);

        data.mTime_Fly_Result_Top = 12345;
        assertTrue(data.save());
        settings.mSoundOn = false;
        assertTrue(settings.save());

        // The second activity must find the values through storage, not through the objects
        // changed above.
        MainActivity second = launch().get();
        assertEquals(12345, appData(second).getGameMgr().getGameData().mTime_Fly_Result_Top);
        Settings loaded = new Settings(second);
        assertTrue(loaded.load());
        assertFalse(loaded.mSoundOn);
    }
}
