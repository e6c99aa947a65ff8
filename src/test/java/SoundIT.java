/*
 * Tests sound, vibration and option settings by reading the settings record, the game's player
 * tables and the vibrations kept by Phone.Device. The sound question at every start sets the sound
 * byte of the six-byte settings record and saves it. Options changed in the menu are kept only
 * when confirmed. The last test runs the suite with a sound bank whose first music exceeds 32767
 * bytes and checks that the sound table still has 36 entries.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundIT {
    static byte[] savedSettings() throws Exception {
        return (byte[]) Phone.call("GameMidlet", "readRecord", 1);
    }

    static boolean setting(int index) throws Exception {
        return (Boolean) Phone.call("GameMidlet", "getSetting", index);
    }

    static void openOptions() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.i("GameMidlet.currentMenu"));
    }

    @Test
    public void soundQuestionAtEveryStartSetsSoundAndSavesIt() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.RSK);
        // RSK leaves byte 2 at 0, and LSK after restart sets it to 1. Byte 4, which the vibration
        // test turns off, is 1 from the start.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 0}, savedSettings());
        Phone.restart();
        Phone.toMainMenu(Phone.LSK);
        assertArrayEquals(new byte[] {0, 0, 1, 0, 1, 0}, savedSettings());
    }

    @Test
    public void savedOptionsSurviveARestart() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.LSK);
        openOptions();
        // Fire toggles the first option, and three Downs and Fire toggle another. LSK confirms and
        // returns to main menu 0.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        assertEquals(0, Phone.i("GameMidlet.currentMenu"));
        Phone.restart();
        // After the restart, setting 0 is on and setting 4 off, so both toggles were stored.
        assertTrue(setting(0));
        assertFalse(setting(4));
    }

    @Test
    public void cancelledOptionsAreDiscarded() throws Exception {
        Phone.start();
        Phone.toMainMenu(Phone.LSK);
        openOptions();
        Phone.press(Phone.FIRE);
        // The toggle takes effect at once, yet RSK cancels it. Setting 2 is back on and the record
        // still holds the bytes saved at the sound question.
        assertTrue(setting(0));
        Phone.press(Phone.RSK);
        assertEquals(0, Phone.i("GameMidlet.currentMenu"));
        assertTrue(setting(2));
        assertArrayEquals(new byte[] {0, 0, 1, 0, 1, 0}, savedSettings());
    }

    @Test
    public void introSoundPlaysWithSoundOnStopsOnPauseAndStaysSilentWithSoundOff() throws Exception {
        Phone.start();
        Phone.press(Phone.LSK);
        Phone.waitFor("intro sound", () -> ((byte[]) Phone.get("GameMidlet.playerStates"))[0] == 0);
        Player intro = (Player) ((Object[]) Phone.get("GameMidlet.players"))[0];
        assertEquals(Player.STARTED, intro.getState());
        Phone.press('0');
        // Pausing with key 0 moves the intro's state to 1 and stops its player.
        assertEquals(1, ((byte[]) Phone.get("GameMidlet.playerStates"))[0]);
        assertTrue(intro.getState() != Player.STARTED);

        Phone.restart();
        Phone.press(Phone.RSK);
        Phone.waitFor("intro", () -> Phone.i("GameMidlet.canvas.sceneId") == 5);
        // The half-second wait gives any wrongly started intro time to show in playerStates.
        Thread.sleep(500);
        assertTrue(((byte[]) Phone.get("GameMidlet.playerStates"))[0] != 0);
    }

    static int playerState(int sound) throws Exception {
        Player player = (Player) ((Object[]) Phone.get("GameMidlet.players"))[sound];
        return player.getState();
    }

    @Test
    public void aThrowPlaysItsSoundWhileTheMusicThatTheSettingsLeaveOffStaysOff() throws Exception {
        GamesIT.single(0, 1, 1, 1, 1);
        GamesIT.waitForScene(17);
        Phone.press(Phone.FIRE);
        // The throw's sound is player 22, and player 3, checked next, must not start.
        Phone.waitFor("throw sound", () -> playerState(22) == Player.STARTED);
        assertTrue(playerState(3) != Player.STARTED);
    }

    @Test
    public void aMissVibratesOnlyWhileVibrationIsOn() throws Exception {
        GamesIT.single(0, 1, 1, 1, 1);
        GamesIT.throwAt(125, 10);
        // A miss with vibration on asks for one 50 ms vibration.
        assertEquals("[50]", Phone.Device.vibrations.toString());
        Phone.press(Phone.LSK);
        // The in-game menu's options turn vibration off and LSK saves it before play resumes.
        Phone.press(Phone.RSK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        for (int n = 0; n < 4; n++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        Phone.press(Phone.RSK);
        GamesIT.throwAt(125, 10);
        // The second miss adds no vibration, so the list is unchanged.
        assertEquals("[50]", Phone.Device.vibrations.toString());
        assertFalse(setting(4));
    }

    @Test
    public void aSoundBankWithMusicOf32768BytesOrMoreLoadsEverySound() throws Exception {
        // The first music's placeholder (resource 1) becomes a MIDI file of over 40000 bytes: a text event of 40000
        // random letters (its length 82 B8 40 is 40000 in MIDI's 7-bit groups), then its note.
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.write(new byte[] {0, (byte) 0xff, 1, (byte) 0x82, (byte) 0xb8, 0x40});
        Random random = new Random(1);
        for (int n = 0; n < 40000; n++) {
            track.write('a' + random.nextInt(26));
        }
        // Note-on, a 0x60-tick delta, note-off, then the end-of-track meta event.
        track.write(new byte[] {0, (byte) 0x90, 0x3c, 0x40, 0x60, (byte) 0x80, 0x3c, 0x40, 0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream music = new ByteArrayOutputStream();
        DataOutputStream midi = new DataOutputStream(music);
        midi.writeBytes("MThd");
        // Header length 6, format 0, one track, 0x60 ticks per quarter note.
        midi.write(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60});
        midi.writeBytes("MTrk");
        midi.writeInt(track.size());
        track.writeTo(midi);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream bank = new DataOutputStream(bytes);
        byte[] shippedBank = Files.readAllBytes(Paths.get("src/main/resources/s"));
        DataInputStream shipped = new DataInputStream(new ByteArrayInputStream(shippedBank));
        // The bank is a series of short id, unsigned short length and body, ending at id 0x7fff.
        // It is copied unchanged except entry 1.
        for (int id; (id = shipped.readShort()) != 0x7fff;) {
            // An unsigned length holds up to 65535, so the new music of over 40000 bytes fits,
            // though it is past 32767, the limit the test name points at.
            byte[] body = new byte[shipped.readUnsignedShort()];
            shipped.readFully(body);
            bank.writeShort(id);
            bank.writeShort(id == 1 ? music.size() : body.length);
            bank.write(id == 1 ? music.toByteArray() : body);
        }
        bank.writeShort(0x7fff);
        // The suite runs from a copied jar whose resource "s" is the new bank.
        Phone.start("s", bytes.toByteArray());
        assertEquals(36, ((int[][]) Phone.get("GameMidlet.soundTable")).length);
        // Player 2 must have reached at least REALIZED with the large music present.
        assertTrue(playerState(2) >= Player.REALIZED);
    }
}
