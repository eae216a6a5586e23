package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 1: the logo, then the sound prompt (scene 17); fire = sound on, right soft key = off; then the main menu (2) and its music. */
public class StartTest {

    @Before
    public void setUp() {
        GameHarness.clearRecordStores();
    }

    @After
    public void tearDown() {
        GameHarness.stop();
    }

    @Test
    public void soundPromptLeadsToMainMenu() {
        GameHarness.start();
        assertEquals(-2, GameHarness.sceneId());
        GameHarness.waitForScene(17, 10000);
        GameHarness.pressKey(-5);
        GameHarness.waitForScene(2, 2000);
        assertEquals(Boolean.TRUE, GameHarness.callStatic("unnamed.GameWindow", "isSoundEnabled"));
        // the menu's track, once over (stopped, as one that has played out), gives way to the party's own track
        Object menuTrack = GameHarness.getStatic("unnamed.GameWindow", "sound");
        GameHarness.call(menuTrack, "stop");
        Play.menuToParty();
        assertNotSame(menuTrack, GameHarness.getStatic("unnamed.GameWindow", "sound"));

        GameHarness.start();
        GameHarness.waitForScene(17, 10000);
        GameHarness.pressKey(-7);
        GameHarness.waitForScene(2, 2000);
        assertEquals(Boolean.FALSE, GameHarness.callStatic("unnamed.GameWindow", "isSoundEnabled"));
        assertEquals("[]", GameHarness.errors().toString());
    }
}
