package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 16-20: battles on the first mission's map. A battle starts by walking into a map unit (scene 44), then the
 * player's turn (43), the enemy turn (52, 48), escape (46) and the battle's end (39, 51, 40, 18).
 */
public class BattleTest {

    static final int UP = Play.UP, DOWN = Play.DOWN, LEFT = Play.LEFT, RIGHT = Play.RIGHT, FIRE = Play.FIRE,
            RIGHT_SOFT = Play.RIGHT_SOFT;
    static final String CS = "unnamed.CampaignScreen";
    /** The first mission's start: GameData.playerStartTiles[0] = tile {9, 20}, as Cursor.placeAt puts it. */
    static final int START_X = 9 * 32 + 16, START_Y = 21 * 32 - 1;

    @After
    public void tearDown() {
        GameHarness.stop();
    }

    // ------------------------------------------------------------------ reading the game

    static Object[] heroes() {
        return GameHarness.getField(Play.scene(), "heroes");
    }

    static Object[] fighters() {
        return GameHarness.getField(Play.scene(), "fighters");
    }

    static Object[] actors() {
        return GameHarness.getField(Play.map(), "actors");
    }

    static int num(Object o, String field) {
        return GameHarness.<Number>getField(o, field).intValue();
    }

    static boolean is(Object o, String field) {
        return GameHarness.<Boolean>getField(o, field);
    }

    static int phase() {
        return num(Play.scene(), "phase");
    }

    static int[] itemCounts() {
        return GameHarness.<int[]>getStatic(CS, "itemCounts").clone();
    }

    static int encounterIndex() {
        return GameHarness.<Integer>getStatic("unnamed.Actor", "encounterIndex");
    }

    // ------------------------------------------------------------------ playing

    /** Lets the game loop run n frames (the skill menu learns its enabled skills in a frame). */
    static void frames(int n) {
        final int from = GameHarness.<Integer>getStatic("unnamed.GameWindow", "frameCounter");
        GameHarness.waitUntil(n + " frames", () -> {
            int now = GameHarness.<Integer>getStatic("unnamed.GameWindow", "frameCounter");
            return now >= from + n || now < from;
        }, 3000);
    }

    static void step(int key) {
        GameHarness.keyDown(key);
        GameHarness.sleep(90);
        GameHarness.keyUp(key);
    }

    /** Walks toward map unit i with the arrow keys, step by step as it wanders, until a battle starts (43). */
    static void walkInto(int i) {
        for (int n = 0; n < 400 && GameHarness.sceneId() == 33; n++) {
            Object a = actors()[i], p = GameHarness.getField(Play.map(), "player");
            int dx = num(a, "x") - num(p, "x"), dy = num(a, "y") - num(p, "y");
            step(Math.abs(dx) > 12 ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN));
        }
        GameHarness.waitForScene(43, 10000);
        waitPhase1();
    }

    /** Walks to a map point, x first; true if a battle started on the way. */
    static boolean walkTo(int x, int y) {
        for (int n = 0; n < 400 && GameHarness.sceneId() == 33; n++) {
            Object p = GameHarness.getField(Play.map(), "player");
            int dx = x - num(p, "x"), dy = y - num(p, "y");
            if (Math.abs(dx) > 4) {
                step(dx < 0 ? LEFT : RIGHT);
            } else if (Math.abs(dy) > 4) {
                step(dy < 0 ? UP : DOWN);
            } else {
                return false;
            }
        }
        GameHarness.waitForScene(43, 10000);
        waitPhase1();
        return true;
    }

    /**
     * Waits for phase 1 with every animation played out: each one that ends sets phase 1 again, which would close a
     * skill menu opened in between.
     */
    static void waitPhase1() {
        GameHarness.waitUntil("the player's turn, choosing a hero", () -> {
            if (GameHarness.sceneId() != 43 || phase() != 1) {
                return false;
            }
            for (Object h : heroes()) {
                int s = num(h, "state");
                if (!(s == 0 || s == 13 || s == 18 || s == 3 && is(h, "dead"))) {
                    return false;
                }
            }
            for (Object f : fighters()) {
                int s = num(f, "state");
                if (!(s == 0 || s == 4 && is(f, "actionDone"))) {
                    return false;
                }
            }
            return true;
        }, 10000);
    }

    /** Phase 1: moves the hero cursor with up/down to the hero at position pos of heroOrder, opens his skill menu. */
    static Object openMenu(int pos) {
        while (num(Play.scene(), "heroCursor") != pos) {
            GameHarness.pressKey(DOWN);
        }
        GameHarness.pressKey(FIRE);
        assertEquals(5, phase());
        frames(2);
        return heroes()[GameHarness.<int[]>getField(Play.scene(), "heroOrder")[pos]];
    }

    /** In the open skill menu: moves down to the skill in slot, picks it and returns the phase it leads to. */
    static int pick(int slot) {
        for (int i = 0; i < slot; i++) {
            GameHarness.pressKey(DOWN);
        }
        GameHarness.pressKey(FIRE);
        return phase();
    }

    /** In a target phase (2, 3, 4): moves the cursor down n times, confirms and waits for the player's turn again. */
    static void target(int n) {
        for (int i = 0; i < n; i++) {
            GameHarness.pressKey(DOWN);
        }
        GameHarness.pressKey(FIRE);
        waitPhase1();
    }

    /** Right soft key in phase 1: the enemy turn (52, 48), then the player's turn again. */
    static void endTurn() {
        GameHarness.pressKey(RIGHT_SOFT);
        GameHarness.waitForScene(48, 5000);
        GameHarness.waitUntil("the enemy turn's end", () -> GameHarness.sceneId() == 43, 30000);
        frames(2); // the frame that went back to 43 sets phase 1 right after
        waitPhase1();
    }

    static String hint(Object hero) {
        assertTrue(is(hero, "showHint"));
        return GameHarness.getField(hero, "hintText");
    }

    static String shopText() {
        return String.join("", GameHarness.<String[]>getStatic("unnamed.Hero", "itemLines"));
    }

    static int[] hps(Object[] units) {
        int[] r = new int[units.length];
        for (int i = 0; i < units.length; i++) {
            r[i] = num(units[i], "hp");
        }
        return r;
    }

    /** A battle begun: the enemies are beaten down to 1 hp (a state many turns reach), then the warrior's 践踏 ends it. */
    static void winWithStomp() {
        for (Object f : fighters()) {
            GameHarness.setField(f, "hp", 1);
        }
        openMenu(0);
        assertEquals(0, pick(2));
        GameHarness.waitForScene(39, 5000);
    }

    // ------------------------------------------------------------------ jobs

    /**
     * Job 16: choose a hero with up/down, open his skill menu; skills on all enemies (践踏), on one enemy (攻击), on an
     * ally (狡辩), on a dead ally (复生); refused with their hints: a skill the rage does not cover, a second normal
     * attack, 复生 with nobody dead; the right soft key ends the turn.
     */
    @Test
    public void playerTurn() {
        Play.toMap(0, 2, 3); // warrior, archer, healer
        walkInto(3);
        GameHarness.pressKey(DOWN);
        assertEquals(1, num(Play.scene(), "heroCursor"));
        GameHarness.pressKey(UP);

        Object warrior = openMenu(0);
        Object[] fs = fighters();
        int[] before = hps(fs);
        assertEquals(0, pick(2)); // 践踏: every enemy, rage 50 -> 0
        waitPhase1();
        for (int i = 0; i < fs.length; i++) {
            assertTrue(num(fs[i], "hp") < before[i]);
        }
        assertEquals(0, num(warrior, "rage"));

        openMenu(0);
        assertEquals(5, pick(1)); // 重击 costs 30
        assertEquals("能量不足,该技能无法使用!", hint(warrior));
        assertEquals(2, pick(7)); // down wraps to 攻击: choose an enemy
        Object first = fs[GameHarness.<int[]>getField(Play.scene(), "fighterOrder")[0]];
        int hp = num(first, "hp");
        target(0);
        assertTrue(num(first, "hp") < hp);
        openMenu(0);
        assertEquals(5, pick(0));
        assertEquals("普通攻击只能使用一次!", hint(warrior));
        GameHarness.pressKey(RIGHT_SOFT);
        assertEquals(1, phase());

        Object archer = openMenu(1);
        assertEquals(3, pick(4)); // 狡辩: choose an ally, the healer
        target(2);
        assertTrue(is(archer, "threatRedirected"));
        assertEquals(2, num(archer, "threatTarget"));

        Object healer = openMenu(2);
        assertEquals(5, pick(5)); // 复生 with nobody dead
        assertEquals("没有人物死亡.该技能无法使用!", hint(healer));
        GameHarness.pressKey(RIGHT_SOFT);

        GameHarness.setField(warrior, "hp", 1); // beaten down; he holds the enemies' threat
        endTurn();
        assertTrue(is(warrior, "dead"));
        openMenu(1); // the healer, second of the two living heroes
        assertEquals(4, pick(5)); // 复生 (80) with 50 + 40 rage
        target(0);
        assertFalse(is(warrior, "dead"));
        assertEquals(num(warrior, "maxHp") / 2, num(warrior, "hp"));
        assertEquals("[]", GameHarness.errors().toString());
    }

    /**
     * Job 17: the items (道具) act on the chosen hero and count down itemCounts: 还魂丹 refused with nobody dead, then
     * a full revive; 会心丹 makes every hit a double (crit) hit; 爽心露 fills the rage each round; with none left the
     * shop says so.
     */
    @Test
    public void battleItems() {
        Play.toMap(0, 1); // warrior, assassin
        walkInto(3);
        Object warrior = heroes()[0], assassin = heroes()[1];

        openMenu(1);
        assertEquals(5, pick(6));
        GameHarness.pressKey(FIRE); // 还魂丹, nobody dead
        assertEquals("没有人物死亡.该技能无法使用!", shopText());
        assertEquals("[2, 2, 2]", Arrays.toString(itemCounts()));
        GameHarness.pressKey(DOWN);
        GameHarness.pressKey(FIRE); // 会心丹 on the assassin himself
        assertEquals(3, phase());
        target(1);
        assertTrue(is(assassin, "sureCrit"));
        assertEquals("[2, 1, 2]", Arrays.toString(itemCounts()));

        openMenu(1);
        assertEquals(2, pick(0)); // 攻击: now always a critical (double) hit
        Object f = fighters()[GameHarness.<int[]>getField(Play.scene(), "fighterOrder")[0]];
        int hp = num(f, "hp");
        int hit = num(assassin, "attack") * 100 / (100 + num(f, "defense"));
        target(0);
        assertEquals(Math.max(0, hp - 2 * hit), num(f, "hp"));

        openMenu(0);
        pick(6);
        GameHarness.pressKey(DOWN);
        GameHarness.pressKey(FIRE); // the last 会心丹, on the warrior
        target(0);
        assertEquals(0, itemCounts()[1]);
        openMenu(0);
        pick(6);
        GameHarness.pressKey(DOWN);
        GameHarness.pressKey(FIRE); // none left
        assertEquals("该物品已经没有了，请到商城里面购买！！", shopText());
        assertEquals(5, phase());
        GameHarness.pressKey(DOWN);
        GameHarness.pressKey(FIRE); // 爽心露 on the assassin
        target(1);
        assertTrue(is(assassin, "fullRage"));
        assertEquals("[2, 0, 1]", Arrays.toString(itemCounts()));

        GameHarness.setField(warrior, "hp", 1); // beaten down; no threat anywhere: the enemies take hero 0
        endTurn();
        assertTrue(is(warrior, "dead"));
        assertEquals(100, num(assassin, "rage")); // 50 + 40 would be 90
        openMenu(0);
        pick(6);
        GameHarness.pressKey(FIRE); // 还魂丹: choose the dead
        assertEquals(4, phase());
        target(0);
        assertFalse(is(warrior, "dead"));
        assertEquals(num(warrior, "maxHp"), num(warrior, "hp"));
        assertEquals("[1, 0, 1]", Arrays.toString(itemCounts()));
        assertEquals("[]", GameHarness.errors().toString());
    }

    /** Job 18: 逃跑 leaves the battle (46) for the map at the stage's start; the unit stays on the map. */
    @Test
    public void escape() {
        Play.toMap(0);
        walkInto(3);
        int unit = encounterIndex();
        openMenu(0);
        GameHarness.pressKey(RIGHT_SOFT); // changed his mind: back to choosing a hero
        assertEquals(1, phase());
        openMenu(0);
        GameHarness.pressKey(UP); // up wraps to the last entry, 逃跑
        GameHarness.pressKey(FIRE);
        assertEquals(46, GameHarness.sceneId());
        GameHarness.waitForScene(33, 10000);
        Object player = GameHarness.getField(Play.map(), "player");
        assertEquals(START_X, num(player, "x"));
        assertEquals(START_Y, num(player, "y"));
        assertNotNull(actors()[unit]);
        assertNull(heroes());
        assertEquals("[]", GameHarness.errors().toString());
    }

    /**
     * Job 19: each enemy attacks the hero with the most threat (乱射 gives the archer all of it), the second when that
     * one hides (假死); the map's common units have no skills and only attack; heroes are hit, or die when the hit
     * reaches their hp; then it is the player's turn again.
     */
    @Test
    public void enemyTurn() {
        Play.toMap(0, 2); // warrior, archer
        walkInto(3);
        Object warrior = heroes()[0], archer = heroes()[1];
        openMenu(1);
        assertEquals(0, pick(3)); // 乱射: every enemy
        waitPhase1();
        int[] before = hps(heroes());
        endTurn();
        assertEquals(before[0], num(warrior, "hp"));
        assertTrue(num(archer, "hp") < before[1]);
        for (Object f : fighters()) {
            assertEquals(1, num(f, "lastSkill"));
        }

        openMenu(1);
        assertEquals(1, pick(5)); // 假死: hidden this round
        before = hps(heroes());
        endTurn();
        assertTrue(num(warrior, "hp") < before[0]);
        assertEquals(before[1], num(archer, "hp"));
        assertFalse(is(archer, "untargetable"));

        GameHarness.setField(archer, "hp", 1); // beaten down
        endTurn();
        assertTrue(is(archer, "dead"));
        assertEquals(0, num(archer, "hp"));
        assertEquals("[0]", Arrays.toString(GameHarness.<int[]>getField(Play.scene(), "heroOrder")));
        assertEquals("[]", GameHarness.errors().toString());
    }

    /**
     * Job 20: a victory (39) gives experience and a level-up (51: +10 skill points) and removes the unit from the map;
     * a defeat (40) puts the player back at the stage's start; the boss (董卓), whose energy buys skills (job 19), once
     * beaten gives tokens, unlocks the second mission and shows the victory dialog (18).
     */
    @Test
    public void battleEnd() {
        Play.toMap(0);
        int[] warriorData = Play.heroData()[0];
        warriorData[3] = 199; // one experience point short of level 2
        walkInto(3);
        int unit = encounterIndex();
        winWithStomp();
        assertTrue(warriorData[3] > 199);
        assertTrue(warriorData[2] > 1); // level 2, or 3 from 440 on
        assertEquals(10 * (warriorData[2] - 1), warriorData[10]);
        String[][] rows = GameHarness.getField(Play.scene(), "resultRows");
        assertEquals("经验:" + (warriorData[3] - 199), rows[0][1]);
        GameHarness.pressKey(FIRE);
        assertEquals(51, GameHarness.sceneId());
        assertEquals("[战士升级!技能点+10.]", GameHarness.getField(Play.scene(), "messages").toString());
        GameHarness.pressKey(FIRE);
        GameHarness.waitForScene(33, 10000);
        assertNull(actors()[unit]);

        walkInto(actors()[4] != null ? 4 : 5);
        unit = encounterIndex();
        GameHarness.setField(heroes()[0], "hp", 1); // beaten down
        GameHarness.pressKey(RIGHT_SOFT);
        GameHarness.waitForScene(40, 10000);
        GameHarness.pressKey(FIRE);
        GameHarness.waitForScene(33, 10000);
        Object player = GameHarness.getField(Play.map(), "player");
        assertEquals(START_X, num(player, "x"));
        assertEquals(START_Y, num(player, "y"));
        assertNotNull(actors()[unit]);

        int[] levels = GameHarness.getStatic("unnamed.GameData", "expThresholds");
        warriorData[2] = levels.length - 1; // the top level, with all its experience: more wins keep him there
        warriorData[3] = 0;
        for (int t : levels) {
            warriorData[3] += t;
        }
        int points = warriorData[10];

        // to 董卓 (unit 0, tile {8, 1}): up the east side of the buildings, then west; units met on the way are beaten
        for (int n = 0; n < 10; n++) {
            assertTrue(walkTo(START_X, 100) || walkTo(296, 100) || walkTo(296, 40));
            if (encounterIndex() == 0) {
                break;
            }
            winWithStomp();
            GameHarness.pressKey(FIRE);
            if (GameHarness.sceneId() == 51) {
                GameHarness.pressKey(FIRE);
            }
            GameHarness.waitForScene(33, 10000);
        }
        Object boss = fighters()[0];
        assertEquals(0, num(boss, "kind"));
        GameHarness.setField(boss, "energy", 100); // four rounds' worth: he uses a skill
        endTurn();
        assertTrue(num(boss, "lastSkill") != 1);
        assertTrue(num(boss, "energy") < 100);
        winWithStomp();
        assertEquals(2, warriorData[19]); // tokens of the first mission
        assertEquals(levels.length - 1, warriorData[2]);
        assertEquals(points, warriorData[10]);
        assertEquals(2, GameHarness.<Integer>getStatic(CS, "missionCount").intValue());
        GameHarness.pressKey(FIRE);
        if (GameHarness.sceneId() == 51) {
            GameHarness.pressKey(FIRE);
        }
        GameHarness.waitForScene(18, 5000);
        assertEquals("[]", GameHarness.errors().toString());
    }

    /**
     * Job 20 in the last mission, whose boss pair (28, 29) ends the campaign: a common unit beaten there leaves the
     * player on the map, with nothing unlocked and no victory dialog.
     */
    @Test
    public void lastMissionEndsOnlyWithItsBoss() {
        Play.toMap(0);
        for (int m = 1; m <= 5; m++) { // cheat keys 1, 1, 0 on the map: the next mission (job 24)
            GameHarness.pressKeys('1', '1', '0');
            GameHarness.waitForScene(42, 3000);
            GameHarness.waitForScene(33, 20000);
        }
        assertEquals(5, GameHarness.<Integer>getStatic(CS, "selectedMission").intValue());
        walkInto(24); // the unit north of the start
        winWithStomp();
        assertFalse(is(Play.scene(), "canAdvance"));
        GameHarness.pressKey(FIRE);
        if (GameHarness.sceneId() == 51) {
            GameHarness.pressKey(FIRE);
        }
        GameHarness.waitForScene(33, 10000);
        assertFalse(GameHarness.<Boolean>getStatic(CS, "allUnlocked"));
        assertEquals("[]", GameHarness.errors().toString());
    }
}
