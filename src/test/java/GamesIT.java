/*
 * Integration tests that play each of the four games through Phone, pressing keys in the emulator
 * and checking the results by reading the game's own fields. single and story write a progress
 * record and restart so that the game loads it. single then opens a game from the Play menu, and
 * story continues the story until a game starts. The per-game helpers throwAt, repeat and launch
 * each play one round and return when it ends. playOn and results answer message boxes with Fire
 * until a wanted state is reached, and clearPath steers the Downhill rider in the longest test.
 * Every helper blocks in Phone.waitFor, so a game that stalls fails with a timeout that names the
 * state it was waiting for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GamesIT {
    static int scene() throws Exception {
        return Phone.i("GameMidlet.canvas.sceneId");
    }

    /**
     * Each object of the game is one int row. throwAt reads row 13 as the crosshair, and clearPath
     * filters rows by columns 5, 7 and 11.
     */
    static int[][] objects() throws Exception {
        return (int[][]) Phone.get("GameCanvas.objects");
    }

    /**
     * The Track tests read columns 1 and 2 as x and y with four fraction bits (shifting right by 4
     * gives pixels). Column 13 goes negative after Left, and column 14 falls while Up is held and
     * rises after Down.
     */
    static int[] rider() throws Exception {
        return (int[]) Phone.get("GameCanvas.playerObj");
    }

    /** Every game unlocked, with these best scores, then the game is chosen from Play. */
    static void single(int game, int... best) throws Exception {
        // start gives empty record stores. restart must come after the write below so that the
        // fresh game classes load the new progress record.
        Phone.start();
        // Slot 0 is the story step, as story() shows. Slot 1 holds 124, the value the unlock-cheat
        // test expects after unlocking. The four best scores follow in game order, then two zeros.
        Phone.storeProgress(-1, 124, best[0], best[1], best[2], best[3], 0, 0);
        Phone.restart();
        // LSK answers yes to the sound question.
        Phone.toMainMenu(Phone.LSK);
        Phone.playFromMenu(game);
    }

    /** The story saved just before a game, continued from Play until the game is played. */
    static void story(int savedStep) throws Exception {
        Phone.start();
        // The best scores are all 1 here, and slot 0 carries the saved story step.
        Phone.storeProgress(savedStep, 0, 1, 1, 1, 1, 0, 0);
        Phone.restart();
        Phone.toMainMenu(Phone.RSK);
        // The first Fire picks Play on the main menu and the second picks its first entry.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        StoryIT.toNextGame();
    }

    static void waitForScene(int wanted) throws Exception {
        // Matching the scene alone is not enough, because a message box can sit over it, so no
        // menu may be visible either. The 30 s limit allows time for loading.
        Phone.waitFor("scene " + wanted, 30000, () -> scene() == wanted && !Phone.b("GameMidlet.menuVisible"));
    }

    /** Waits, answering each message box with Fire as a player would. */
    static void playOn(String what, Phone.Check until) throws Exception {
        Phone.waitFor(what, 60000, () -> {
            // Fire is pressed at each poll, about every 50 ms, while a box is up. Menu 18, which
            // results() waits for, is left alone, and so is any box shown once the goal is already
            // met, so the goal's own box is not dismissed.
            if (Phone.b("GameMidlet.menuVisible") && !Phone.menuShown(18) && !until.ok()) {
                Phone.press(Phone.FIRE);
            }
            return until.ok();
        });
    }

    static String results() throws Exception {
        playOn("results", () -> Phone.menuShown(18));
        // Phone.screen joins the drawn strings as |a|b|, which is why the checks search for
        // bar-wrapped text.
        return Phone.screen();
    }

    /** Catch: moves the crosshair to (x, y), throws and, if the catcher gets the ball, picks the side it heads to. */
    static void throwAt(int x, int y) throws Exception {
        waitForScene(17);
        // x sits in column 1 and y in column 2. The target counts as reached when y is within 4
        // and x within 2.
        while (Math.abs(objects()[13][2] - y) > 4 || Math.abs(objects()[13][1] - x) > 2) {
            int[] aim = objects()[13];
            // Height is corrected before side. For example, aim (120, 70) with target (125, 60):
            // 10 > 4 and 70 > 60, so Up is pressed until y is within 4, and only then Right until
            // x is within 2.
            Phone.press(Math.abs(aim[2] - y) > 4 ? (aim[2] > y ? Phone.UP : Phone.DOWN) : (aim[1] > x ? Phone.LEFT : Phone.RIGHT));
        }
        Phone.press(Phone.FIRE);
        // The wait treats scenes 18 and 19 as the ball still in the air.
        Phone.waitFor("the ball to land", () -> scene() != 18 && scene() != 19);
        int lane = Phone.i("GameCanvas.targetLane");
        // In scene 21 a lane of 0 or 2 is reached by holding Left or Right for 2.5 s, while lane 1
        // needs no key.
        if (scene() == 21 && lane != 1) {
            Phone.hold(lane == 0 ? Phone.LEFT : Phone.RIGHT, 2500);
        }
        // A throw ends either with a message box or back at aiming scene 17.
        Phone.waitFor("the throw's end", () -> Phone.b("GameMidlet.menuVisible") || scene() == 17);
    }

    /** Sequence: plays back the sequence just shown, or a wrong note. */
    static void repeat(boolean right) throws Exception {
        playOn("your turn", () -> scene() == 36 && !Phone.b("GameMidlet.menuVisible"));
        byte[] notes = (byte[]) Phone.get("GameCanvas.sequence");
        // A right attempt plays every note of the tune, and a wrong one plays a single note.
        for (int n = 0; n < (right ? notes.length : 1); n++) {
            Phone.waitFor("note", () -> Phone.i("GameCanvas.timer") <= 0);
            // Note n is sent as the digit key '1' + n, so notes 0 to 5 map to keys 1 to 6. The
            // wrong note is the first note plus one, mod 6: for example, note 5 becomes 0 and key
            // '1' is pressed.
            Phone.press('1' + (right ? notes[n] : (notes[0] + 1) % 6));
        }
    }

    /** Launch: sets the angle with Down, waits for the power and fires; an early shot has too little power. */
    static void launch(boolean early) throws Exception {
        waitForScene(69);
        // Down is pressed one step at a time until tilt reaches 50.
        while (Phone.i("GameCanvas.tilt") < 50) {
            Phone.press(Phone.DOWN);
        }
        // A full shot waits for speed 900, and an early shot fires at 300.
        Phone.waitFor("power", () -> Phone.i("GameCanvas.speed") >= (early ? 300 : 900));
        Phone.press(Phone.FIRE);
        // The tests tell the outcomes apart: scene 75 follows a full shot and scene 73 an early
        // one.
        Phone.waitFor("the shot's end", () -> scene() == 73 || scene() == 75);
    }

    @Test
    public void catchShowsInstructionsFirstScoresACatchAndThreeMissesEndIt() throws Exception {
        // A Catch best of 0 lets one catch set a new record. This seed also shows the first-play
        // instructions, menu 19.
        single(0, 0, 1, 1, 1);
        assertTrue(Phone.menuShown(19));
        assertTrue(Phone.screen().contains("|Catch: aim with the|"));
        Phone.press(Phone.LSK);
        // In these tests, aiming at (125, 60) lands a catch and aiming at (125, 10) a miss.
        throwAt(125, 60);
        assertEquals(1, Phone.i("GameCanvas.score"));
        for (int miss = 1; miss <= 3; miss++) {
            throwAt(125, 10);
            assertEquals(miss, Phone.i("GameCanvas.misses"));
            Phone.waitFor("message", () -> Phone.b("GameMidlet.menuVisible"));
            // Each miss shows a box that LSK closes, including after the third miss, before
            // results() reads the results.
            Phone.press(Phone.LSK);
        }
        String screen = results();
        assertTrue(screen, screen.contains("|Catch|") && screen.contains("|1|") && screen.contains("|New record!|"));
    }

    @Test
    public void catchIsWonInTheStoryWithTheEighthCatch() throws Exception {
        story(0);
        // Key 0 followed by this sequence leaves the score at 7, as the assert checks. The next
        // catch is then the eighth.
        Phone.press('0');
        Phone.type("233**7764687");
        assertEquals(7, Phone.i("GameCanvas.score"));
        throwAt(125, 60);
        assertTrue(Phone.menuShown(16));
        assertTrue(Phone.screen().contains("|Trial won! The catcher|"));
        // Winning moves the saved story step from 0 to 5.
        assertEquals(5, Phone.progress()[0]);
        Phone.press(Phone.LSK);
        Phone.waitFor("next story page", () -> Phone.menuShown(20));
    }

    @Test
    public void sequenceScoresARepeatedTuneAndThreeWrongNotesEndIt() throws Exception {
        // The Sequence best is 5, so a score of 1 shows "Best:" rather than a new record.
        single(1, 1, 5, 1, 1);
        repeat(true);
        // Scene 35 follows a correctly repeated tune.
        Phone.waitFor("next tune", () -> scene() == 35);
        assertEquals(1, Phone.i("GameCanvas.score"));
        for (int wrong = 1; wrong <= 3; wrong++) {
            repeat(false);
            Phone.waitFor("dialog", () -> Phone.b("GameMidlet.menuVisible"));
            assertEquals(wrong, Phone.i("GameCanvas.misses"));
        }
        String screen = results();
        assertTrue(screen, screen.contains("|Sequence|") && screen.contains("|1|") && screen.contains("|Best:|"));
    }

    @Test
    public void sequenceIsWonInTheStoryWithTheTwelfthTune() throws Exception {
        story(6);
        playOn("the first tune", () -> scene() == 35);
        Phone.press('0');
        // The sequence leaves the score at 11, so one right tune makes 12.
        Phone.type("233*11764687");
        assertEquals(11, Phone.i("GameCanvas.score"));
        repeat(true);
        // Both the stage-cleared box (menu 17) and a score of 12 are required.
        Phone.waitFor("stage cleared", () -> Phone.menuShown(17) && Phone.i("GameCanvas.score") == 12);
        assertTrue(Phone.screen().contains("|Trial won! You|"));
        Phone.press(Phone.LSK);
        Phone.waitFor("next story page", () -> Phone.menuShown(20));
    }

    @Test
    public void trackSteersBrakesBoostsAndIsLostWhenCaughtThreeTimes() throws Exception {
        single(2, 1, 1, 1, 1);
        waitForScene(49);
        Phone.hold(Phone.LEFT, 500);
        assertTrue(rider()[13] < 0);
        int thrust = rider()[14];
        Phone.hold(Phone.UP, 500);
        assertTrue(rider()[14] < thrust);
        thrust = rider()[14];
        Phone.press(Phone.DOWN);
        assertTrue(rider()[14] > thrust);
        // Boxes are closed with LSK and Down is pressed in scene 52. In scene 49, Up is held,
        // which lowers thrust as shown above, until the rider has been caught three times.
        Phone.waitFor("caught three times", 60000, () -> {
            if (Phone.b("GameMidlet.menuVisible")) {
                Phone.press(Phone.LSK);
            } else if (scene() == 52) {
                Phone.press(Phone.DOWN);
            } else if (scene() == 49) {
                Phone.hold(Phone.UP, 300);
            }
            return Phone.menuShown(18);
        });
        assertEquals(3, Phone.i("GameCanvas.misses"));
        assertTrue(results().contains("|Downhill|"));
    }

    /** Track: the x, two pixels apart, that is furthest from every obstacle in the next 130 pixels. */
    static int clearPath(int[] rider) throws Exception {
        // Candidates are even x values from 12 to 206. The cost starts as the distance from the
        // current x, so nearby moves win when the other costs are equal. Strict < keeps the
        // leftmost of equal minima.
        int x = rider[1] >> 4;
        int y = rider[2] >> 4;
        int best = x;
        int bestCost = Integer.MAX_VALUE;
        for (int to = 12; to <= 206; to += 2) {
            int cost = Math.abs(to - x);
            for (int[] o : objects()) {
                int ox = o[1] >> 4;
                int oy = o[2] >> 4;
                // Only rows with column 7 at 0 and column 5 at 67 or 68 count, from 10 px behind
                // to 130 px ahead. The rider's own row is skipped when it is the same array.
                if (o != rider && o[7] == 0 && (o[5] == 67 || o[5] == 68) && oy > y - 10 && oy < y + 130) {
                    int reach = o[11] + 11;
                    if (Math.abs(ox - to) < reach) {
                        // Closer obstacles weigh more. dy = 0 adds 5000 and dy = 80 adds 1000. The
                        // divisor is at least 10, so the most any one obstacle adds here is 10000.
                        cost += 100000 / Math.max(10, oy - y + 20);
                    }
                    // An obstacle less than 40 px ahead that lies across the sideways path from x
                    // to the candidate, widened by its reach, adds 2000.
                    if (oy - y < 40 && ox > Math.min(x, to) - reach && ox < Math.max(x, to) + reach) {
                        cost += 2000;
                    }
                }
            }
            if (cost < bestCost) {
                bestCost = cost;
                best = to;
            }
        }
        return best;
    }

    @Test
    public void trackRiderJumpsOnRampsDoesTricksAndWinsAtTheFinishLine() throws Exception {
        single(2, 1, 1, 1, 1);
        waitForScene(49);
        int held = 0;
        boolean trick = false;
        // The loop runs for up to 8 minutes, polling every 40 ms, until the results menu shows.
        long end = System.currentTimeMillis() + 480000;
        while (!Phone.menuShown(18) && System.currentTimeMillis() < end) {
            int[] me = rider();
            int key = 0;
            if (scene() == 52) {
                Phone.press(Phone.DOWN);
            } else if (scene() == 53) {
                Phone.press(trick ? Phone.DOWN : Phone.LEFT);
                // Left is pressed in scene 53 until popupText appears, and from then on Down.
                // trick stays true once set.
                trick = trick || Phone.get("GameCanvas.popupText") != null;
            } else if (scene() == 49 && me[3] == 79 && me[14] > 2500) {
                // In scene 49, Fire is pressed when column 3 is 79 and thrust is over 2500.
                Phone.press(Phone.FIRE);
            } else if (scene() == 49 && me[14] < 4000 && me[16] <= 0) {
                Phone.press(Phone.DOWN);
            } else if (scene() == 49) {
                int to = clearPath(me);
                // The rider is steered only when more than 3 px from the chosen x, which keeps
                // small differences from flipping the key.
                key = to < (me[1] >> 4) - 3 ? Phone.LEFT : to > (me[1] >> 4) + 3 ? Phone.RIGHT : 0;
            }
            // Keys are pressed and released directly so that a steering key stays down across
            // frames. Phone.press would release it after 60 ms. The key is released only when the
            // choice changes.
            if (held != 0 && key != held) {
                org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(held);
            }
            if (key != 0) {
                org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            }
            held = key;
            Thread.sleep(40);
        }
        assertTrue(trick);
        // The rider's y in pixels must be past 24000.
        assertTrue((rider()[2] >> 4) > 24000);
        assertTrue(results().contains("|Downhill|"));
    }

    @Test
    public void launchScoresAClearedShotAndThreeShotsEndIt() throws Exception {
        single(3, 1, 1, 1, 1);
        launch(false);
        assertEquals(75, scene());
        int points = Phone.i("GameCanvas.score");
        // The full shot's score appears on screen as "N points".
        assertTrue(Phone.screen().contains("|" + points + " points|"));
        Phone.press(Phone.FIRE);
        launch(true);
        assertEquals(73, scene());
        Phone.press(Phone.FIRE);
        launch(true);
        Phone.press(Phone.FIRE);
        // The results still show the points of the one cleared shot.
        assertTrue(results().contains("|" + points + "|"));
    }

    @Test
    public void launchIsWonInTheStoryWithTheFirstCleanShotFiredByTheCheat() throws Exception {
        story(18);
        waitForScene(69);
        Phone.press('0');
        // Key 0 and this sequence set the speed; 855 × 100 / 95 = 900 in integer arithmetic, so
        // the assert pins the speed to 855.
        Phone.type("246*9*553473");
        assertEquals(900, Phone.i("GameCanvas.speed") * 100 / 95);
        Phone.waitFor("the shot's end", () -> scene() == 75);
        Phone.press(Phone.FIRE);
        assertEquals(76, scene());
        // The story step becomes 22.
        assertEquals(22, Phone.progress()[0]);
        Phone.waitFor("last story page", () -> Phone.menuShown(20));
    }

    @Test
    public void resultsPlayAgainKeepsTheBestScoreAndTheRightSoftKeyLeadsToTheMainMenu() throws Exception {
        // The Sequence best is 0, so a score of 1 is a new record.
        single(1, 1, 0, 1, 1);
        repeat(true);
        for (int wrong = 1; wrong <= 3; wrong++) {
            repeat(false);
            Phone.waitFor("dialog", () -> Phone.b("GameMidlet.menuVisible"));
        }
        assertTrue(results().contains("|New record!|"));
        Phone.press(Phone.LSK);
        // Play again counts as started once the scene is between 33 and 36 and misses are back at
        // 0.
        Phone.waitFor("play again", () -> scene() >= 33 && scene() <= 36 && Phone.i("GameCanvas.misses") == 0);
        Phone.restart();
        // Slots 2 to 5 hold the bests of games 0 to 3, so slot 3 is the Sequence record of 1 kept
        // from the first round.
        assertEquals(1, Phone.progress()[3]);
        Phone.toMainMenu(Phone.RSK);
        Phone.playFromMenu(1);
        for (int wrong = 1; wrong <= 3; wrong++) {
            repeat(false);
            Phone.waitFor("dialog", () -> Phone.b("GameMidlet.menuVisible"));
        }
        // Three wrong tunes score 0, so the stored best of 1 is shown as "Best:".
        assertTrue(results().contains("|Best:|"));
        Phone.press(Phone.RSK);
        assertTrue(Phone.menuShown(0));
    }

    @Test
    public void unlockCheatOpensEveryGameAndIsKeptAtTheNextSave() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        Phone.press('0');
        Phone.type("865625");
        // A code between two presses of 0 unlocks the games, and Fire then opens Play.
        Phone.press('0');
        Phone.press(Phone.FIRE);
        short[] play = ((short[][]) Phone.get("GameMidlet.menus"))[1];
        for (int game = 4; game <= 7; game++) {
            // The Play menu holds four shorts per item, and items 4 to 7 must have 102 as their
            // third short.
            assertEquals(102, play[game * 4 + 2]);
        }
        Phone.press(Phone.RSK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // These presses go through a menu path that saves the progress record, which restart then
        // reloads.
        Phone.press(Phone.LSK);
        Phone.press(Phone.LSK);
        Phone.restart();
        // Slot 1 holds 124, the same value single() writes for every game unlocked.
        assertEquals(124, Phone.progress()[1]);
    }
}
