/*
 * Starts the app, checks that the sound question is shown, then confirms the main menu labels
 * after answering with the left soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartIT {
    @Test
    public void startsThroughSoundQuestionAndIntroToMainMenu() throws Exception {
        Phone.start();
        assertEquals(Phone.text(124), "Enable sound?");
        Phone.toMainMenu(Phone.LSK);
        assertEquals("Four Trials|Play|Records|Options|Help|More games|About|Exit", Phone.menuLabels());
    }
}
