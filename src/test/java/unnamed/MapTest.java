/*
 * Drives the game's map scenes end to end through GameHarness: each test reaches the map, presses
 * keys that wait for the event thread, reads game fields by reflection and polls until scene ids
 * or positions change. Scene ids used are 33 (map), 34 (in-map menu), 42 (loading), 44
 * (transition) and 43 (battle). The helpers px, py and the walk methods read the player's position
 * live, so their results depend on how far the game loop has moved him between samples. Each test
 * ends with the harness error list empty, so any logged error fails it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/** Issue 6, the map: loading (14), walking (15), the in-map menu (21), cheat keys (24), pause (25). */
public class MapTest {

    @After
    public void tearDown() {
        // Stopping waits for the MIDlet's threads to end and throws if they survive, so a stuck
        // game loop fails here. The next start uses a new class loader, so game statics begin
        // fresh in the next test.
        GameHarness.stop();
    }

    static int get(Object o, String field) {
        // Going through Number lets byte, short and int fields be read the same way.
        return ((Number) GameHarness.getField(o, field)).intValue();
    }

    static int px() {
        // The player is looked up anew on each call, and px and py are read separately, so a frame
        // may pass between the two reads.
        return get(GameHarness.getField(Play.map(), "player"), "x");
    }

    static int py() {
        return get(GameHarness.getField(Play.map(), "player"), "y");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        GameHarness.waitUntil(what, condition, 10000);
    }

    /** Holds the key until the player stands still for a few frames. */
    static void walkUntilStopped(int key) {
        GameHarness.keyDown(key);
        // Starting from -1 makes the first loop check fail for any real position, so the loop
        // samples at least twice. It ends only when two samples taken 200 ms apart are equal.
        int[] last = {-1, -1};
        while (last[0] != px() || last[1] != py()) {
            last[0] = px();
            last[1] = py();
            GameHarness.sleep(200);
        }
        GameHarness.keyUp(key);
    }

    static void walkUntil(int key, BooleanSupplier condition) {
        GameHarness.keyDown(key);
        // waitUntil polls every 10 ms while the key stays down, so the player can pass the
        // threshold before the key is released. That is why later position checks use ranges.
        waitFor("the walk reaches its goal", condition);
        GameHarness.keyUp(key);
    }

    /** The cheat keys 1, 1, 0 on the map: loading (42), then the next mission's map (33). */
    static void nextMission() {
        // 49 and 48 are the MIDP key codes for the digits 1 and 0. pressKey syncs with the event
        // thread, so the scene id is already set when it is read.
        GameHarness.pressKeys(49, 49, 48);
        assertEquals(42, GameHarness.sceneId());
        GameHarness.waitForScene(33, 10000);
    }

    @Test
    public void eachMissionMapLoadsAndCheatKeysAdvance() throws IOException {
        Play.toMap(0);
        byte[][][] units = GameHarness.getStatic("unnamed.GameData", "unitData");
        byte[][][] buildings = GameHarness.getStatic("unnamed.GameData", "buildingPlacements");
        byte[][] starts = GameHarness.getStatic("unnamed.GameData", "playerStartTiles");
        // Six maps, 0 to 5, are checked in turn. The m == 1 block runs on map 0, before the first
        // advance.
        for (int m = 0; m < 6; m++) {
            if (m == 1) {
                // a wrong key breaks the sequence: nothing loads
                GameHarness.pressKeys(49, 51, 48);
                assertEquals(33, GameHarness.sceneId());
                assertEquals(0, get(Play.map(), "stageIndex"));
            }
            if (m > 0) {
                nextMission();
            }
            assertEquals(m, ((Integer) GameHarness.getStatic("unnamed.CampaignScreen", "selectedMission")).intValue());
            Object map = Play.map();
            assertEquals(m, get(map, "stageIndex"));
            assertNull(GameHarness.getField(GameHarness.getField(Play.scene(), "gameMain"), "loadingBar"));
            // The first two bytes of the map file are rows, then columns. The relative path
            // assumes the working directory is the project root.
            FileInputStream dat = new FileInputStream("src/main/resources/map" + m + ".dat");
            assertEquals(dat.read(), get(map, "mapRows"));
            assertEquals(dat.read(), get(map, "mapCols"));
            dat.close();
            // Tiles are 32 px: x is the tile's centre and y its bottom pixel. For example, start
            // tile (0, 48) gives x 16 and y 48*32+31 = 1567.
            assertEquals(starts[m][0] * 32 + 16, px());
            assertEquals(starts[m][1] * 32 + 31, py());
            Object[] sprites = GameHarness.getField(map, "sprites");
            assertEquals(buildings[m].length, sprites.length);
            for (Object s : sprites) {
                assertNotNull(GameHarness.getField(s, "image"));
            }
            Object[] actors = GameHarness.getField(map, "actors");
            assertEquals(units[m].length, actors.length);
            for (Object a : actors) {
                assertNotNull(GameHarness.getField(a, "view"));
            }
        }
        // the boss pair of the last mission: touching it fights both (28 and 29)
        GameHarness.call(GameHarness.getField(Play.map(), "player"), "placeAt", (byte) 34, (byte) 2);
        walkUntil(Play.UP, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameHarness.sceneId() != 33;
            }
        });
        // Touching the boss shows the transition scene (44) first. The battle scene (43) follows
        // on its own.
        assertEquals(44, GameHarness.sceneId());
        GameHarness.waitForScene(43, 10000);
        Object[] fighters = GameHarness.getField(Play.scene(), "fighters");
        assertEquals(2, fighters.length);
        assertEquals(28, get(fighters[0], "kind"));
        assertEquals(29, get(fighters[1], "kind"));
        // Comparing the list's text puts any collected error messages into the failure message.
        assertEquals("[]", GameHarness.errors().toString());
    }

    @Test
    public void walkingIsStoppedUnitsWanderAndTouchingOneStartsItsBattle() {
        Play.toMap(0);
        nextMission();
        nextMission();
        final Object map = Play.map();
        assertEquals(2, get(map, "stageIndex"));
        assertEquals(16, px());
        // Mission 2 starts at tile column 0, row 48, which gives x 16 and y 1567.
        assertEquals(48 * 32 + 31, py());

        // meanwhile the wandering units in view move
        Object[] actors = GameHarness.getField(map, "actors");
        // Each actor's position is stored as an (x, y) pair at indices 2i and 2i+1.
        int[] before = new int[actors.length * 2];
        for (int i = 0; i < actors.length; i++) {
            before[2 * i] = get(actors[i], "x");
            before[2 * i + 1] = get(actors[i], "y");
        }
        // up from the start: the blocked tile at row 46, column 0 stops him below it
        walkUntilStopped(Play.UP);
        assertEquals(16, px());
        // 47*32+17 = 1521, 46 px above the start y of 1567.
        assertEquals(47 * 32 + 17, py());
        int moved = 0;
        for (int i = 0; i < actors.length; i++) {
            if (get(actors[i], "x") != before[2 * i] || get(actors[i], "y") != before[2 * i + 1]) {
                // Only actors whose position changed are checked, and at least one must have
                // moved.
                assertTrue(Boolean.TRUE.equals(GameHarness.getField(actors[i], "visible")));
                assertFalse(Boolean.TRUE.equals(GameHarness.getField(actors[i], "stationary")));
                moved++;
            }
        }
        assertTrue(moved > 0);

        // right, then up under the building at column 13, row 40 (its lower half, y 1296-1312, blocks)
        walkUntil(Play.RIGHT, new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Column 13 spans x 416 to 447, so 420 puts the player just inside it before he
                // turns up.
                return px() >= 420;
            }
        });
        walkUntilStopped(Play.UP);
        // Row 41 starts at y 1312, so a stop between 1328 and 1331 leaves the player 16 to 19 px
        // below the blocking half.
        assertTrue(py() + " under the building", py() >= 1328 && py() < 1332);
        assertTrue(px() + " below the building", px() > 408 && px() < 456);
        // the camera follows
        assertEquals(px() - 160, get(map, "scrollX"));
        assertEquals(py() - 120, get(map, "scrollY"));

        // right, then down onto the unit at column 17, row 44 (character 7, type 7): the transition, then its battle
        walkUntil(Play.RIGHT, new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Column 17 spans x 544 to 575, so 555 is inside the column of the target unit.
                return px() >= 555;
            }
        });
        walkUntil(Play.DOWN, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameHarness.sceneId() != 33;
            }
        });
        assertEquals(44, GameHarness.sceneId());
        // encounterIndex is used as an index into the actors array read earlier, which assumes the
        // map kept the same array.
        int touched = ((Integer) GameHarness.getStatic("unnamed.Actor", "encounterIndex")).intValue();
        assertEquals(7, get(actors[touched], "spriteIndex"));
        GameHarness.waitForScene(43, 10000);
        Object[] fighters = GameHarness.getField(Play.scene(), "fighters");
        assertEquals(1, fighters.length);
        assertEquals(7, get(fighters[0], "kind"));
        assertEquals(7, get(fighters[0], "type"));
        assertEquals("[]", GameHarness.errors().toString());
    }

    /** An incoming call: another screen hides the game, then the game is shown again. */
    static void call(final Display display, final Canvas canvas) {
        // Showing an Alert on the same Display replaces the canvas, as an incoming call would.
        display.setCurrent(new Alert("call"));
        waitFor("the game hidden", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameHarness.current() != canvas;
            }
        });
        // Lets the queued hide events run on the event thread before the canvas comes back.
        GameHarness.sync();
        display.setCurrent(canvas);
        waitFor("the game shown again", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameHarness.current() == canvas;
            }
        });
        GameHarness.sync();
    }

    @Test
    public void pauseOpensInMapMenuAndItsEntriesWork() {
        Play.toMap(0);
        final Canvas canvas = GameHarness.canvas();
        Display display = Display.getDisplay(GameHarness.midlet());

        // a call hides the window: the in-map menu opens; hidden again there, it stays
        call(display, canvas);
        assertEquals(34, GameHarness.sceneId());
        // Moves the menu selection, so the second call checks that the already open menu stays at
        // 34.
        GameHarness.pressKey(Play.DOWN);
        call(display, canvas);
        assertEquals(34, GameHarness.sceneId());

        // heroes: the list (9), detail (11), equipment (16) and back
        GameHarness.pressKey(Play.FIRE);
        assertEquals(9, GameHarness.sceneId());
        // Only hero 0 is selectable at this point.
        assertArrayEquals(new int[] {0}, (int[]) GameHarness.getField(Play.scene(), "selectableHeroes"));
        GameHarness.pressKey(Play.FIRE);
        assertEquals(11, GameHarness.sceneId());
        // Five DOWN presses move to the entry that LEFT_SOFT opens as equipment (16). Each
        // RIGHT_SOFT below goes back one screen.
        GameHarness.pressKeys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.LEFT_SOFT);
        assertEquals(16, GameHarness.sceneId());
        GameHarness.pressKeys(Play.RIGHT_SOFT);
        assertEquals(11, GameHarness.sceneId());
        GameHarness.pressKeys(Play.RIGHT_SOFT);
        assertEquals(9, GameHarness.sceneId());
        GameHarness.pressKeys(Play.RIGHT_SOFT);
        assertEquals(34, GameHarness.sceneId());

        // sound flips on and off again
        GameHarness.pressKeys(Play.DOWN, Play.DOWN, Play.FIRE);
        // Sound starts off here, so the first FIRE turns it on and the second turns it off.
        assertEquals(Boolean.TRUE, GameHarness.callStatic("unnamed.GameWindow", "isSoundEnabled"));
        GameHarness.pressKeys(Play.FIRE);
        assertEquals(Boolean.FALSE, GameHarness.callStatic("unnamed.GameWindow", "isSoundEnabled"));

        // help scrolls, not above its top, and goes back
        GameHarness.pressKeys(Play.DOWN, Play.FIRE);
        assertEquals(36, GameHarness.sceneId());
        GameHarness.pressKeys(Play.DOWN, Play.DOWN, Play.UP);
        // DOWN, DOWN, UP leaves an offset of 1. Two more UP presses stop at 0 instead of going to
        // -1.
        assertEquals(1, get(Play.scene(), "scrollOffset"));
        GameHarness.pressKeys(Play.UP, Play.UP);
        assertEquals(0, get(Play.scene(), "scrollOffset"));
        GameHarness.pressKey(Play.RIGHT_SOFT);
        assertEquals(34, GameHarness.sceneId());

        // continue: back on the map
        GameHarness.pressKey(Play.FIRE);
        assertEquals(33, GameHarness.sceneId());

        // back to the title: the main menu (2), the party left (after the game loop has left the map's frame,
        // as a player's keys would: the map is released on the key thread)
        GameHarness.pressKey(Play.LEFT_SOFT);
        waitFor("a frame of the menu", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // frameCounter is read by reflection as an Integer. Reaching 2 means the game loop
                // has drawn at least two frames of the menu.
                return ((Integer) GameHarness.getStatic("unnamed.GameWindow", "frameCounter")).intValue() >= 2;
            }
        });
        GameHarness.pressKeys(Play.UP, Play.UP, Play.FIRE);
        assertEquals(2, GameHarness.sceneId());
        assertEquals("unnamed.CampaignScreen", Play.scene().getClass().getName());
        // After leaving the map, the first value of the first hero's data is back to 0.
        assertEquals(0, Play.heroData()[0][0]);

        // again to the map, then exit from the in-map menu: the MIDlet ends
        Play.menuToParty();
        GameHarness.pressKeys(Play.FIRE, Play.RIGHT_SOFT);
        GameHarness.waitForScene(33, 10000);
        GameHarness.pressKeys(Play.LEFT_SOFT, Play.UP, Play.FIRE);
        // isRunning turns false once the MIDlet context is gone. tearDown's stop then only waits
        // for the remaining threads.
        waitFor("the MIDlet ends", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !GameHarness.isRunning();
            }
        });
        assertEquals("[]", GameHarness.errors().toString());
    }
}
