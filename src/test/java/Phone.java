import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: runs the packaged suite (target/game.jar) in MicroEmulator's headless host, presses keys the way the
 * phone does and reads the game's own state. The suite runs in the emulator's MIDlet class loader, so a restart gets
 * fresh classes and keeps the record stores, as on a phone.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /** The emulator's default phone, which also keeps the length of each vibration the game asks for. */
    public static class Device extends J2SEDevice {
        public static final List<Integer> vibrations = new Vector<>();

        public boolean vibrate(int duration) {
            vibrations.add(duration);
            return true;
        }
    }

    /** Starts the suite on a new emulator with empty record stores. */
    public static void start() throws Exception {
        start("target/game.jar");
    }

    /** Starts a copy of the suite in which the resource of this name holds these bytes. */
    public static void start(String resource, byte[] data) throws Exception {
        String jar = "target/game-" + resource + ".jar";
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("target/game.jar"));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            byte[] buffer = new byte[4096];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                if (entry.getName().equals(resource)) {
                    out.write(data);
                } else {
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        start(jar);
    }

    static void start(String jar) throws Exception {
        Device.vibrations.clear();
        Headless.main(new String[] {"--device", Device.class.getName(), jar});
        waitFor("loading", () -> get("GameCanvas.loader") == null && i("GameMidlet.currentMenu") == 15);
    }

    /** Ends the running MIDlet and starts the suite again in the same emulator, record stores kept. */
    public static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("loading", () -> get("GameCanvas.loader") == null && i("GameMidlet.currentMenu") == 15);
    }

    /** From the start: answers the sound question (left soft key = yes), skips the intro and waits for the main menu. */
    public static void toMainMenu(int soundKey) throws Exception {
        press(soundKey);
        waitFor("intro", () -> i("GameMidlet.canvas.sceneId") == 5);
        press(FIRE);
        waitFor("main menu", () -> i("GameMidlet.currentMenu") == 0 && !b("GameMidlet.curtainVisible"));
    }

    /**
     * From the main menu: Play, then the entry of a game (0 = Catch .. 3 = Launch), which must be unlocked; waits
     * until the game has loaded and runs, or shows its first-play instructions.
     */
    public static void playFromMenu(int game) throws Exception {
        press(FIRE);
        for (int n = 0; n < 2 + game; n++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("game", () -> get("GameCanvas.loader") == null && i("GameMidlet.canvas.sceneId") % 16 != 0
                && i("GameMidlet.canvas.sceneId") > 9);
    }

    /** A short press and release, then enough frames for the game loop to act on it. */
    public static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        flush();
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        flush();
        Thread.sleep(300);
    }

    public static void hold(int key, long millis) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(300);
    }

    /** Types the digits of a code, one key each. */
    public static void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    /** Waits until every event queued on the emulator's event thread has run. */
    public static void flush() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check) throws Exception {
        waitFor(what, 20000, check);
    }

    public static void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; scene " + get("GameMidlet.canvas.sceneId")
                        + ", menu " + get("GameMidlet.currentMenu"));
            }
            Thread.sleep(50);
        }
    }

    static Class<?> game(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** Reads a path such as "GameMidlet.saveData" or "GameMidlet.canvas.sceneId"; a null link reads as null. */
    public static Object get(String path) throws Exception {
        String[] parts = path.split("\\.");
        Class<?> type = game(parts[0]);
        Object value = null;
        for (int n = 1; n < parts.length; n++) {
            Field f = type.getDeclaredField(parts[n]);
            f.setAccessible(true);
            value = f.get(value);
            if (value == null) {
                return null;
            }
            type = value.getClass();
        }
        return value;
    }

    /** An int, short or byte field; a null object reads as 0. */
    public static int i(String path) throws Exception {
        Object v = get(path);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public static boolean b(String path) throws Exception {
        return (Boolean) get(path);
    }

    /** Calls a static method of the game, e.g. call("GameMidlet", "getText", 131). */
    public static Object call(String cls, String method, Object... args) throws Exception {
        for (Method m : game(cls).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + method);
    }

    /** Calls a method of a game object, e.g. on("GameMidlet.canvas", "pauseGame"). */
    public static Object on(String path, String method, Object... args) throws Exception {
        Object target = get(path);
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(path + "." + method);
    }

    /**
     * The words on the screen: the canvas is asked for a full redraw, as when the phone shows it again, and paints
     * one frame on the emulator's event thread into a Graphics that keeps each string drawn (once, in order).
     */
    public static String screen() throws Exception {
        final StringBuilder words = new StringBuilder();
        final Graphics recorder = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                if (words.indexOf("|" + text + "|") < 0) {
                    words.append('|').append(text).append('|');
                }
            }

            public void drawImage(Image img, int x, int y, int anchor) { }
            public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRect(int x, int y, int width, int height) { }
            public void fillRect(int x, int y, int width, int height) { }
            public void setClip(int x, int y, int width, int height) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
        };
        final Exception[] failure = new Exception[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                on("GameMidlet.canvas", "showNotify");
                on("GameMidlet.canvas", "paint", recorder);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        flush();
        if (failure[0] != null) {
            throw failure[0];
        }
        return words.toString();
    }

    /** Writes the progress record (RECSTR2) as the game stores it: eight ints. */
    public static void storeProgress(int... values) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int value : values) {
            out.writeInt(value);
        }
        call("GameMidlet", "writeRecord", 2, bytes.toByteArray());
    }

    public static int[] progress() throws Exception {
        return (int[]) get("GameMidlet.saveData");
    }

    public static boolean menuShown(int menu) throws Exception {
        return b("GameMidlet.menuVisible") && i("GameMidlet.currentMenu") == menu;
    }

    public static String text(int id) throws Exception {
        return (String) call("GameMidlet", "getText", id);
    }

    /** The label of each item of the menu on screen, as the player sees it. */
    public static String menuLabels() throws Exception {
        String[] labels = (String[]) get("GameMidlet.itemTexts");
        StringBuilder all = new StringBuilder();
        for (String label : labels) {
            if (label != null && label.length() > 0) {
                all.append(all.length() > 0 ? "|" : "").append(label);
            }
        }
        return all.toString();
    }
}
