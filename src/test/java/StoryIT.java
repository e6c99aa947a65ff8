/*
 * Drives story mode through the Phone helper: it starts a story, passes story pages with the left
 * soft key, wins each game with a cheat, and checks the progress array that is read back,
 * including after Phone.restart. The helpers assume Phone.start has run and the main menu is
 * showing. Tests that need a saved state write it with Phone.storeProgress before restarting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryIT {
    /** Pauses and types the cheat that wins the game being played in the story. */
    static void winByCheat() throws Exception {
        Phone.press('0');
        Phone.type("444946");
    }

    /** Presses the left soft key on each story page, message and instruction until a game is being played. */
    static void toNextGame() throws Exception {
        // The check runs repeatedly for up to 60 seconds. The left soft key is pressed only when a
        // menu is up, nothing is loading and no curtain is shown, so no presses are lost during
        // transitions.
        Phone.waitFor("a game", 60000, () -> {
            if (Phone.b("GameMidlet.menuVisible") && Phone.get("GameCanvas.loader") == null
                    && !Phone.b("GameMidlet.curtainVisible")) {
                Phone.press(Phone.LSK);
            }
            int step = Phone.i("GameMidlet.stageIndex");
            // The stage script holds six ints per step, and a first value of 12 marks a game step;
            // for example, step 3 reads element 18.
            return !Phone.b("GameMidlet.menuVisible") && ((int[]) Phone.get("GameMidlet.stageScript"))[step * 6] == 12;
        });
    }

    /**
     * From the main menu, two FIRE presses open menu 1 and pick its first entry. The check then
     * compares the first 10 characters of text 0 with the story page (menu 20).
     */
    static void newStory() throws Exception {
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.i("GameMidlet.currentMenu"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("first story page", () -> Phone.menuShown(20));
        assertTrue(Phone.screen().contains(Phone.text(0).substring(0, 10)));
    }

    @Test
    public void newStoryIsPlayedToItsEnd() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        newStory();
        // The four games must come in gameMode order 2, 3, 4, 5, each matched to the loop counter.
        for (int game = 2; game <= 5; game++) {
            toNextGame();
            assertEquals(game, Phone.i("GameCanvas.gameMode"));
            winByCheat();
        }
        // After the last win, the loop presses the left soft key on each closing story page until
        // menu 0 (the main menu) appears.
        Phone.waitFor("main menu", 60000, () -> {
            if (Phone.menuShown(20) && !Phone.b("GameMidlet.curtainVisible")) {
                Phone.press(Phone.LSK);
            }
            return Phone.menuShown(0);
        });
        // A finished story leaves progress[0] at -1 and sets both the 0x7c and 0x40 bits of
        // progress[1].
        assertEquals(-1, Phone.progress()[0]);
        assertEquals(0x7c, Phone.progress()[1] & 0x7c);
        assertEquals(0x40, Phone.progress()[1] & 0x40);
    }

    @Test
    public void continueResumesAfterTheLastWonGameAfterARestart() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        newStory();
        toNextGame();
        winByCheat();
        Phone.waitFor("second story page", () -> Phone.menuShown(20));
        // The restart happens after one win, so Continue must rebuild the position from what was
        // stored.
        Phone.restart();
        Phone.toMainMenu(Phone.RSK);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuLabels().contains("Continue"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("second story page", () -> Phone.menuShown(20));
        // Resuming lands on step 6, and that page shows text 1.
        assertEquals(6, Phone.i("GameMidlet.stageIndex"));
        assertTrue(Phone.screen().contains(Phone.text(1).substring(0, 10)));
    }

    @Test
    public void newGameAsksBeforeOverwritingTheSavedStory() throws Exception {
        Phone.start();
        // A first value of 11 makes a story count as saved, so choosing the second entry of menu 1
        // must ask first.
        Phone.storeProgress(11, 12, 0, 0, 0, 0, 0, 0);
        Phone.restart();
        Phone.toMainMenu(Phone.RSK);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuShown(2));
        // Menu 2 is the question. The right soft key returns to menu 1 and leaves progress[0] at
        // 11; FIRE then the left soft key confirm, which clears it to -1 and restarts at step 0.
        Phone.press(Phone.RSK);
        assertTrue(Phone.menuShown(1));
        assertEquals(11, Phone.progress()[0]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        Phone.waitFor("first story page", () -> Phone.menuShown(20));
        assertEquals(-1, Phone.progress()[0]);
        assertEquals(0, Phone.i("GameMidlet.stageIndex"));
    }

    @Test
    public void replayStoryRunsTheGamesAsDemosAndSavesNothing() throws Exception {
        Phone.start();
        // This stores a finished story, so the second entry of menu 1 replays it.
        Phone.storeProgress(-1, 0x7c | 0x40, 3, 3, 3, 3, 0, 0);
        Phone.restart();
        Phone.toMainMenu(Phone.RSK);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // A longer timeout covers all four games. The left soft key passes every menu except the
        // main menu, and FIRE is pressed while scene 17 or 69 is playing.
        Phone.waitFor("main menu", 180000, () -> {
            if (Phone.b("GameMidlet.menuVisible") && Phone.get("GameCanvas.loader") == null
                    && !Phone.b("GameMidlet.curtainVisible") && !Phone.menuShown(0)) {
                Phone.press(Phone.LSK);
            } else if (!Phone.b("GameMidlet.menuVisible")
                    && (Phone.i("GameMidlet.canvas.sceneId") == 17 || Phone.i("GameMidlet.canvas.sceneId") == 69)) {
                Phone.press(Phone.FIRE);
            }
            return Phone.menuShown(0);
        });
        // The replay ends at step 24, and the stored progress must come back unchanged.
        assertEquals(24, Phone.i("GameMidlet.stageIndex"));
        assertArrayEquals(new int[] {-1, 0x7c | 0x40, 3, 3, 3, 3, 0, 0}, Phone.progress());
        // The track game's closing run (scene 58) laid out new items and left the rival's own sprite as it was.
        assertEquals(64, ((int[]) Phone.get("GameCanvas.rivalEffect"))[5]);
    }

    @Test
    public void aLostGamesRetryPlaysTheSameStepAgain() throws Exception {
        GamesIT.story(18);
        assertEquals(22, Phone.i("GameMidlet.stageIndex"));
        // The loop runs three rounds of launch(true) and FIRE. After the results screen, the left
        // soft key must reach scene 69 again at the same step 22, in gameMode 5, with misses reset
        // to 0.
        for (int shot = 0; shot < 3; shot++) {
            GamesIT.launch(true);
            Phone.press(Phone.FIRE);
        }
        GamesIT.results();
        Phone.press(Phone.LSK);
        GamesIT.waitForScene(69);
        assertEquals(22, Phone.i("GameMidlet.stageIndex"));
        assertEquals(5, Phone.i("GameCanvas.gameMode"));
        assertEquals(0, Phone.i("GameCanvas.misses"));
    }
}
