/*
 * Drives the game by key presses into the hero-hire dialog (9 -> 64) and the map shop (45 -> 65),
 * first refusing each purchase with PaidSms off and then paying with it on, and checks that
 * heroData and itemCounts change only on a paid purchase. Both tests read and write the game's
 * static state through GameHarness, so the order of key presses and waits in each test matters.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 10 and 22: hiring a hero (9 -> 64) and the map shop (33 -> 45 -> 65), billed by sms through
 * PurchaseDialog. MicroEmulator has no sms, so a purchase fails and grants nothing; PaidSms pays it.
 */
public class PurchaseTest {

    @After
    public void tearDown() {
        // mapShopUnpaidThenPaid turns PaidSms on and never off, and a failing test could stop
        // between on and off, so unhooking here keeps a later test's purchases unpaid.
        PaidSms.off();
        GameHarness.stop();
    }

    /** Confirms the open purchase dialog and waits until the refused sms shows "failed" (state 2). */
    private static void confirmRefused(int scene) {
        GameHarness.pressKey(Play.FIRE);
        // Polls PurchaseDialog.state, a Byte, until it becomes 2, or gives up after 5000 ms.
        GameHarness.waitUntil("the purchase failed", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return ((Byte) GameHarness.getStatic("unnamed.PurchaseDialog", "state")) == 2;
            }
        }, 5000);
        assertEquals(scene, GameHarness.sceneId());
    }

    /** Problems seen besides MicroEmulator's refusal of the sms connection. */
    private static String otherErrors() {
        List<String> errors = GameHarness.errors();
        errors.removeIf(e -> e.contains("[sms]"));
        return errors.toString();
    }

    @Test
    public void hireHeroUnpaidThenPaidAndSaved() {
        Play.toParty();
        int hero = GameHarness.<Integer>getStatic("unnamed.CampaignScreen", "selectedHero");
        String name = GameHarness.<String[]>getStatic("unnamed.GameData", "jobNames")[hero];
        // Index 1 of the hero's row must stay 0 through the cancel and the refusal below and
        // become 1 only after the paid hire.
        assertEquals(0, Play.heroData()[hero][1]);

        GameHarness.pressKey(Play.FIRE);
        GameHarness.waitForScene(64, 2000);
        assertTrue(GameHarness.<String[]>getStatic("unnamed.PurchaseDialog", "lines")[0].contains(name));
        // The right soft key leaves the dialog without confirming, so this first visit only checks
        // that its first line names the hero.
        GameHarness.pressKey(Play.RIGHT_SOFT);
        GameHarness.waitForScene(9, 2000);

        GameHarness.pressKey(Play.FIRE);
        GameHarness.waitForScene(64, 2000);
        confirmRefused(64);
        assertEquals(0, Play.heroData()[hero][1]);
        GameHarness.pressKey(Play.RIGHT_SOFT);
        GameHarness.waitForScene(9, 2000);
        assertEquals(0, Play.heroData()[hero][1]);

        Play.hireAndJoin();
        // Only one message is recorded, because the refused attempt above ran while PaidSms was
        // off.
        assertEquals(1, PaidSms.sent.size());
        assertEquals(1, Play.heroData()[hero][1]);
        assertEquals(1, Play.heroData()[hero][0]);
        assertEquals("[]", otherErrors());

        // the hire was saved: a restart reads it back during the logo
        Play.restart();
        assertEquals(1, Play.heroData()[hero][1]);
    }

    @Test
    public void mapShopUnpaidThenPaid() {
        Play.toMap(0);
        GameHarness.pressKey(Play.RIGHT_SOFT);
        GameHarness.waitForScene(45, 2000);
        String[][] items = GameHarness.getStatic("unnamed.CampaignScreen", "itemDescriptions");
        assertEquals(4, items.length);
        Object battle = Play.scene();
        for (int i = 0; i < items.length; i++) {
            // the whole text is wrapped, its end ("100%") included
            assertEquals(items[i][1], String.join("", GameHarness.<String[]>getField(battle, "helpLines")));
            GameHarness.pressKey(Play.DOWN);
        }

        // The copy is needed; comparing against the live array would always pass.
        int[] counts = GameHarness.<int[]>getStatic("unnamed.CampaignScreen", "itemCounts").clone();
        GameHarness.pressKey(Play.FIRE);
        GameHarness.waitForScene(65, 2000);
        confirmRefused(65);
        GameHarness.pressKey(Play.RIGHT_SOFT);
        GameHarness.waitForScene(45, 2000);
        assertArrayEquals(counts, GameHarness.<int[]>getStatic("unnamed.CampaignScreen", "itemCounts"));

        PaidSms.on();
        int[] added = {5, 5, 2};
        // The test expects the shop to select the first item after each purchase, so i DOWN
        // presses select item i; for example, i = 1 takes one DOWN and adds 5 to counts[1].
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < i; k++) {
                GameHarness.pressKey(Play.DOWN);
            }
            GameHarness.pressKey(Play.FIRE);
            GameHarness.waitForScene(65, 2000);
            GameHarness.pressKey(Play.FIRE);
            GameHarness.waitForScene(45, 5000);
            counts[i] += added[i];
            assertArrayEquals(counts, GameHarness.<int[]>getStatic("unnamed.CampaignScreen", "itemCounts"));
        }

        // double experience: choose the hero in scene 50, then back to the shop
        int exp = Play.heroData()[0][4];
        // The test expects UP from the first item to reach the fourth item, whose purchase goes
        // through scene 50.
        GameHarness.pressKey(Play.UP);
        GameHarness.pressKey(Play.FIRE);
        GameHarness.waitForScene(65, 2000);
        GameHarness.pressKey(Play.FIRE);
        GameHarness.waitForScene(50, 5000);
        GameHarness.pressKey(Play.FIRE);
        // The FIRE in scene 50 applies the doubling before the shop returns, so an experience
        // value of 30 becomes 60.
        assertEquals(2 * exp, Play.heroData()[0][4]);
        GameHarness.waitForScene(45, 5000);
        // Four paid messages: three item purchases and the double experience.
        assertEquals(4, PaidSms.sent.size());
        assertEquals("[]", otherErrors());
    }
}
