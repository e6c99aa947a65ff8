/*
 * Tests the main menu, the in-game menu, records, help, about, exit and pausing by pressing keys
 * and reading the game's state. startUnlocked writes progress with nonzero bests and restarts so
 * that the game loads it. Each test reaches a main-menu item by counting Down presses from the
 * first, so the tests depend on the item order. Pausing is checked three ways: key 0, another
 * Displayable replacing the canvas, and pauseApp on the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusIT {
    /** Starts with every game unlocked and played once, so no first-play instructions show. */
    static void startUnlocked() throws Exception {
        Phone.start();
        // The records test reads these four bests back as 5 catches, 1 round, 300 points and 70
        // points.
        Phone.storeProgress(-1, 124, 5, 1, 300, 70, 0, 1);
        Phone.restart();
        // RSK declines sound.
        Phone.toMainMenu(Phone.RSK);
    }

    static boolean paused() throws Exception {
        return Phone.b("GameMidlet.canvas.paused");
    }

    @Test
    public void key0PausesAndResumesAndThePhoneHidingTheGamePausesIt() throws Exception {
        startUnlocked();
        Phone.playFromMenu(0);
        Phone.waitFor("aiming", () -> Phone.i("GameMidlet.canvas.sceneId") == 17);
        Phone.press('0');
        assertTrue(paused());
        int timer = Phone.i("GameCanvas.timer");
        Thread.sleep(500);
        // While paused, the timer must not change over half a second.
        assertEquals(timer, Phone.i("GameCanvas.timer"));
        Phone.press('0');
        assertFalse(paused());
        Phone.waitFor("the game goes on", () -> Phone.i("GameCanvas.timer") != timer);

        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Object canvas = display.getCurrent();
        // The game must pause by itself once another Displayable becomes current.
        display.setCurrent(new Form("Incoming call"));
        Phone.waitFor("pause", () -> paused());
        // The canvas is shown again before key 0 resumes the game.
        display.setCurrent((javax.microedition.lcdui.Displayable) canvas);
        Phone.press('0');
        assertFalse(paused());
        // pauseApp through the emulator's MIDlet access must also set paused.
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        Phone.waitFor("pause", () -> paused());
    }

    @Test
    public void rightSoftKeyOpensTheInGameMenuWhoseQuitLeadsToTheMainMenu() throws Exception {
        Phone.start();
        // All bests are 0, so Catch opens on its first-play instructions, menu 19.
        Phone.storeProgress(-1, 124, 0, 0, 0, 0, 0, 0);
        Phone.restart();
        Phone.toMainMenu(Phone.RSK);
        Phone.playFromMenu(0);
        assertTrue(Phone.menuShown(19));
        Phone.press(Phone.RSK);
        assertTrue(Phone.menuShown(14));
        assertEquals("Catch|Continue|Quit game|Options|Help", Phone.menuLabels());
        // Fire on Continue returns to the instructions.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuShown(19));
        Phone.press(Phone.LSK);
        Phone.waitFor("aiming", () -> Phone.i("GameMidlet.canvas.sceneId") == 17);
        Phone.press(Phone.RSK);
        assertTrue(Phone.menuShown(14));
        Phone.press(Phone.DOWN);
        // Down then Fire picks Quit game, which opens confirmation menu 22.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuShown(22));
        Phone.press(Phone.LSK);
        assertTrue(Phone.menuShown(0));
        // After quitting, gameMode reads -1.
        assertEquals(-1, Phone.i("GameCanvas.gameMode"));
    }

    @Test
    public void recordsListTheBestScoresAndResetZeroesThem() throws Exception {
        startUnlocked();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("|5 catches|") && screen.contains("|1 round|")
                && screen.contains("|300 points|") && screen.contains("|Record: 70 points|"));
        // LSK opens reset confirmation menu 4, and a second LSK confirms.
        Phone.press(Phone.LSK);
        assertTrue(Phone.menuShown(4));
        Phone.press(Phone.LSK);
        assertTrue(Phone.menuShown(3));
        assertTrue(Phone.screen().contains("|no record yet|"));
        Phone.restart();
        // The reset is stored: slots 0 and 1 keep -1 and 124, and the rest are zero, including the
        // 1 in the last slot.
        assertEquals("[-1, 124, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(Phone.progress()));
    }

    @Test
    public void helpShowsHowToPlayAndEachGamesKeys() throws Exception {
        startUnlocked();
        for (int n = 0; n < 3; n++) {
            Phone.press(Phone.DOWN);
        }
        // Fire opens Help and the second Fire opens its first page, menu 8.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuShown(8));
        assertTrue(Phone.screen().contains("|Win the four"));
        // RSK goes back, four Downs and Fire open page 12, and two more Downs show the Catch and
        // movement keys checked below.
        Phone.press(Phone.RSK);
        for (int n = 0; n < 4; n++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuShown(12));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("|Fire, 5, Left soft key:|") && screen.contains("|Up, 2: move up|"));
    }

    @Test
    public void aboutShowsTitleCompanyAndTheSuitesVersion() throws Exception {
        startUnlocked();
        for (int n = 0; n < 5; n++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menuShown(6));
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("|(c) 2007,|") && screen.contains("|The developers|")
                && screen.contains("|Four Trials|") && screen.contains("|1.0.0|"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        startUnlocked();
        // Six Downs reach Exit.
        for (int n = 0; n < 6; n++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        // Once the suite ends, the emulator's Launcher is the current MIDlet.
        Phone.waitFor("exit", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"));
    }
}
