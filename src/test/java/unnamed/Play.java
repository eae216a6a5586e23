package unnamed;

/** Shared paths through the game from its start, driven by keys as a player would. */
final class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A new game with no save: sound off, then through the story and briefing to mission select (8) and the party (9). */
    static void toParty() {
        GameHarness.clearRecordStores();
        GameHarness.start();
        GameHarness.waitForScene(17, 10000);
        GameHarness.pressKey(RIGHT_SOFT);
        GameHarness.waitForScene(2, 2000);
        menuToParty();
    }

    /** Starts the game again, its record store kept, and waits in 17 until the frame that read the save is over. */
    static void restart() {
        GameHarness.start();
        GameHarness.waitForScene(17, 10000);
        GameHarness.waitUntil("the save read", () -> GameHarness.<Integer>getStatic("unnamed.GameWindow", "frameCounter") > 0, 2000);
    }

    /** From the main menu (2): fire through the story and briefing to mission select (8), then the party (9). */
    static void menuToParty() {
        // the briefing closes into 8 a few frames after the key, so a key may land in 8 already
        for (int i = 0; i < 100 && GameHarness.sceneId() != 8 && GameHarness.sceneId() != 9; i++) {
            GameHarness.pressKey(FIRE);
            GameHarness.sleep(50);
        }
        if (GameHarness.sceneId() == 8) {
            GameHarness.pressKey(FIRE);
        }
        GameHarness.waitForScene(9, 2000);
    }

    /** The Screen shown (GameWindow.currentEntity). */
    static Object scene() {
        return GameHarness.getStatic("unnamed.GameWindow", "currentEntity");
    }

    /** The map (Stage) of the BattleScene shown. */
    static Object map() {
        return GameHarness.getField(scene(), "battleMap");
    }

    static int[][] heroData() {
        return GameHarness.getStatic("unnamed.CampaignScreen", "heroData");
    }

    /** In the party screen (9): hires the selected hero through a paid purchase and has him join. */
    static void hireAndJoin() {
        PaidSms.on();
        try {
            GameHarness.pressKey(FIRE);
            GameHarness.waitForScene(64, 2000);
            GameHarness.pressKey(FIRE);
            GameHarness.waitForScene(9, 5000);
        } finally {
            PaidSms.off();
        }
        GameHarness.pressKey(FIRE);
    }

    /** A new game with the heroes of the given kinds (ascending) hired and in the party, the first mission's map (33) shown. */
    static void toMap(int... kinds) {
        toParty();
        int at = 0;
        for (int k : kinds) {
            for (; at < k; at++) {
                GameHarness.pressKey(RIGHT);
            }
            hireAndJoin();
        }
        GameHarness.pressKey(RIGHT_SOFT);
        GameHarness.waitForScene(33, 20000);
    }
}
