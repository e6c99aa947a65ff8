/*
 * Checks on-screen text, which Phone.screen returns as lines split by "|". One test covers the
 * pause page after pressing 0 from the main menu. The other reaches the help page by menu
 * navigation and scrolls it down.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextsIT {
    @Test
    public void pausePageShowsItsCaptionAndTheKeyThatResumes() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        Phone.press('0');
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("|Paused|") && screen.contains("|Press 0|"));
    }

    @Test
    public void helpPageNamesTheKeysOfTheGame() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("|Up, 2: move up|") && screen.contains("|Left, 4: aim left|"));
        // Two DOWN presses scroll the help page so the fire and pause key lines come into view.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        screen = Phone.screen();
        assertTrue(screen, screen.contains("|Fire, 5, Left soft key:|") && screen.contains("|0: pause|"));
    }
}
