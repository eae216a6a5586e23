package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/** Jobs 2-9, 11-13 and 23: title menu, story, briefing, mission select, party, hero detail, equipment, formation, save. */
public class CampaignTest {

    static final int UP = Play.UP, DOWN = Play.DOWN, LEFT = Play.LEFT, RIGHT = Play.RIGHT, FIRE = Play.FIRE,
            LEFT_SOFT = Play.LEFT_SOFT, RIGHT_SOFT = Play.RIGHT_SOFT, STAR = 42;
    static final String CS = "unnamed.CampaignScreen", GW = "unnamed.GameWindow";

    @After
    public void tearDown() {
        GameHarness.stop();
    }

    static int csInt(String field) {
        return GameHarness.<Integer>getStatic(CS, field);
    }

    /** An int field of the current Screen object. */
    static int screenInt(String field) {
        return GameHarness.<Integer>getField(Play.scene(), field);
    }

    static String[] textLines() {
        return GameHarness.getStatic(CS, "textLines");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        GameHarness.waitUntil(what, condition, 3000);
    }

    static void press(int key, int scene) {
        GameHarness.pressKey(key);
        assertEquals(scene, GameHarness.sceneId());
    }

    /** From the briefing (10): waits until its dialog is open, then closes it into mission select (8). */
    static void closeBriefing() {
        waitFor("the briefing open", () -> GameHarness.<Byte>getField(GameHarness.getStatic(CS, "mainPanel"), "state") == 3);
        GameHarness.pressKey(FIRE);
        GameHarness.waitForScene(8, 3000);
    }

    /**
     * Jobs 2-8 and 6: the main menu cycles its five entries; sound flips; help scrolls; about; a new game types
     * the story out, then the briefing pages out into mission select (unlocked missions only, scene 14 when no
     * hero has the level); the story is not shown again; exit asks, then ends the MIDlet.
     */
    @Test
    public void titleMenuStoryBriefingMissionSelect() {
        GameHarness.clearRecordStores();
        GameHarness.start();
        GameHarness.waitForScene(17, 10000);
        press(RIGHT_SOFT, 2);
        assertFalse(GameHarness.<Boolean>callStatic(GW, "isSoundEnabled"));

        // job 2: left/right cycle start, sound, help, about, exit
        press(LEFT, 2);
        assertEquals(4, csInt("selectedIndex"));
        GameHarness.pressKeys(RIGHT, RIGHT);
        assertEquals(1, csInt("selectedIndex"));

        // job 3: the sound entry flips the setting, the music and the label frame
        press(FIRE, 2);
        assertTrue(GameHarness.<Boolean>callStatic(GW, "isSoundEnabled"));
        assertNotNull(GameHarness.getStatic(GW, "sound"));
        waitFor("label 'on'", () -> GameHarness.<int[]>getStatic(CS, "menuFrames")[1] == 1);
        press(FIRE, 2);
        assertFalse(GameHarness.<Boolean>callStatic(GW, "isSoundEnabled"));
        assertNull(GameHarness.getStatic(GW, "sound"));
        waitFor("label 'off'", () -> GameHarness.<int[]>getStatic(CS, "menuFrames")[1] == 2);

        // job 4: help, wrapped to its last words, scrolls down to its end and up, not above its start
        press(RIGHT, 2);
        press(FIRE, 4);
        String[] help = textLines();
        int visible = screenInt("visibleLines");
        assertTrue(help.length > visible);
        assertTrue(help[help.length - 1].endsWith("动弹不得；"));
        press(UP, 4);
        assertEquals(0, screenInt("scrollOffset"));
        for (int i = 0; i < help.length; i++) {
            GameHarness.pressKey(DOWN);
        }
        assertEquals(help.length - visible, screenInt("scrollOffset"));
        press(UP, 4);
        assertEquals(help.length - visible - 1, screenInt("scrollOffset"));
        press(RIGHT_SOFT, 2);

        // job 5: about
        press(RIGHT, 2);
        press(FIRE, 5);
        assertTrue(textLines()[2].startsWith("Copyright"));
        press(FIRE, 5);
        press(RIGHT_SOFT, 2);

        // job 6, first half: exit asks; the right soft key goes back
        press(RIGHT, 2);
        press(FIRE, 6);
        press(RIGHT_SOFT, 2);

        // job 7: start; the story types out each line, keys page on, then the briefing
        press(RIGHT, 2);
        press(FIRE, 19);
        final Object screen = Play.scene();
        final String[] story = GameHarness.getStatic(CS, "storyLines");
        waitFor("the first line typed out", () -> story[0].equals(GameHarness.getField(screen, "typedText")));
        for (int i = 1; i < story.length; i++) {
            press(FIRE, 19);
            assertEquals(i, screenInt("storyIndex"));
        }
        final String last = story[story.length - 1];
        waitFor("the last line typed out", () -> last.equals(GameHarness.getField(screen, "typedText")));
        assertFalse(GameHarness.<Boolean>getStatic(CS, "storyFinished"));
        press(FIRE, 10);
        assertTrue(GameHarness.<Boolean>getStatic(CS, "storyFinished"));

        // job 8: the briefing of mission 1 shows its text and closes on fire into mission select
        waitFor("the briefing open", () -> GameHarness.<Byte>getField(GameHarness.getStatic(CS, "mainPanel"), "state") == 3);
        String[] page = GameHarness.getField(GameHarness.getStatic(CS, "mainPanel"), "lines");
        assertEquals(GameHarness.<String[][]>getStatic("unnamed.GameData", "storyDialogs")[0][0], String.join("", page));
        closeBriefing();
        // one mission unlocked: up/down stay on it
        assertEquals(0, csInt("selectedMission"));
        GameHarness.pressKeys(DOWN, UP, UP);
        assertEquals(0, csInt("selectedMission"));
        // a second one unlocked (as its boss would) wants level 5, which no hero has: scene 14
        GameHarness.setStatic(CS, "missionCount", 2);
        press(DOWN, 8);
        assertEquals(1, csInt("selectedMission"));
        press(FIRE, 14);
        assertTrue(textLines()[0].startsWith("您的部将级别都还不够"));
        press(FIRE, 8);
        press(DOWN, 8);
        assertEquals(0, csInt("selectedMission"));
        press(FIRE, 9);
        press(RIGHT_SOFT, 10);
        closeBriefing();
        press(RIGHT_SOFT, 2);
        // the menu's start now skips the story
        press(FIRE, 10);
        closeBriefing();
        press(RIGHT_SOFT, 2);

        // job 6: exit, confirmed with the left soft key, ends the MIDlet
        press(LEFT, 2);
        press(FIRE, 6);
        GameHarness.pressKey(LEFT_SOFT);
        waitFor("the MIDlet ends", () -> !GameHarness.isRunning());
        assertEquals("[]", GameHarness.errors().toString());
    }

    /**
     * Jobs 9, 11, 12, 13, 23: browse and hire the six heroes (a sixth joining is refused), move skill points in and
     * out, upgrade equipment with tokens, choose a formation with five; the save is read back at the next start,
     * where a hero of too low a level is refused and fewer than five start the mission at once.
     */
    @Test
    public void partyDetailEquipmentFormationSave() {
        Play.toParty();
        final int[][] hd = Play.heroData();
        // job 9: browse the 3x2 heads; '*' on an unhired hero does nothing
        int[] keys = {RIGHT, DOWN, UP, LEFT, LEFT, RIGHT, STAR};
        int[] heroes = {1, 4, 1, 0, 5, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i], 9);
            assertEquals(heroes[i], csInt("selectedHero"));
        }
        // hired heroes join; a sixth is refused (15)
        for (int h = 0; h < 6; h++) {
            if (h > 0) {
                press(RIGHT, 9);
            }
            Play.hireAndJoin();
            assertEquals(1, hd[h][1]);
        }
        assertEquals(15, GameHarness.sceneId());
        assertTrue(textLines()[0].startsWith("最多就能选择五个角色"));
        assertEquals(0, hd[5][0]);
        press(FIRE, 9);
        press(LEFT, 9);
        press(FIRE, 9);
        assertEquals(0, hd[4][0]);
        press(FIRE, 9);
        assertEquals(1, hd[4][0]);

        // job 11: hero 0's detail; held right spends his 10 points (the helmet's) into strength, then no more
        press(UP, 9);
        press(LEFT, 9);
        press(STAR, 11);
        assertEquals(0, csInt("cursorIndex"));
        GameHarness.keyDown(RIGHT);
        waitFor("all points spent", () -> hd[0][5] == 10);
        GameHarness.sleep(150);
        GameHarness.keyUp(RIGHT);
        assertEquals(10, hd[0][5]);
        assertEquals(-10, hd[0][10]);
        // left on a stat at 0 takes nothing
        press(DOWN, 11);
        GameHarness.keyDown(LEFT);
        GameHarness.sleep(150);
        GameHarness.keyUp(LEFT);
        assertEquals(0, hd[0][6]);
        press(UP, 11);
        GameHarness.keyDown(LEFT);
        waitFor("all points back", () -> hd[0][5] == 0);
        GameHarness.keyUp(LEFT);
        assertEquals(0, hd[0][10]);
        // the equipment slots: down to the first, right, down, up, left
        GameHarness.pressKeys(DOWN, DOWN, DOWN, DOWN, DOWN);
        int[] moves = {RIGHT, DOWN, UP, LEFT};
        int[] slots = {6, 8, 6, 5};
        for (int i = 0; i < moves.length; i++) {
            press(moves[i], 11);
            assertEquals(slots[i], csInt("cursorIndex"));
        }

        // job 12: the helmet (level 0 from the start); not higher than now, too few tokens, then tokens buy level 1
        press(LEFT_SOFT, 16);
        assertEquals(0, csInt("equippedLevel"));
        press(FIRE, 16);
        assertTrue(textLines()[0].startsWith("由于装备级别小于或等于当前级别"));
        press(DOWN, 16);
        press(FIRE, 16);
        assertTrue(textLines()[0].startsWith("由于令牌个数不足"));
        hd[0][20] = 4; // tokens of mission 2, as its victories give
        press(FIRE, 16);
        assertEquals("当前道具已经升级成功", textLines()[0]);
        assertEquals(1, hd[0][13]);
        assertEquals(1, hd[0][20]);
        press(UP, 16);
        press(FIRE, 16);
        assertTrue(textLines()[0].startsWith("由于装备级别小于或等于当前级别"));
        press(RIGHT_SOFT, 11);
        assertEquals(20, (int) GameHarness.<Integer>callStatic("unnamed.Hero", "sumEquipSkillPoints", (byte) 0));
        press(RIGHT_SOFT, 9);

        // job 13: five heroes -> formation; up wraps to the last, down twice to the second
        press(RIGHT_SOFT, 13);
        GameHarness.pressKeys(UP, DOWN, DOWN);
        assertEquals(1, csInt("selectedIndex"));
        // as won battles would leave it: mission 2 unlocked, hero 0 at level 5
        GameHarness.setStatic(CS, "missionCount", 2);
        hd[0][2] = 5;
        int[][] saved = new int[6][];
        for (int h = 0; h < 6; h++) {
            saved[h] = hd[h].clone();
            saved[h][0] = 0;
        }
        press(FIRE, 42);
        assertEquals((byte) 2, (byte) GameHarness.<Byte>getStatic("unnamed.BattleScene", "formation"));
        assertEquals("BattleScene", Play.scene().getClass().getSimpleName());

        // job 23: the next start reads the save back: story seen, missions unlocked, heroes
        Play.restart();
        press(RIGHT_SOFT, 2);
        assertTrue(GameHarness.<Boolean>getStatic(CS, "storyFinished"));
        assertTrue(Arrays.asList(GameHarness.recordStoreNames()).contains("sanguoflash"));
        assertEquals(2, csInt("missionCount"));
        for (int h = 0; h < 6; h++) {
            assertEquals(Arrays.toString(saved[h]), Arrays.toString(Play.heroData()[h]));
        }
        press(FIRE, 10);
        closeBriefing();
        assertEquals(1, csInt("selectedMission"));
        press(FIRE, 9);
        // job 9 again: mission 2 wants level 5; hero 0 joins, hero 1 (level 1) is refused (12)
        press(FIRE, 9);
        assertEquals(1, Play.heroData()[0][0]);
        press(RIGHT, 9);
        press(FIRE, 12);
        assertTrue(textLines()[0].contains("级别还不够"));
        press(FIRE, 9);
        assertEquals(0, Play.heroData()[1][0]);
        // fewer than five start at once, without a formation
        press(RIGHT_SOFT, 42);
        assertEquals((byte) 0, (byte) GameHarness.<Byte>getStatic("unnamed.BattleScene", "formation"));
        assertEquals("[]", GameHarness.errors().toString());
    }
}
