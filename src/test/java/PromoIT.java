/*
 * Tests the game catalogue reached from the main menu and its link out of the suite. A static
 * listener collects the text of every emulator message into messages, which the link test clears
 * and then searches. openCatalogue and the page changes wait for both menu 13 and the loader to
 * finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class PromoIT {
    static final List<String> messages = new Vector<>();

    static {
        // The listener is registered once per class load, so it keeps collecting across tests.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
    }

    static void openCatalogue() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        // Four Downs reach the catalogue from the first main-menu item.
        for (int n = 0; n < 4; n++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("catalogue", () -> Phone.menuShown(13) && Phone.get("GameCanvas.loader") == null);
    }

    @Test
    public void catalogueShowsEachGameAndLeadsToTheTextLinksAndBack() throws Exception {
        openCatalogue();
        assertNotNull(Phone.get("GameMidlet.splashImage"));
        assertTrue(Phone.screen().contains("Game One."));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("second game", () -> Phone.menuShown(13) && Phone.get("GameCanvas.loader") == null);
        assertTrue(Phone.screen().contains("Game Two."));
        Phone.press(Phone.RIGHT);
        // Right past the second game leads to menu 23, the All games page, and Left returns to the
        // second game.
        assertTrue(Phone.menuShown(23));
        assertTrue(Phone.screen().contains("|All games|"));
        Phone.press(Phone.LEFT);
        Phone.waitFor("last game", () -> Phone.menuShown(13) && Phone.get("GameCanvas.loader") == null);
        assertTrue(Phone.screen().contains("Game Two."));
        Phone.press(Phone.RSK);
        assertTrue(Phone.menuShown(0));
    }

    @Test
    public void leftSoftKeyOpensTheGamesLinkAndExits() throws Exception {
        openCatalogue();
        messages.clear();
        Phone.press(Phone.LSK);
        // Opening the link shows up as an emulator message containing its address.
        Phone.waitFor("link", () -> messages.toString().contains("http://localhost/games/one"));
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
