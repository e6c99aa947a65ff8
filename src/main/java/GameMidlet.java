/*
 * Runs the game's MIDlet shell plus a static toolkit shared with GameCanvas: resource loading
 * (colors, fonts, texts, sprites, sounds, promo config), record-store saves, priority-based MMAPI
 * sound playback, a table-driven menu system, clipped sprite and text drawing, and a curtain
 * transition. The constructor sets instance first, since every resource loader reads through it.
 * Menus flow through enterMenu, buildMenu, setupMenuLayout and measureMenu, then paintMenuScreen,
 * paintMenuItems and paintItem; selectNext, selectPrevious and activateItem dispatch through
 * handleAction. These steps share static state: currentMenu, selectedItem, scrollOffset, the view
 * rectangle and the clip fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener {
    /**
     * wrapText cuts the text at the earliest of these characters, and the separator stays at the
     * end of the piece before it, so "Hi, you" splits into "Hi,", " " and "you".
     */
    public static char[] separators = {'\n', ' ', ',', '?', '-', ':', ';', '/', '.', '\"', '!'};
    /**
     * One generator shared by randomRange and randomInt, and through them by the sound group picks
     * and the random animation branches.
     */
    public static final Random random = new Random();

    /**
     * Six colors read from the promo config in link mode 2 only: paintPromo fills with index 2 on
     * menu 23 and index 0 otherwise and draws its text box in index 1; paintItem type 104 uses 3
     * for plain entries, 4 for the selected one and 5 as the outline.
     */
    public static int[] promoColors;
    /**
     * The address handed to platformRequest: read from the config in mode 0, looked up as an
     * application property in mode 1, and replaced per selection by openPlatformLink in mode 2.
     */
    public static String linkUrl;
    /**
     * Slot 0 holds the promo text; in mode 2 game links follow as triples from slot 1 and text
     * links as pairs after them. Menu text ids of 32000 and above select slot id - 32000, so 32003
     * reads slot 3.
     */
    public static String[] promoStrings;
    /**
     * Stays -1 until loadConfig parses the mode digit, and remains -1 when the config is missing
     * or the digit can't be parsed.
     */
    public static int linkMode;
    /**
     * Number of three-string game link records read in mode 2; it also fixes where the text link
     * pairs begin.
     */
    public static int gameLinkCount = 0;
    public static int gameLinkIndex = 0;
    /**
     * Number of label and address pairs; loadConfig adds one menu 23 entry for each pair.
     */
    public static int textLinkCount = 0;
    /**
     * Loaded when menu 23 is laid out and dropped again by action 19.
     */
    public static Image splashImage = null;
    /**
     * A horizontal strip of six equal icons; painters take width / 6 as one icon and pick a cell
     * by clipping and shifting the image left.
     */
    public static Image softkeyIcons = null;
    /**
     * Number of colors read from resource "c"; it stays -1 until loadColors reads the count.
     */
    int colorCount = -1;
    /**
     * Outcome of the last record call: 0 success, -1 failure, -2 from writeRecord when free space
     * is short or the store can't be found.
     */
    static int recordStatus = 0;
    /**
     * Holds the body of the language file only while loadLanguage decodes it; decodeText reads
     * from it, and it is cleared afterwards.
     */
    static byte[] languageData;
    /**
     * Chosen by /ldf: 0 means no texts, 1 always the default language, 2 the locale passed to
     * loadLanguage, 3 a lookup through languageRedirects.
     */
    static byte languageMode = 0;
    /**
     * File base name used by loadLanguage whenever no other name is found, and as the fallback
     * file when the chosen one can't be opened.
     */
    static String defaultLanguage = "";
    /**
     * Pairs of locale and language file name, read only in mode 3.
     */
    static String[][] languageRedirects = null;
    /**
     * Decoded strings by text id; getText returns "" for any id outside it.
     */
    static String[] texts;
    /**
     * Rows of eight ints built by loadSoundTable. The row index, not the sound id, indexes
     * players, playerSlots, playerStates and pausedSounds.
     */
    public static int[][] soundTable = null;
    /**
     * MMAPI players by row; a row that shares another row's resource reaches that row's player
     * through playerSlots.
     */
    public static Object[] players;
    /**
     * Per row: sound id, resource id and the row whose players cell holds the player; all three
     * are -1 while the row has no player.
     */
    public static int[][] playerSlots;
    /**
     * Per-row playback state as written in this class: -1 no player, 0 playing, 1 stopped, 2
     * reached its end, 3 paused by pauseSounds, 4 start requested by startSound but not yet
     * playing.
     */
    public static byte[] playerStates;
    /**
     * Sound ids stopped by pauseSounds, indexed by row, so resumeSounds can start them again.
     */
    public static int[] pausedSounds;
    public static long[] soundTimes;
    /**
     * Volume for rows without flag bit 5; playSound scales it by 255 / 125 before passing it to
     * setLevel.
     */
    public static short soundVolume = 100;
    /**
     * Volume for rows whose flags have bit 5 set, scaled the same way as soundVolume.
     */
    public static short musicVolume = 100;
    /**
     * Left open between readSoundData calls so requests with rising ids continue forward instead
     * of reopening the file; lastSoundId is the id of the last header read from it.
     */
    private static DataInputStream soundStream = null;
    private static int lastSoundId = -1;
    /**
     * Picked by column 2 of a sound row and passed as the content type to Manager.createPlayer.
     */
    public static final String[] mimeTypes;

    static {
        mimeTypes = new String[]{"audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "", "audio/x-wav"};
    }

    /**
     * Row count of soundTable after loadSoundTable, the bound for every per-row loop over the
     * sound arrays.
     */
    public static int soundCount = 0;
    /**
     * Worker started by loadSounds or startSound when a looping row (flag bit 2) is used;
     * startSound starts a new one whenever QueueWorker reports it is not alive.
     */
    public static QueueWorker loopThread;
    /**
     * When true, stopPlayer deallocates after stopping, and playSound accepts a REALIZED player as
     * well as a PREFETCHED one, because deallocate leaves a prefetched player REALIZED.
     */
    static boolean releaseOnStop = true;
    /**
     * Decides priority ties: when true a sound of equal priority may interrupt a playing one and
     * replace the queued one; when false it must be strictly higher.
     */
    static boolean equalPriorityWins = true;
    /**
     * When true, queueSound only records a pending sound for playPendingSound, and stopSoundFor
     * stops every sound rather than just one.
     */
    static boolean queueSounds = true;
    /**
     * Counts the recursive retries createPlayer makes after a failed creation; it retries only
     * while the count is at most 2.
     */
    static int createRetries = 0;
    /**
     * Loop counter for playSound's start attempts, set back to 0 after each call.
     */
    public static int playAttempts = 0;
    static boolean soundsLoaded = false;
    /**
     * The single deferred sound id for queueSound, -1 when none is waiting.
     */
    static int pendingSound = -1;
    /**
     * While true, queueSound drops requests and playerUpdate ignores player events, so the stops
     * made by pauseSounds start no follow-up sounds.
     */
    static boolean soundsPaused = false;
    /**
     * Screen-sized copy of a scene drawn behind some menus; backgroundCached false forces a
     * repaint into it, which hideMenu triggers so the next menu captures the current scene.
     */
    public static Image backgroundCache;
    public static boolean backgroundCached = false;
    // Menu entries, four shorts each: text id, value, item type, extra
    static short[][] menus = {{79, -1, 11, -1, 131, 1, 101, -1, 142, 3, 101, -1, 148, 5, 101, -1, 134, 7, 101, -1, 145, 6, 101, -1, 125, 11, 102, -1}, {131, 1, 10, -1, 127, 41, 102, -1, 132, 40, 102, -1, 133, 44, 102, 6, 25, 773, 102, 2, 44, 1029, 102, 3, 56, 1285, 102, 4, 71, 1541, 102, 5}, {131, -1, 10, -1, 147, -1, 151, -1, -1, 40, 1, 0, -1, 2, 2, 1}, {142, -1, 10, -1, 25, -1, 50, -1, -1, 3, 153, 0, 44, -1, 50, -1, -1, 4, 153, 0, 56, -1, 50, -1, -1, 5, 153, 0, 71, -1, 50, -1, -1, 6, 153, 0, -1, 1027, 1, 2}, {142, -1, 10, -1, 143, -1, 151, 0, -1, 53, 1, 0, -1, 2, 2, 1}, {148, -1, 10, -1, 150, -1, 50, -1, 153, 0, 103, 1, 152, 2, 103, 1, 155, -1, 50, -1, 168, 3, 103, 2, 165, 4, 103, 2, -1, 15, 1, 0, -1, 16, 2, 3}, {145, -1, 10, -1, -1, 1, 153, 0, -1, -1, 155, 10, 123, -1, 151, -1}, {134, -1, 10, -1, 140, 8, 101, -1, 25, 9, 101, -1, 44, 10, 101, -1, 56, 11, 101, -1, 71, 12, 101, -1}, {140, -1, 10, -1, 141, -1, 151, -1, -1, -1, 155, 20}, {25, -1, 10, -1, 136, -1, 151, -1, -1, -1, 155, 10, 135, -1, 50, -1, -1, 8, 153, -2, -1, 155, 20}, {44, -1, 10, -1, 137, -1, 151, -1, -1, -1, 155, 10, 135, -1, 50, -1, -1, 9, 153, -2, -1, 155, 20}, {56, -1, 10, -1, 138, -1, 151, -1, -1, -1, 155, 10, 135, -1, 50, -1, -1, 10, 153, -2, -1, 155, 20}, {71, -1, 10, -1, 139, -1, 151, -1, -1, -1, 155, 10, 135, -1, 50, -1, -1, 11, 153, -2, -1, 155, 20}, {-1, -1, 151, -1, 166, 14, 1, 0, 121, 19, 2, 1}, {-1, -1, 10, -1, 126, 7, 102, -1, 122, 22, 101, -1, 148, 5, 101, -1, 134, 7, 101, -1, 126, 7, 2, -1}, {79, -1, 11, -1, 124, -1, 152, -1, 174, 17, 1, 0, 164, 18, 2, 1}, {-1, -1, 12, -1, 79, -1, 151, 12, -1, 12, 1, -1, -1, 12, 3, -1, -1, 3587, 2, -1}, {-1, -1, -1, -1, 79, -1, 151, 12, -1, 12, 1, -1, -1, 12, 3, -1, -1, 3587, 2, -1, -1, 1, 6, -1}, {-1, -1, 12, -1, -1, 7, 153, 12, -1, -1, 155, 15, 78, -1, 151, 12, -1, 5, 154, -1, -1, 52, 1, 0, -1, 51, 2, 1}, {-1, -1, 12, -1, -1, -1, 151, 12, -1, 42, 3, -1, -1, 42, 1, 0, -1, 3587, 2, -1}, {-1, -1, 12, -1, 79, -1, 151, 12, -1, 5, 154, -1, -1, 42, 1, -1, -1, 42, 3, -1, -1, 3587, 2, -1}, new short[0], {159, -1, 11, -1, 160, -1, 151, -1, -1, 13, 1, 0, -1, 2, 2, 1}, {166, 14, 1, 0, 121, 19, 2, 1}, {-1, -1, 12, -1, 39, -1, 151, 12, 174, 21, 1, 0, 164, 22, 2, 1}};
    /**
     * Whether the menu layer is showing; action 3 and configureMenu clear the history when it is
     * not.
     */
    static boolean menuVisible = true;
    /**
     * Index into menus of the menu being shown, -1 before the first; paintMenuItems draws nothing
     * while it is -1.
     */
    static int currentMenu = -1;
    /**
     * Entry index, not item ordinal, of the highlighted entry in menus[currentMenu].
     */
    static int selectedItem = 0;
    /**
     * First and last entries whose type lies in 100..199, recomputed by buildMenu; the arrow
     * indicators compare selectedItem against them.
     */
    static int firstSelectable = 0;
    static int lastSelectable = 0;
    /**
     * Starts at 8 for each menu and is replaced, ORed or masked by the values of entries of type
     * 5, 6 and 7.
     */
    static int menuFlags = 0;
    /**
     * Holds one triple per nested menu: menu id, selected entry and scroll offset, pushed in that
     * order and popped in reverse by popMenu.
     */
    static Stack menuHistory = new Stack();
    /**
     * Label text per entry index of the current menu, filled by buildMenu for every entry that
     * isn't a soft key, flag or text block.
     */
    static String[] itemTexts = null;
    /**
     * Wrapped lines per text block in the order the blocks appear; paintItem finds a block by its
     * running block number, not its entry index.
     */
    static String[][] itemLines = null;
    static int itemCount = 0;
    /**
     * One state per option entry (type 103) in menu order: 1 chosen and 2 not chosen, as
     * getOptionState reports them.
     */
    static byte[] optionStates;
    /**
     * Vertical content shift, kept between -(contentHeight - viewHeight) and 0 by scrollTo and
     * scrollSmooth; 0 shows the top.
     */
    static int scrollOffset = 0;
    /**
     * Sum of every entry height from measureMenu, used as the scroll range.
     */
    static int contentHeight = 0;
    /**
     * Outer menu rectangle edges, set by buildMenu and setupMenuLayout; buildMenu derives the view
     * rectangle from them with 10-pixel side and 2-pixel top and bottom margins.
     */
    static int areaTop = 0;
    static int areaLeft = 0;
    static int areaRight = 0;
    static int areaBottom = 0;
    /**
     * View rectangle where items are drawn and clipped; paintItem culls text lines that fall
     * outside it.
     */
    static int viewX = 0;
    static int viewY = 0;
    static int viewWidth = 0;
    static int viewHeight = 0;
    /**
     * Value of a type 3 entry of the current menu, -1 when the menu has none.
     */
    static int backAction = -1;
    /**
     * Soft key actions, icon frames and labels taken from type 1 and 2 entries, or the defaults
     * added by buildMenu; -1 or null hides that key.
     */
    static int leftSoftAction = -1;
    static int rightSoftAction = -1;
    static int leftSoftIcon = -1;
    static int rightSoftIcon = -1;
    static String leftSoftLabel = null;
    static String rightSoftLabel = null;
    /**
     * Navigation hints rebuilt on every paintMenuItems pass: whether a selectable entry follows a
     * text block below the selection, and the nearest text block after a selectable entry above
     * it, consulted by selectNext and selectPrevious.
     */
    static boolean hasNextSelectable = false;
    static boolean hasPreviousText = false;
    static boolean selectableSeen = false;
    static int lastSelectableIndex = 0;
    static int nextSelectable = -1;
    static int previousText = -1;
    /**
     * Six flags stored in record store 1. Entries 1, 2 and 3 are kept mutually exclusive by
     * setSetting, and setting 0 is not read from its byte but derived as all three being 0.
     */
    private static byte[] settings = new byte[6];
    /**
     * Logical clip rectangle set by setClipArea; drawSprite culls and trims sprites against these
     * edges.
     */
    public static int clipY;
    public static int clipX;
    public static int clipRight;
    public static int clipBottom;
    public static int clipWidth;
    public static int clipHeight;
    /**
     * True when the logical clip covers the whole screen, which lets drawSprite skip trimming.
     */
    public static boolean fullClip = false;
    /**
     * Rectangle last applied to the Graphics by applyClip; customClip marks that it was set
     * directly rather than through restoreClip.
     */
    public static int activeClipY;
    public static int activeClipX;
    public static int activeClipRight;
    public static int activeClipBottom;
    public static boolean customClip = false;
    /**
     * Ten shorts per sprite: 0 file id, 1 columns, 2 rows, 3 anchor flags, 4 frame width, 5 frame
     * height, 6 and 7 draw offsets, 8 an extra byte, 9 the load flag. So spriteInfo[25] is sprite
     * 2's frame height.
     */
    public static short[] spriteInfo = null;
    /**
     * Images by sprite index; a null cell makes drawSprite draw nothing for that sprite.
     */
    public static Image[] spriteImages = null;
    /**
     * Seven shorts per frame: column or source x, row or source y, width, height, x and y offsets,
     * transform. A width of -1 means a whole grid cell of the sprite at that column and row.
     */
    public static short[] frames = null;
    /**
     * Per animation: sprite to switch to (-1 keeps the current one), next animation (-2 picks one
     * at random), then frame numbers. Entry 0 is a placeholder holding only the first two fields.
     */
    public static short[][] animations = null;
    /**
     * Curtain state: curtainTime counts down from curtainDuration by 75 per paint, then
     * curtainDelay counts paints before curtainAction runs.
     */
    public static int curtainAction = -1;
    public static int curtainTime = 0;
    public static int curtainDuration = 0;
    public static int curtainFrom = 0;
    public static int curtainTo = 0;
    public static int curtainDelay = 0;
    public static boolean curtainVisible = false;
    /**
     * One row per settle step; each short has bit 0x4000 set, so drawSprite reads it as a frame
     * table index. A column beyond a row's length reuses the row's last entry.
     */
    public static short[][] curtainLeftFrames = new short[][]{{16384, 16387, 16385, 16387, 16384}, {16384, 16387, 16385, 16387, 16384},
            {16384, 16387, 16385, 16387, 16384}, {16384, 16387, 16385, 16387, 16384},
            {16384, 16387, 16385, 16387, 16384}, {16384, 16387, 16387, 16385, 16384},
            {16384, 16387, 16386, 16385, 16384}, {16387, 16385, 16387, 16385, 16384},
            {16386, 16385, 16384, 16387, 16385, 16384}, {16387, 16386, 16385, 16384, 16387, 16384},
            {16384, 16387, 16385, 16384, 16384}};
    public static short[][] curtainRightFrames = new short[][]{{16384, 16385, 16387, 16385, 16384}, {16384, 16385, 16387, 16385, 16384},
            {16384, 16385, 16387, 16385, 16384}, {16384, 16385, 16387, 16385, 16384},
            {16384, 16385, 16387, 16385, 16384}, {16384, 16385, 16385, 16387, 16384},
            {16384, 16385, 16386, 16387, 16384}, {16385, 16387, 16385, 16387, 16384},
            {16386, 16387, 16384, 16385, 16387, 16384}, {16385, 16386, 16387, 16384, 16385, 16384},
            {16384, 16385, 16387, 16384, 16384}};
    /**
     * Rows used while the curtain moves without lowering its rail, stepped through by elapsed
     * time.
     */
    public static short[][] curtainLeftMoving = new short[][]{{16385, 16387, 16385, 16387, 16384}, {16386, 16387, 16385, 16387, 16384},
            {16386, 16386, 16385, 16387, 16384}, {16386, 16386, 16386, 16387, 16384},
            {16386, 16386, 16386, 16386, 16384}, {16386, 16386, 16386, 16386, 16386, 16384},
            {16386, 16386, 16386, 16386, 16386, 16386, 16384}};
    public static short[][] curtainRightMoving = new short[][]{{16387, 16385, 16387, 16385, 16384}, {16386, 16385, 16387, 16385, 16384},
            {16386, 16386, 16387, 16385, 16384}, {16386, 16386, 16386, 16385, 16384},
            {16386, 16386, 16386, 16386, 16384}, {16386, 16386, 16386, 16386, 16386, 16384},
            {16386, 16386, 16386, 16386, 16386, 16386, 16384}};
    /**
     * Set to 0 by actions 40 and 41, to 1 by action 44 and to 2 when menu 1 is laid out. Mode 0
     * saves progress, mode 1 skips some stage menus and mode 2 sends actions 20 to 22 back to
     * action 12.
     */
    public static int playMode = 0;
    /**
     * Row of stageScript being run; -1 before the first row, and action 42 advances it.
     */
    public static int stageIndex = 0;
    // Stage script, six ints per stage: action, text, sprite or menu, flags, color, next action
    public static int[] stageScript = new int[]{517, 0, 18, 32, 9025781, 42, 773, 0, 0, 0, 0, 42, 50, 74, 16, 0, 0, 42, 50, 6, 19, 0, 0, 42, 50,
            7, 19, 0, 0, 42, 12, 0, 0, 0, 0, 42, 517, 1, 19, 32, 1051140, 42, 1029, 0, 0, 0, 0, 42, 50, 75, 16, 0,
            0, 42, 50, 8, 19, 0, 0, 42, 20, 0, 0, 0, 0, 42, 12, 0, 0, 0, 0, 42, 517, 2, 20, 32, 0, 42, 517, 3, 21,
            32, 10212607, 42, 1285, 0, 0, 0, 0, 42, 50, 76, 16, 0, 0, 42, 50, 9, 19, 0, 0, 42, 12, 0, 0, 0, 0, 42,
            517, 4, 22, 32, 5014213, 42, 1541, 0, 0, 0, 0, 42, 50, 77, 16, 0, 0, 42, 50, 10, 19, 0, 0, 42, 12, 0, 0,
            0, 0, 42, 517, 5, 23, 32, 9615843, 42};
    /**
     * Eight ints in record store 2: 0 the saved stage row or -1, 1 a bit mask of played game modes
     * plus bit 0x40 at script end, 2 to 5 the best score per game mode, 7 a flag set by actions 51
     * and 52.
     */
    public static int[] saveData = null;
    static GameCanvas canvas = null;
    static GameMidlet instance = null;

    /**
     * Throws NullPointerException instead of returning null when the resource is missing or the
     * lookup fails, so the callers' catch blocks handle a missing file.
     */
    public static DataInputStream openResource(String fileName) throws NullPointerException {
        DataInputStream dis = null;
        try {
            InputStream resource = instance.getClass().getResourceAsStream(fileName);
            if (resource != null) {
                dis = new DataInputStream(resource);
            }
        } catch (Exception ex) {
        }
        if (dis == null) {
            throw new NullPointerException();
        }
        return dis;
    }

    /**
     * Splits a single line of text into lines that should be no larger than width
     * Returns String array of the lines to be displayed
     */
    public static String[] wrapText(String line, Font font, int width, int indent) {
        // Dereferences line first, so null input throws NullPointerException before any work.
        line.length();
        String[] strLns = null;
        int len = 0;
        int numLns = 0;
        String strCompLn = "";
        String strCutLn = "";
        // The indent spaces are prefixed to every line at the end, so their width comes off the
        // available width here.
        if (indent > 0) {
            width -= indent * font.charWidth(' ');
        }
        // Each pass takes one piece, the text up to and including the earliest separator.
        // strCompLn is the line being built, len its width, strCutLn the finished lines joined by
        // '\n', and numLns the count of breaks.
        while (line.length() > 0) {
            int curSep = line.length();
            for (int sep = 0; sep < separators.length; sep++) {
                int found = line.indexOf(separators[sep]);
                if (found < curSep && found != -1) {
                    curSep = found;
                }
            }
            String strCurLn;
            if (curSep == line.length()) {
                strCurLn = line.substring(0, curSep);
                line = "";
            } else {
                strCurLn = line.substring(0, curSep + 1);
                line = line.substring(curSep + 1, line.length());
            }
            // Pieces longer than one character are measured without surrounding blanks; a single
            // character such as a lone space is measured as it is.
            int wLn = strCurLn.length() <= 1 ? font.charsWidth(strCurLn.toCharArray(), 0, strCurLn.length()) : font.charsWidth(strCurLn.trim().toCharArray(), 0, strCurLn.trim().length());
            // A piece that carried blanks adds one space width to len, keeping the gap between
            // pieces in the running width.
            int wSpace = strCurLn.trim().length() != strCurLn.length() ? font.charWidth(' ') : 0;
            // The piece joins the line only while the width stays under the limit and the line
            // holds no forced break yet.
            if (len + wLn < width && strCompLn.indexOf('\n') == -1) {
                strCompLn = new StringBuffer().append(strCompLn).append(strCurLn).toString();
                len += wLn + wSpace;
            } else {
                int i = 0;
                // A piece wider than the whole width is cut character by character: characters are
                // counted while they fit, and the piece splits one character before the overflow.
                if (wLn > width) {
                    while (i < strCurLn.length()) {
                        if (len + font.charWidth(strCurLn.charAt(i)) < width) {
                            len += font.charWidth(strCurLn.charAt(i));
                            i++;
                        } else {
                            if (i > 1) {
                                strCompLn = new StringBuffer().append(strCompLn).append(strCurLn.substring(0, i - 1)).toString();
                                strCurLn = strCurLn.substring(i - 1, strCurLn.length());
                                wLn = font.charsWidth(strCurLn.trim().toCharArray(), 0, strCurLn.trim().length());
                            }
                            // After a cut the rest fits, so the built line is flushed and the rest
                            // starts the next line.
                            if (wLn < width) {
                                if (strCompLn.indexOf('\n') == 0) {
                                    numLns++;
                                }
                                strCutLn = new StringBuffer().append(strCutLn).append(strCompLn).toString();
                                if (strCompLn.indexOf('\n') == -1 || strCompLn.indexOf('\n') == 0) {
                                    strCutLn = new StringBuffer().append(strCutLn).append('\n').toString();
                                }
                                strCompLn = strCurLn;
                                len = wLn + wSpace;
                                numLns++;
                                break;
                            }
                            // The rest still overflows: the line is flushed and the scan restarts
                            // on what is left with an empty line.
                            if (strCompLn.indexOf('\n') == 0) {
                                numLns++;
                            }
                            strCutLn = new StringBuffer().append(strCutLn).append(strCompLn).toString();
                            if (strCompLn.indexOf("\n") == -1 || strCompLn.indexOf('\n') == 0) {
                                strCutLn = new StringBuffer().append(strCutLn).append('\n').toString();
                            }
                            strCompLn = "";
                            numLns++;
                            len = 0;
                            i = 0;
                        }
                    }
                } else {
                    // Ordinary overflow: flush the built line and start a new one with this piece;
                    // a newline already in the text avoids adding a second break.
                    if (strCompLn.length() > 0) {
                        strCutLn = new StringBuffer().append(strCutLn).append(strCompLn).toString();
                        if (strCompLn.indexOf('\n') == -1 && strCurLn.indexOf('\n') != 0) {
                            strCutLn = new StringBuffer().append(strCutLn).append('\n').toString();
                        }
                        if (strCurLn.indexOf('\n') != 0 || line.indexOf('\n') == 0 && strCurLn.indexOf('\n') == 0 || strCompLn.indexOf('\n') != -1) {
                            numLns++;
                        }
                    }
                    strCompLn = strCurLn;
                    len = wLn + wSpace;
                }
            }
            // On the last piece the line in progress is appended without a trailing break.
            if (line.length() == 0 && strCurLn.length() > 0) {
                strCutLn = new StringBuffer().append(strCutLn).append(strCompLn).toString();
            }
        }
        // One cell per counted break plus one for the final line.
        strLns = new String[numLns + 1];
        String tabSpace = "";
        if (indent > 0) {
            for (int n = 0; n < indent; n++) {
                tabSpace = new StringBuffer().append(tabSpace).append(' ').toString();
            }
        }
        int nl = 0;
        int lineIdx;
        // Splits the joined text back at each '\n', trimming every line and prefixing the indent
        // spaces.
        for (lineIdx = 0; nl != -1 && numLns + 1 != lineIdx; lineIdx++) {
            nl = strCutLn.indexOf('\n');
            if (nl == -1) {
                strLns[lineIdx] = strCutLn.substring(0, strCutLn.length()).trim();
            } else {
                strLns[lineIdx] = strCutLn.substring(0, nl).trim();
            }
            if (indent > 0) {
                strLns[lineIdx] = new StringBuffer().append(tabSpace).append(strLns[lineIdx]).toString();
            }
            if (nl >= strCutLn.length() || nl == -1) {
                strCutLn = "";
                break;
            }
            strCutLn = strCutLn.substring(nl + 1, strCutLn.length());
        }
        // Text left after the loop fills the last cell untrimmed.
        if (numLns > 0 && strCutLn.length() > 0) {
            if (indent > 0) {
                strLns[lineIdx] = new StringBuffer().append(tabSpace).append(strCutLn).toString();
            } else {
                strLns[lineIdx] = strCutLn;
            }
        }
        return strLns;
    }

    /**
     * Random numbers from min to max inclusive
     */
    public static final int randomRange(int min, int max) {
        // Equal bounds skip the generator; reversed bounds are swapped so the range is still
        // valid.
        if (max == min) {
            return min;
        }
        if (max < min) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        // The mask clears the sign bit so the remainder lies in 0..max-min; randomRange(2, 5)
        // gives 2 plus 0 to 3, so 2 to 5 inclusive.
        return min + (random.nextInt() & 0x7fffffff) % (max - min + 1);
    }

    /**
     * Random numbers from 0 to max exclusive
     */
    public static final int randomInt(int max) {
        // A bound of zero or below returns 0 without drawing a number.
        if (max <= 0) {
            return 0;
        }
        return (random.nextInt() & 0x7fffffff) % max;
    }

    public static String readString(InputStream stream) {
        String text = null;
        if (stream == null) {
            return null;
        }
        try {
            byte[] lengthBytes = new byte[2];
            DataInputStream in = new DataInputStream(stream);
            in.readFully(lengthBytes);
            // The length is a big-endian unsigned 16-bit prefix. A body cut short by the end of the
            // stream returns null instead of partial text.
            int length = (lengthBytes[0] & 0xff) << 8 | lengthBytes[1] & 0xff;
            // A length of 0 leaves text null, so such a string is returned as null.
            if (length > 0) {
                byte[] data = new byte[length];
                in.readFully(data);
                text = new String(data);
            }
        } catch (Exception ex) {
            text = null;
        }
        return text;
    }

    /**
     * /mi holds a length-prefixed promo text, one character digit for the mode, then mode data.
     * After parsing, the method edits menus 0, 13 and 23 to expose the links, so it needs canvas
     * to exist and must run before those menus are built.
     */
    public static void loadConfig() {
        InputStream promoStream = null;
        linkUrl = null;
        // Fixed capacity: slot 0 plus three per game link plus two per text link must fit in 767,
        // or the writes throw and the catch keeps what was read so far.
        promoStrings = new String[767];
        linkMode = -1;
        textLinkCount = 0;
        try {
            promoStream = instance.getClass().getResourceAsStream("/mi");
            promoStrings[0] = readString(promoStream);
            byte[] modeArr = new byte[1];
            promoStream.read(modeArr);
            // The mode byte is a character digit; anything else makes parseInt throw, leaving
            // linkMode at -1 and adding no links.
            linkMode = Integer.parseInt(new String(modeArr));
            switch (linkMode) {
                case 0:
                case 1:
                    // Modes 0 and 1 share a case: 0 reads the address itself, 1 reads a property
                    // name and asks getAppProperty for the address.
                    if (linkMode == 0) {
                        linkUrl = readString(promoStream);
                        break;
                    }
                    if (linkMode == 1) {
                        String propertyName = readString(promoStream);
                        linkUrl = instance.getAppProperty(propertyName);
                    }
                    break;
                case 2: {
                    byte[] gameCountByte = new byte[1];
                    promoStream.read(gameCountByte);
                    // Counts are unsigned bytes, so each list holds at most 255 records.
                    gameLinkCount = gameCountByte[0] & 0xff;
                    int off = 1;
                    // Record n fills slots 1 + 3n to 3 + 3n; below, only the first record's slots
                    // 2 and 3 are wired into menu 13.
                    for (int n = 0; n < gameLinkCount; n++) {
                        promoStrings[off + 0] = readString(promoStream);
                        promoStrings[off + 1] = readString(promoStream);
                        promoStrings[off + 2] = readString(promoStream);
                        off += 3;
                    }
                    byte[] textCountByte = new byte[1];
                    promoStream.read(textCountByte);
                    textLinkCount = textCountByte[0] & 0xff;
                    if (textLinkCount != 0) {
                        // Text links start right after the game link triples, e.g. at slot 7 with
                        // two game links, and each holds a label then an address.
                        int textOff = 1 + gameLinkCount * 3;
                        for (int n = 0; n < textLinkCount; n++) {
                            promoStrings[textOff + 0] = readString(promoStream);
                            promoStrings[textOff + 1] = readString(promoStream);
                            textOff += 2;
                        }
                    }
                    // Each color is four bytes, most significant first.
                    promoColors = new int[6];
                    for (int n = 0; n < 6; n++) {
                        byte[] colorBytes = new byte[4];
                        promoStream.read(colorBytes);
                        promoColors[n] = (colorBytes[0] & 0xff) << 24 | (colorBytes[1] & 0xff) << 16
                                | (colorBytes[2] & 0xff) << 8 | colorBytes[3] & 0xff;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
        } finally {
            // Runs even when the stream never opened; the resulting NullPointerException is
            // caught.
            try {
                promoStream.close();
            } catch (Exception ex) {
            }
        }
        try {
            // A missing icon file leaves softkeyIcons null; both promo painters draw from it.
            softkeyIcons = Image.createImage("/mg/softkeyicons.png");
        } catch (Exception ex) {
            softkeyIcons = null;
        }
        // A promo text adds a main-menu entry right after the one with text 134, or at the end
        // when none has it. In the table as declared that entry is index 4, so the new one lands
        // at 5 with text 32000, promoStrings[0]. Value 1797 is action 5 with parameter 7, starting
        // a LoaderThread; value 14 opens the link.
        if (promoStrings[0] != null) {
            int pos = findEntry(0, 134);
            if (pos == -1) {
                pos = menus[0].length / 4 - 1;
            }
            if (linkMode == 2) {
                insertEntry(0, pos + 1, 32000, 1797, 102, -1);
            } else {
                insertEntry(0, pos + 1, 32000, 14, 102, -1);
            }
        }
        // Mode 2 points menu 13's first item, entry 0 (a type 151 text), at slot 3 for its text
        // and slot 2 as its link, and sets canvas text box 4 to the lower half of the screen.
        if (linkMode == 2) {
            int first = firstItem(13);
            menus[13][(first << 2) + 0] = 32003;
            menus[13][(first << 2) + 3] = 32002;
            canvas.setTextBoxLayout(4, 0, GameCanvas.screenHeight >> 1, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 52);
            canvas.setObjectVisible(4, true);
            canvas.setTextBoxScroll(4, 0, -2);
        }
        // Each text link becomes a type 104 entry at the top of menu 23 running action 14; its
        // text id points at the label and its extra at the address, e.g. with no game links the
        // first pair gives 32001 and 32002.
        if (textLinkCount != 0) {
            for (int n = 0; n < textLinkCount; n++) {
                insertEntry(23, n, 32001 + gameLinkCount * 3 + n * 2, 14, 104, 32001 + gameLinkCount * 3 + n * 2 + 1);
            }
        }
    }

    /**
     * In mode 2 the selected entry's extra minus 32000 picks the address, so every entry that
     * reaches here needs an extra naming a promo slot. Failures are swallowed and the result is
     * true in every case.
     */
    public static boolean openPlatformLink() {
        try {
            if (linkMode == 2) {
                short textIndex = (short) (menus[currentMenu][(selectedItem << 2) + 3] - 32000);
                linkUrl = promoStrings[textIndex];
                instance.platformRequest(linkUrl);
            } else {
                instance.platformRequest(linkUrl);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Fills the screen with a promo color; menu 23 then draws the splash and the entry list, while
     * other menus draw the splash and the first item's text in text box 4 beneath it. The side
     * icons are drawn last over both layouts.
     */
    static void paintPromo(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (currentMenu == 23) {
            g.setColor(promoColors[2]);
        } else {
            g.setColor(promoColors[0]);
        }
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int top = 0;
        switch (currentMenu) {
            case 23: {
                int centerX = GameCanvas.screenWidth >> 1;
                g.drawImage(splashImage, centerX, 10, Graphics.HCENTER | Graphics.TOP);
                setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                paintMenuItems(g);
                paintPromoSoftKeys(g);
                break;
            }
            default: {
                // Without a splash image nothing but the side icons is drawn.
                if (splashImage == null) {
                    break;
                }
                try {
                    int centerX = GameCanvas.screenWidth >> 1;
                    // The margin above the splash is a third of the horizontal space beside it,
                    // and the text starts one more margin below the image: width 176 and a
                    // 116-wide image give 20, so the text begins at 40 plus the image height.
                    top = (GameCanvas.screenWidth - splashImage.getWidth()) / 3;
                    g.drawImage(splashImage, centerX, top, Graphics.HCENTER | Graphics.TOP);
                    top = top * 2 + splashImage.getHeight();
                } catch (Exception ex) {
                }
                int first = firstItem(currentMenu);
                Font itemFont = GameCanvas.fonts[2];
                g.setFont(itemFont);
                // The soft key height is taken first so the text box stops above the icons.
                int softKeyHeight = paintPromoSoftKeys(g);
                setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setClip(0, top, GameCanvas.screenWidth, GameCanvas.screenHeight - top - softKeyHeight);
                canvas.setTextBoxLayout(4, 0, top, GameCanvas.screenWidth, GameCanvas.screenHeight - top - softKeyHeight, 52);
                canvas.drawBoxText(getItemText((short) currentMenu, (short) first), 4, 2, g, 52, promoColors[1], 0);
                break;
            }
        }
        // Clipping to one icon width and shifting the strip left exposes a single cell: cell 5 at
        // the left edge and cell 4 at the right edge, both centered vertically.
        if (softkeyIcons != null) {
            int iconY = GameCanvas.screenHeight >> 1;
            int iconWidth = softkeyIcons.getWidth() / 6;
            g.setClip(0, 0, iconWidth, GameCanvas.screenHeight);
            g.drawImage(softkeyIcons, -iconWidth * 5, iconY, Graphics.LEFT | Graphics.VCENTER);
            g.setClip(GameCanvas.screenWidth - iconWidth, 0, iconWidth, GameCanvas.screenHeight);
            g.drawImage(softkeyIcons, GameCanvas.screenWidth - iconWidth - iconWidth * 4, iconY, Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Resource "c" holds an int count followed by that many ints. On a read failure the array is
     * returned as far as it was filled, or null if the count was never read.
     */
    public int[] loadColors() {
        int[] colors = null;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(openResource("c"));
            this.colorCount = dis.readInt();
            colors = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
                colors[i] = dis.readInt();
            }
            return colors;
        } catch (Exception ex) {
        } finally {
            try {
                // Also runs when openResource threw, in which case the NullPointerException from
                // the null dis is caught.
                dis.close();
            } catch (Exception ex) {
            }
        }
        return colors;
    }

    /**
     * Every slot starts as the default font, so a missing or short "f" file still yields three
     * usable fonts. A count above three throws on the fourth write, and the catch keeps the three
     * already set.
     */
    public static Font[] loadFonts() {
        Font[] fonts = new Font[3];
        for (int i = 0; i < 3; i++) {
            fonts[i] = Font.getDefaultFont();
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(openResource("f"));
            short fontCount = dis.readShort();
            for (int i = 0; i < fontCount; i++) {
                // e.g. 0x44 sets bits 2 and 6: proportional face, bold style, and medium size
                // because neither size bit is set (Font.SIZE_MEDIUM is 0).
                short data = dis.readShort();
                int face = 0;
                int size = 0;
                int style = 0;
                // Bits 0 and 2 pick the face, bits 4 and 5 the size, and bits 6 to 8 add bold,
                // italic and underline.
                if ((data >> 0 & 1) == 1) {
                    face = Font.FACE_MONOSPACE;
                } else if ((data >> 2 & 1) == 1) {
                    face = Font.FACE_PROPORTIONAL;
                }
                if ((data >> 4 & 1) == 1) {
                    size = Font.SIZE_SMALL;
                } else if ((data >> 5 & 1) == 1) {
                    size = Font.SIZE_LARGE;
                }
                if ((data >> 6 & 1) == 1) {
                    style = Font.STYLE_BOLD;
                }
                if ((data >> 7 & 1) == 1) {
                    style |= Font.STYLE_ITALIC;
                }
                if ((data >> 8 & 1) == 1) {
                    style |= Font.STYLE_UNDERLINED;
                }
                fonts[i] = Font.getFont(face, style, size);
            }
            return fonts;
        } catch (Exception ex) {
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
        return fonts;
    }

    public static final boolean recordStoreExists(int rsID) {
        RecordStore rs;
        try {
            // Store names are "RECSTR" plus the id, e.g. "RECSTR2" for progress. Opening without
            // create fails for a missing store, which is what yields false.
            rs = RecordStore.openRecordStore(new StringBuffer().append("RECSTR").append(rsID).toString(), false);
        } catch (Exception ex) {
            return false;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return true;
    }

    public static final void deleteRecordStore(int rsID) {
        if (!recordStoreExists(rsID)) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("RECSTR").append(rsID).toString(), false);
            // Removes the single record before deleting the store itself.
            if (rs.getNumRecords() == 1) {
                rs.deleteRecord(1);
            }
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(new StringBuffer().append("RECSTR").append(rsID).toString());
        } catch (Exception ex) {
        }
    }

    public static final byte[] readRecord(int rsID) {
        recordStatus = -1;
        RecordStore rs = null;
        byte[] data;
        try {
            rs = RecordStore.openRecordStore(new StringBuffer().append("RECSTR").append(rsID).toString(), false);
            // Only record 1 is ever used. Any failure, including a missing store, returns null
            // with recordStatus -1.
            data = rs.getRecord(1);
            recordStatus = 0;
        } catch (Exception ex) {
            data = null;
            recordStatus = -1;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return data;
    }

    public static final int writeRecord(int rsID, byte[] data) {
        recordStatus = 0;
        RecordStore rs = null;
        boolean created = false;
        try {
            rs = RecordStore.openRecordStore(new StringBuffer().append("RECSTR").append(rsID).toString(), true);
            // A fresh store gets a one-byte placeholder so that record 1 exists for setRecord;
            // created remembers that it was added.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, 1);
                created = true;
            }
            // Requires free space of twice the data size, e.g. 64 bytes for the 32-byte progress
            // save; otherwise the status is -2 and nothing is written.
            if (rs.getSizeAvailable() < data.length * 2) {
                recordStatus = -2;
            } else {
                rs.setRecord(1, data, 0, data.length);
                created = false;
            }
        } catch (RecordStoreNotFoundException ex) {
            recordStatus = -2;
        } catch (Exception ex) {
            recordStatus = -1;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
                // If only the placeholder was written, the store is deleted again so no one-byte
                // record is left for readRecord to return.
                if (created) {
                    deleteRecordStore(rsID);
                }
            } catch (Exception ex) {
            }
        }
        return recordStatus;
    }

    /**
     * /ldf holds an ignored first byte, the mode, a length-prefixed default language name, and in
     * mode 3 a count of locale and file-name pairs. Returns 0 on success and -1 for a missing
     * file, a read error or a failed close.
     */
    public static int loadLanguageDefinitions() {
        InputStream ldf;
        try {
            ldf = instance.getClass().getResourceAsStream("/ldf");
        } catch (Exception ex) {
            return -1;
        }
        if (ldf == null) {
            return -1;
        }
        try {
            ldf.read();
            languageMode = (byte) ldf.read();
            // Lengths are single bytes read as signed, so a length above 127 turns negative, the
            // allocation throws and the method returns -1.
            byte[] defaultBytes = new byte[(byte) ldf.read()];
            ldf.read(defaultBytes);
            defaultLanguage = new String(defaultBytes);
            if (languageMode == 3) {
                byte redirectCount = (byte) ldf.read();
                languageRedirects = new String[redirectCount][2];
                for (int i = 0; i < redirectCount; i++) {
                    byte[] localeBytes = new byte[(byte) ldf.read()];
                    ldf.read(localeBytes);
                    languageRedirects[i][0] = new String(localeBytes);
                    byte[] fileBytes = new byte[(byte) ldf.read()];
                    ldf.read(fileBytes);
                    languageRedirects[i][1] = new String(fileBytes);
                }
            }
        } catch (Exception ex) {
            try {
                ldf.close();
            } catch (Exception closeEx) {
                return -1;
            }
            return -1;
        }
        try {
            ldf.close();
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Picks a file name by mode, opens /name.lng with a fallback to the default file, and decodes
     * every text into texts. Returns -1 in mode 0 or when no file opens; errors after opening are
     * caught and the status stays 0.
     */
    public static int loadLanguage(String locale) {
        int status = 0;
        InputStream lng = null;
        try {
            String language = null;
            switch (languageMode) {
                case 0:
                    status = -1;
                    break;
                case 1:
                    language = defaultLanguage;
                    break;
                case 2:
                    language = locale;
                    break;
                case 3: {
                    boolean notFound = true;
                    // Mode 3 takes the first exact locale match; with no match the default name is
                    // used below.
                    for (int i = 0; i < languageRedirects.length && notFound; i++) {
                        if (languageRedirects[i][0].compareTo(locale) == 0) {
                            language = languageRedirects[i][1];
                            notFound = false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (status == -1) {
                return status;
            }
            if (language == null) {
                language = defaultLanguage;
            }
            lng = instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(language).append(".lng").toString());
            if (lng == null && language.compareTo(defaultLanguage) != 0) {
                lng = instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(defaultLanguage).append(".lng").toString());
            }
            if (lng == null) {
                return -1;
            }
            DataInputStream in = new DataInputStream(lng);
            byte[] sizeBytes = new byte[2];
            in.readFully(sizeBytes);
            // The header is a little-endian size that counts its own two bytes: bytes 0x10 0x00
            // give 16, so 14 body bytes follow.
            int size = ((sizeBytes[1] & 0xff) << 8 | sizeBytes[0] & 0xff) - 2;
            if (size < 0) {
                return -1;
            }
            byte[] data = new byte[size];
            in.readFully(data);
            languageData = data;
            // Body byte 0 selects the encoding, and bytes 1 and 2 hold the text count, low byte
            // first.
            int count = (data[2] & 0xff) << 8 | data[1] & 0xff;
            texts = new String[count];
            for (int i = 0; i < count; i++) {
                texts[i] = decodeText(i);
            }
            // Decoding needs languageData; dropping it afterwards keeps only the decoded strings
            // in memory.
            languageData = null;
        } catch (Exception ex) {
        } finally {
            try {
                lng.close();
            } catch (Exception ex) {
            }
        }
        return status;
    }

    public static String decodeText(int i) {
        String text = "";
        if (languageMode == 0) {
            return "";
        }
        // Offsets are little-endian shorts from body byte 3, and text i ends where text i+1
        // starts: text 0 spans the offsets in bytes 3-4 and 5-6. Offsets count from the start of
        // the body.
        i++;
        int dataOffset = i * 2;
        if (dataOffset >= 0 && dataOffset < languageData.length) {
            int end = (languageData[dataOffset + 4] & 0xff) << 8 | languageData[dataOffset + 3] & 0xff;
            int start = (languageData[dataOffset + 2] & 0xff) << 8 | languageData[dataOffset + 1] & 0xff;
            byte[] stringData = new byte[end - start];
            System.arraycopy(languageData, start, stringData, 0, stringData.length);
            // Encoding 0 maps each byte to one char, 1 reads little-endian 16-bit chars, 2 reads
            // modified UTF-8 by prefixing the big-endian length readUTF expects. Each form turns
            // '\r' into '\n' for wrapText, and a failed UTF read leaves "".
            switch (languageData[0]) {
                case 0:
                    for (int n = 0; n < stringData.length; n++) {
                        text = new StringBuffer().append(text).append((char) (stringData[n] & 0xff)).toString();
                    }
                    text = text.replace('\r', '\n');
                    break;
                case 1: {
                    StringBuffer sb = new StringBuffer(stringData.length / 2);
                    for (int n = 0; n < stringData.length - 1; n += 2) {
                        sb.append((char) ((stringData[n + 1] & 0xff) << 8 | stringData[n] & 0xff));
                    }
                    text = sb.toString().replace('\r', '\n');
                    break;
                }
                case 2: {
                    byte[] data = new byte[stringData.length + 2];
                    data[0] = (byte) (stringData.length >>> 8);
                    data[1] = (byte) stringData.length;
                    System.arraycopy(stringData, 0, data, 2, stringData.length);
                    try {
                        text = new DataInputStream(new ByteArrayInputStream(data)).readUTF().replace('\r', '\n');
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                default:
                    break;
            }
            return text;
        }
        return "";
    }

    /**
     * Missing texts, out-of-range ids and a table that never loaded all give "", so callers can
     * append the result directly.
     */
    public static String getText(int i) {
        String text = "";
        if (texts != null && i >= 0 && i < texts.length && texts[i] != null) {
            text = texts[i];
        }
        return text;
    }

    /**
     * Gets a player for table row id. A row that already has one is left alone; a row whose
     * resource another row already loaded shares that row's player through playerSlots; otherwise
     * the bytes come from /s and a new player is realized, prefetched and given this MIDlet as
     * listener.
     */
    public static void createPlayer(int id) {
        if (id >= 0) {
            int soundId = soundTable[id][0];
            int resourceId = soundTable[id][1];
            int typeIndex = soundTable[id][2];
            boolean create = true;
            // Column 1 is -1 only for rows cleared by stopPlayer or loadSounds, and only those may
            // create a player.
            if (playerSlots[id][1] != -1) {
                create = false;
            }
            if (create) {
                for (int slot = 0; slot < soundCount; slot++) {
                    if (playerSlots[slot][1] == resourceId) {
                        create = false;
                        playerSlots[id][0] = soundId;
                        playerSlots[id][1] = playerSlots[slot][1];
                        playerSlots[id][2] = slot;
                        break;
                    }
                }
            }
            if (create) {
                String mimeType = mimeTypes[typeIndex];
                try {
                    byte[] bs = readSoundData(resourceId);
                    if (bs != null) {
                        players[id] = Manager.createPlayer(new ByteArrayInputStream(bs), mimeType);
                    }
                } catch (Exception ex) {
                }
                // If Manager.createPlayer failed, player is null here and each following call
                // throws into its own catch.
                Player player = (Player) players[id];
                try {
                    player.realize();
                } catch (Exception ex) {
                }
                try {
                    player.prefetch();
                } catch (Exception ex) {
                }
                try {
                    player.addPlayerListener(instance);
                } catch (Exception ex) {
                }
                players[id] = player;
                playerSlots[id][0] = soundId;
                playerSlots[id][2] = id;
                playerSlots[id][1] = resourceId;
            }
            // A missing player clears every row bound to that resource and recurses;
            // createRetries, raised on each failure, stops the recursion once it exceeds 2.
            if (players[playerSlots[id][2]] == null) {
                for (int slot = 0; slot < soundCount; slot++) {
                    if (playerSlots[slot][1] == playerSlots[id][1]) {
                        playerSlots[slot][2] = -1;
                        playerSlots[slot][1] = -1;
                        playerSlots[slot][0] = -1;
                    }
                }
                createRetries++;
                if (createRetries <= 2) {
                    createPlayer(id);
                }
            }
        }
    }

    public static void playSound(int id) {
        Player player = null;
        int pIndex = findSoundIndex(id);
        // The highest priority among rows currently playing (state 0) sets the bar; with nothing
        // playing it stays at Integer.MIN_VALUE and any sound passes.
        int mostImportant = Integer.MIN_VALUE;
        if (pIndex >= 0) {
            for (int n = 0; n < soundCount; n++) {
                if (playerStates[n] == 0) {
                    int pri = soundTable[n][3];
                    if (mostImportant < pri) {
                        mostImportant = pri;
                    }
                }
            }
            boolean okToPlay = false;
            if (pIndex >= 0) {
                int pri = soundTable[pIndex][3];
                // e.g. while sound 1 (priority 9) plays, sound 8 (priority 1) is refused, and
                // sound 34 (priority 9) passes only while equalPriorityWins is true.
                if (equalPriorityWins) {
                    okToPlay = pri >= mostImportant;
                } else {
                    okToPlay = pri > mostImportant;
                }
            }
            if (okToPlay) {
                // Lower-priority sounds stop before the start so the device is free for this
                // player.
                stopLowerPriority(id);
                int slot = playerSlots[pIndex][2];
                boolean playStart = false;
                // At most three tries to get a player into the realized or prefetched
                // state, with every sound stopped between tries to free the device. playAttempts
                // is reset afterwards so the next call gets three tries again.
                while (!playStart && playAttempts < 3) {
                    if (slot < 0) {
                        createPlayer(pIndex);
                        slot = playerSlots[pIndex][2];
                    }
                    if (slot >= 0 && players[slot] != null) {
                        player = (Player) players[slot];
                        if (releaseOnStop) {
                            playStart = player.getState() == Player.REALIZED || player.getState() == Player.PREFETCHED;
                        } else {
                            playStart = player.getState() == Player.PREFETCHED;
                        }
                        if (!playStart) {
                            stopAllSounds();
                        }
                    }
                    playAttempts++;
                }
                playAttempts = 0;
                if (playStart) {
                    try {
                        int orgState = player.getState();
                        // A player left REALIZED by deallocate is prefetched again; a failure here
                        // abandons the start.
                        if (orgState != Player.PREFETCHED && orgState != Player.CLOSED) {
                            player.prefetch();
                        }
                    } catch (Exception ex) {
                        return;
                    }
                    try {
                        // Each start plays once; repetition comes from handleSoundEnd starting the
                        // sound again.
                        player.setLoopCount(1);
                        player.start();
                        playerStates[pIndex] = 0;
                    } catch (Exception ex) {
                    }
                    try {
                        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                        if ((soundTable[pIndex][4] >> 5 & 1) == 1) {
                            // With a volume of 100 both forms pass 255 * 100 / 125 = 204.
                            vc.setLevel(255 * musicVolume / 125);
                            return;
                        }
                        vc.setLevel(255 * soundVolume / 125);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Stops the player at the row's slot, marks the row 1 and, when releaseOnStop is set,
     * deallocates it. Rows without flag bit 1 also close the player and clear their slot, so
     * createPlayer builds a fresh one next time.
     */
    public static void stopPlayer(int id) {
        if (id >= 0) {
            int pIndex = findSoundIndex(id);
            int slot = playerSlots[pIndex][2];
            if (slot >= 0) {
                Player player = (Player) players[slot];
                try {
                    if (player.getState() != Player.CLOSED) {
                        player.stop();
                    }
                } catch (Exception ex) {
                }
                playerStates[pIndex] = 1;
                if (releaseOnStop) {
                    try {
                        if (player.getState() != Player.CLOSED) {
                            player.deallocate();
                        }
                    } catch (Exception ex) {
                    }
                }
                if ((soundTable[pIndex][4] >> 1 & 1) != 1) {
                    try {
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                            player.close();
                        }
                    } catch (Exception ex) {
                    }
                    players[pIndex] = null;
                    playerSlots[pIndex][0] = -1;
                    playerSlots[pIndex][1] = -1;
                    playerSlots[pIndex][2] = -1;
                    playerStates[pIndex] = -1;
                }
            }
        }
    }

    /**
     * Maps the player to its slot, then to the playing row bound to that slot. STOPPED just stops
     * the row; END_OF_MEDIA stops it, marks it 2 and passes the row index, not the sound id, to
     * handleSoundEnd.
     */
    public void playerUpdate(Player player, String event, Object value) {
        if (!soundsPaused) {
            int slot = -1;
            for (int n = 0; n < soundCount; n++) {
                if (player == players[n]) {
                    slot = n;
                    break;
                }
            }
            int id = -1;
            int pIndex = -1;
            for (int n = 0; n < soundCount; n++) {
                if (slot == playerSlots[n][2] && playerStates[n] == 0) {
                    id = playerSlots[n][0];
                    pIndex = findSoundIndex(id);
                    break;
                }
            }
            if (pIndex >= 0) {
                if (event == STOPPED) {
                    stopSound(id);
                    return;
                }
                if (event == END_OF_MEDIA) {
                    stopSound(id);
                    playerStates[pIndex] = 2;
                    handleSoundEnd(pIndex);
                }
            }
        }
    }

    /**
     * Builds soundTable from the resources present, sizes the per-row arrays on the first call
     * only, resets every row and creates players for rows with flag bit 0. The sound file is
     * closed afterwards; readSoundData reopens it on demand.
     */
    public static void loadSounds() {
        loadSoundTable();
        soundCount = soundTable.length;
        if (players == null) {
            players = new Object[soundCount];
            playerSlots = new int[soundCount][4];
            playerStates = new byte[soundCount];
            pausedSounds = new int[soundCount];
            soundTimes = new long[soundCount];
        }
        for (int i = 0; i < soundCount; i++) {
            playerSlots[i][0] = -1;
            playerSlots[i][1] = -1;
            playerSlots[i][2] = -1;
            playerStates[i] = -1;
            pausedSounds[i] = -1;
            soundTimes[i] = -1L;
            players[i] = null;
        }
        // Runs after every player reference is dropped and before new players are created.
        System.gc();
        boolean anyLoop = false;
        for (int i = 0; i < soundCount; i++) {
            int flags = soundTable[i][4];
            boolean isLoop = (flags >> 2 & 1) == 1;
            if ((flags >> 0 & 1) == 1 && players[i] == null) {
                createPlayer(i);
            }
            if (isLoop) {
                anyLoop = true;
            }
        }
        closeSoundStream();
        if (anyLoop && loopThread == null) {
            loopThread = new QueueWorker();
            loopThread.start();
        }
        soundsLoaded = true;
    }

    /**
     * Filters by settings, may swap in a random member of the sound's group, then hands looping
     * sounds to QueueWorker and the rest to queueSound. The row is marked 4 unless it is already
     * playing.
     */
    public static void startSound(int id) {
        if (id >= 0) {
            int pIndex = findSoundIndex(id);
            if (pIndex >= 0) {
                int flags = soundTable[pIndex][4];
                // Setting 0 (derived: 1, 2 and 3 all off) silences everything. Exclusive sounds
                // (bit 3) need setting 1 or 3 and others need 2 or 3; id 0 and row 0 skip those
                // two tests. e.g. with only setting 1 on, exclusive sound 2 plays while sound 8
                // returns here.
                if ((flags >> 3 & 1) == 1 && !getSetting(1) && !getSetting(3) && id > 0
                        || (flags >> 3 & 1) != 1 && !getSetting(2) && pIndex != 0 && !getSetting(3) && id > 0 || getSetting(0)) {
                    return;
                }
                boolean isLoop = (flags >> 2 & 1) == 1;
                int playId = id;
                // Column 5 names a group; when it has more than one member, one of them, possibly
                // the requested sound, is drawn at random.
                if (soundTable[pIndex][5] >= 0) {
                    Vector candidates = new Vector(1, 1);
                    int group = soundTable[pIndex][5];
                    for (int i = 0; i < soundCount; i++) {
                        if (soundTable[pIndex][5] >= 0 && soundTable[i][5] == group) {
                            candidates.addElement(new Integer(soundTable[i][0]));
                        }
                    }
                    int count = candidates.size();
                    if (count > 1) {
                        playId = ((Integer) candidates.elementAt(randomInt(count))).intValue();
                    }
                }
                if (isLoop) {
                    if (!QueueWorker.alive) {
                        loopThread = new QueueWorker();
                        loopThread.start();
                    }
                    QueueWorker.enqueue(playId);
                } else {
                    queueSound(playId);
                }
                if (playerStates[pIndex] != 0) {
                    playerStates[pIndex] = 4;
                }
            }
        }
    }

    /**
     * Candidates are rows at or below (or strictly below) the new sound's priority that are
     * playing or requested, plus any row that reached its end. Rows with flag bit 4 are stopped
     * only when their exclusivity matches the new sound's.
     */
    public static void stopLowerPriority(int id) {
        int pIndex = findSoundIndex(id);
        if (pIndex >= 0) {
            int priority = soundTable[pIndex][3];
            boolean exclusive = (soundTable[pIndex][4] >> 3 & 1) == 1;
            for (int n = 0; n < soundCount; n++) {
                boolean stop;
                if (equalPriorityWins) {
                    stop = soundTable[n][3] <= priority;
                } else {
                    stop = soundTable[n][3] < priority;
                }
                if (playerStates[n] != 0 && playerStates[n] != 4) {
                    stop = false;
                }
                if (playerStates[n] == 2) {
                    stop = true;
                }
                if (stop) {
                    int otherId = playerSlots[n][0];
                    int otherFlags = soundTable[n][4];
                    boolean otherExclusive = (otherFlags >> 3 & 1) == 1;
                    boolean matchKind = (otherFlags >> 4 & 1) == 1;
                    boolean doStop = false;
                    if (matchKind) {
                        if (otherExclusive && exclusive || !otherExclusive && !exclusive) {
                            doStop = true;
                        }
                    } else {
                        doStop = true;
                    }
                    if (doStop) {
                        stopSoundFor(otherId, id);
                    }
                }
            }
        }
    }

    public static void stopSoundFor(int id, int exceptId) {
        int index = findSoundIndex(id);
        // The test is index > 0, so the sound in row 0 is never stopped here.
        if (index > 0) {
            if (queueSounds) {
                stopAllSounds();
            } else {
                playerStates[index] = 1;
                stopSound(id);
            }
        }
    }

    /**
     * Looping rows (flag bit 2) stop through QueueWorker and the rest directly; negative ids, as
     * held by empty slots, are ignored.
     */
    public static void stopSound(int id) {
        if (id >= 0) {
            int pIndex = findSoundIndex(id);
            if (pIndex >= 0) {
                if ((soundTable[pIndex][4] >> 2 & 1) != 1) {
                    stopPlayer(id);
                } else {
                    QueueWorker.stopPlayer(id);
                }
            }
        }
    }

    /**
     * Takes a row index. A positive follow-up in column 6 starts that sound instead: when the row
     * for sound 0 ends, sound 2 starts, and sounds 31 and 32 both lead to 35. Otherwise an
     * exclusive row that ended naturally starts again or passes to another member of its group,
     * e.g. sound 2 (flags 11, exclusive, no group) restarts itself.
     */
    public static boolean handleSoundEnd(int id) {
        boolean started = false;
        int soundId = playerSlots[id][0];
        if (id >= 0) {
            boolean exclusive = (soundTable[id][4] >> 3 & 1) == 1;
            boolean endedNaturally = playerStates[id] == 2;
            if (soundTable[id][6] > 0) {
                playerStates[id] = 2;
                startSound(soundTable[id][6]);
                return true;
            }
            if (exclusive && endedNaturally) {
                int nextId = soundId;
                if (soundTable[id][5] >= 0) {
                    int group = soundTable[id][5];
                    Vector candidates = new Vector(1, 1);
                    for (int i = 0; i < soundCount; i++) {
                        if (soundTable[id][5] >= 0 && soundTable[i][5] == group && soundId != soundTable[i][0]) {
                            candidates.addElement(new Integer(soundTable[i][0]));
                        }
                    }
                    int count = candidates.size();
                    if (count > 1) {
                        // The loop picks another group member at random until it differs from the
                        // one just played; it needs at least two candidates, which the count > 1
                        // test ensures.
                        while (nextId == soundId) {
                            nextId = ((Integer) candidates.elementAt(randomInt(count))).intValue();
                        }
                    }
                }
                if (nextId < 0) {
                    nextId = soundTable[id][0];
                }
                playerStates[id] = 2;
                startSound(nextId);
                started = true;
            }
        }
        return started;
    }

    /**
     * Goes through slot ids, so rows without a player pass -1, which stopSound skips.
     */
    public static void stopAllSounds() {
        for (int i = 0; i < soundCount; i++) {
            stopSound(playerSlots[i][0]);
        }
    }

    /**
     * Keeps at most one pending sound, replaced unless the newcomer's priority is lower; with
     * equalPriorityWins a tie replaces it, e.g. pending priority 2 and new priority 2. Without
     * queuing the sound plays at once.
     */
    public static void queueSound(int id) {
        if (!soundsPaused) {
            if (queueSounds) {
                boolean replace = true;
                if (pendingSound >= 0) {
                    int pendingIndex = findSoundIndex(pendingSound);
                    int pIndex = findSoundIndex(id);
                    int pendingPriority = soundTable[pendingIndex][3];
                    int newPriority = soundTable[pIndex][3];
                    boolean lower;
                    if (equalPriorityWins) {
                        lower = newPriority < pendingPriority;
                    } else {
                        lower = newPriority <= pendingPriority;
                    }
                    if (lower) {
                        replace = false;
                    }
                }
                if (replace) {
                    pendingSound = id;
                }
            } else {
                playSound(id);
                // Closing here means the next readSoundData opens the file from its start.
                closeSoundStream();
            }
        }
    }

    /**
     * Plays and clears the single queued sound, then closes the sound file.
     */
    public static void playPendingSound() {
        if (pendingSound >= 0) {
            playSound(pendingSound);
            pendingSound = -1;
            closeSoundStream();
        }
    }

    /**
     * Marks the paused state first so playerUpdate ignores the STOPPED events these stops raise.
     * State 3 is written after stopSound because stopPlayer sets 1.
     */
    public static void pauseSounds() {
        soundsPaused = true;
        for (int i = 0; i < soundCount; i++) {
            if (playerStates[i] == 0 || playerStates[i] == 4) {
                int soundId = playerSlots[i][0];
                pausedSounds[i] = soundId;
                stopSound(soundId);
                playerStates[i] = 3;
            }
        }
    }

    /**
     * Restarts through startSound, so the current settings decide again whether each sound may
     * play.
     */
    public static void resumeSounds() {
        soundsPaused = false;
        for (int i = 0; i < soundCount; i++) {
            if (playerStates[i] == 3) {
                startSound(pausedSounds[i]);
            }
        }
    }

    /**
     * Looks the id up among the slots, then in column 0 of soundTable; both give the same row
     * because createPlayer stores each row's own id in its slot. Returns -1 when unknown.
     */
    public static int findSoundIndex(int id) {
        int idPos = -1;
        for (int i = 0; i < soundCount; i++) {
            if (playerSlots[i][0] == id) {
                idPos = i;
                break;
            }
        }
        if (idPos == -1) {
            for (int i = 0; i < soundCount; i++) {
                if (soundTable[i][0] == id) {
                    return i;
                }
            }
            return idPos;
        }
        return idPos;
    }

    /**
     * Keeps only the rows of the built-in list whose resource id appears in /s, in list order, so
     * later rows shift down when a resource is missing.
     */
    private static void loadSoundTable() {
        int found = 0;
        // Each row holds sound id, resource id, mime type index, priority, flags, group, follow-up
        // sound and size. Flag bit 0 creates the player at load, bit 1 keeps it after stop, bit 2
        // loops it through QueueWorker, bit 3 marks it exclusive, bit 4 stops only sounds of
        // the same exclusivity and bit 5 uses music volume.
        int[][] allSounds = {{0, 0, 0, 2, 3, -1, 2, 9815}, {1, 0, 0, 9, 3, -1, -1, 9815}, {2, 1, 0, 1, 11, -1, -1, 55634},
                {3, 2, 0, 1, 11, -1, -1, 55906}, {4, 3, 0, 1, 11, -1, -1, 42297}, {5, 4, 0, 1, 11, -1, -1, 27622},
                {6, 5, 0, 1, 11, -1, -1, 55028}, {7, 6, 0, 9, 3, -1, -1, 3966}, {8, 10, 0, 1, 3, -1, -1, 734},
                {9, 11, 0, 1, 3, -1, -1, 734}, {10, 12, 0, 1, 3, -1, -1, 749}, {11, 13, 0, 1, 3, -1, -1, 739},
                {12, 14, 0, 1, 3, -1, -1, 744}, {13, 15, 0, 1, 3, -1, -1, 734}, {14, 16, 0, 1, 3, -1, -1, 919},
                {15, 17, 0, 1, 3, -1, -1, 919}, {16, 18, 0, 1, 3, -1, -1, 919}, {17, 19, 0, 1, 3, -1, -1, 919},
                {18, 20, 0, 1, 3, -1, -1, 919}, {19, 21, 0, 1, 3, -1, -1, 919}, {20, 22, 0, 2, 3, -1, -1, 2060},
                {21, 23, 0, 2, 3, -1, -1, 1882}, {22, 30, 0, 1, 3, -1, -1, 837}, {23, 31, 0, 1, 3, -1, -1, 798},
                {24, 32, 0, 1, 3, -1, -1, 798}, {25, 33, 0, 3, 3, -1, -1, 661}, {26, 34, 0, 1, 3, -1, -1, 830},
                {27, 35, 0, 1, 3, -1, -1, 530}, {28, 36, 0, 4, 3, -1, -1, 3996}, {29, 37, 0, 2, 3, -1, -1, 1545},
                {30, 38, 0, 1, 3, -1, -1, 1205}, {31, 39, 0, 2, 3, -1, 35, 720}, {32, 40, 0, 3, 3, -1, 35, 758},
                {33, 41, 0, 4, 3, -1, -1, 722}, {34, 42, 0, 9, 3, -1, -1, 743}, {35, 43, 0, 4, 3, -1, -1, 2300}};
        boolean[] present = new boolean[allSounds.length];
        try {
            soundStream = new DataInputStream(instance.getClass().getResourceAsStream("/s"));
            short id;
            // Entries are read as a short id then an unsigned 16-bit size, until an id of 32767 or
            // above ends the list; each body is skipped so only the ids count here.
            while ((id = soundStream.readShort()) < 32767) {
                soundStream.skip(soundStream.readUnsignedShort());
                for (int idx = 0; idx < allSounds.length; idx++) {
                    // Rows that share a resource, such as sounds 0 and 1 on resource 0, are all
                    // marked by one file entry.
                    if (allSounds[idx][1] == id) {
                        present[idx] = true;
                        found++;
                    }
                }
            }
        } catch (Exception ex) {
        }
        closeSoundStream();
        // found counts matches, so it equals the number of marked rows as long as the file lists
        // each resource once.
        soundTable = new int[found][8];
        int row = 0;
        for (int idx = 0; idx < allSounds.length; idx++) {
            if (present[idx]) {
                System.arraycopy(allSounds[idx], 0, soundTable[row], 0, allSounds[idx].length);
                row++;
            }
        }
    }

    /**
     * Entries in /s must be in ascending id order. A request for an id not above the last one read
     * reopens the file, while a higher id continues forward: after 5, asking for 7 skips ahead and
     * asking for 3 reopens. An absent id returns null, whether a larger id is met or the file
     * ends.
     */
    public static byte[] readSoundData(int id) {
        byte[] bs = null;
        try {
            if (soundStream == null || lastSoundId >= id) {
                soundStream = new DataInputStream(instance.getClass().getResourceAsStream("/s"));
                lastSoundId = -1;
            }
            short fileId = -1;
            int fileSize = 0;
            while (fileId < id) {
                fileId = soundStream.readShort();
                fileSize = soundStream.readUnsignedShort();
                lastSoundId = fileId;
                if (fileId < id) {
                    soundStream.skip(fileSize);
                }
            }
            // If a larger id stopped the scan, lastSoundId holds it, so a later request for that
            // id reopens the file.
            if (fileId == id) {
                bs = new byte[fileSize];
                soundStream.readFully(bs);
            }
            return bs;
        } catch (Exception ex) {
            bs = null;
        }
        return bs;
    }

    private static void closeSoundStream() {
        try {
            soundStream.close();
        } catch (Exception ex) {
        }
        soundStream = null;
    }

    /**
     * Sets the area rectangle below the title bar and above the soft key sprite, then adjusts it
     * and the menu tables for particular menus. buildMenu calls it before deriving the view
     * rectangle.
     */
    public static void setupMenuLayout(short menu) {
        // Title font height plus sprite 2's frame height minus its y offset; the bottom leaves
        // room for sprite 9's frame height.
        areaTop = fontHeight(1) + spriteInfo[25] - spriteInfo[27];
        areaLeft = 10;
        areaRight = GameCanvas.screenWidth - 10;
        areaBottom = GameCanvas.screenHeight - spriteInfo[95];
        switch (menu) {
            case 1: {
                playMode = 2;
                // Entries with a level in extra become type 100, drawn but inert because
                // activateItem has no case for it, until that level's bit in saveData[1] is set
                // (level 2 needs 4). The value 41 entry is hidden as type -1 without a saved
                // stage. Text 132 gets 40 directly, or 515: action 3 with parameter 2, opening
                // menu 2, whose left key runs 40.
                int entry = menus[menu].length / 4;
                while (--entry >= 0) {
                    short level = menus[1][(entry << 2) + 3];
                    if (level != -1) {
                        menus[1][(entry << 2) + 2] = (saveData[1] & 1 << level) == 0 ? (short) 100 : (short) 102;
                        continue;
                    }
                    if (menus[1][(entry << 2) + 1] == 41) {
                        menus[1][(entry << 2) + 2] = saveData[0] == -1 ? (short) -1 : (short) 102;
                        continue;
                    }
                    if (menus[1][(entry << 2) + 0] == 132) {
                        menus[1][(entry << 2) + 1] = saveData[0] == -1 ? (short) 40 : (short) 515;
                    }
                }
                break;
            }
            // The title of menu 14 follows the game mode, with text 79 for mode 0 and unknown
            // modes.
            case 14:
                if (GameCanvas.gameMode == 0) {
                    menus[14][0] = 79;
                    break;
                }
                switch (GameCanvas.gameMode) {
                    case 2:
                        menus[14][0] = 25;
                        break;
                    case 3:
                        menus[14][0] = 44;
                        break;
                    case 4:
                        menus[14][0] = 56;
                        break;
                    case 5:
                        menus[14][0] = 71;
                        break;
                    default:
                        menus[14][0] = 79;
                        break;
                }
                break;
            case 15:
                moveCurtain(0, -1, false);
                break;
            case 16:
                // Places the area in the lower quarter of the screen above the panel border, whose
                // size is sprite 16's frame height.
                areaBottom = GameCanvas.screenHeight - 5 - spriteInfo[165];
                areaTop = areaBottom - GameCanvas.screenHeight / 4;
                areaLeft = spriteInfo[164];
                break;
            case 17:
            case 24:
                areaBottom = GameCanvas.screenHeight - 5 - spriteInfo[165];
                areaTop = 47 + spriteInfo[575] / 2;
                break;
            case 18:
                switch (GameCanvas.gameMode) {
                    case 2:
                        menus[menu][0] = 25;
                        break;
                    case 3:
                        menus[menu][0] = 44;
                        break;
                    case 4:
                        menus[menu][0] = 56;
                        break;
                    case 5:
                        menus[menu][0] = 71;
                        break;
                    default:
                        break;
                }
                areaBottom = GameCanvas.screenHeight - 10;
                break;
            case 19:
                areaTop = GameCanvas.screenHeight / 2;
                areaBottom = GameCanvas.screenHeight - 5 - spriteInfo[165];
                break;
            case 20: {
                // Takes the text of the current stage row and shrinks the area by the row's sprite
                // height on the side where paintMenuScreen draws the sprite.
                int offset = stageIndex * 6;
                short imageHeight = spriteInfo[stageScript[offset + 2] * 10 + 5];
                int flags = stageScript[offset + 3];
                menus[20][4] = (short) stageScript[offset + 1];
                areaTop = spriteInfo[165] + 5;
                areaBottom = GameCanvas.screenHeight;
                if ((flags & 0x20) != 0) {
                    areaBottom -= imageHeight;
                } else if ((flags & 0x10) != 0) {
                    areaTop += imageHeight;
                }
                moveCurtain(0, -1, true);
                startSound(2);
                break;
            }
            case 23: {
                try {
                    splashImage = Image.createImage("/mg/mgsplash.png");
                } catch (Exception ex) {
                    splashImage = null;
                }
                viewX = 10;
                viewY = 20 + splashImage.getHeight();
                viewWidth = GameCanvas.screenWidth - 20;
                viewHeight = GameCanvas.screenHeight - 20 - viewY - paintPromoSoftKeys(null);
                areaTop = viewY;
                areaLeft = viewX;
                areaRight = viewWidth;
                areaBottom = GameCanvas.screenHeight - paintPromoSoftKeys(null);
                // A list shorter than the area is centered vertically on the screen, e.g. four
                // 20-pixel items on a 208-high screen start at 64.
                int listHeight = paintItem(null, 102, null, 4, 0, false, 0, 0) * countItems(currentMenu);
                if (listHeight < areaBottom - areaTop) {
                    areaTop = (GameCanvas.screenHeight >> 1) - (listHeight >> 1);
                }
                canvas.setTextBoxBounds(2, areaLeft, 2, areaRight - areaLeft, areaTop);
                canvas.setTextBoxBounds(0, viewX, viewY, viewWidth, viewHeight);
                canvas.setTextBoxBounds(1, viewX, viewY, viewWidth, viewHeight);
                break;
            }
            default:
                break;
        }
    }

    public static void paintMenuScreen(Graphics g, int menu) {
        setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (menu) {
            case 13:
            case 23:
                paintPromo(g);
                break;
            case 16:
            case 18:
            case 19:
            case 24: {
                GameCanvas.dirtyFlags = Integer.MAX_VALUE;
                paintCachedBackground(g, canvas.sceneId);
                paintMenuItems(g);
                paintSoftKeys(g, true, false);
                break;
            }
            case 17: {
                // Menu 17 caches the scene with bit 0x10 of dirtyFlags cleared, draws the frame
                // and items, then paints the scene again with only bit 0x10 set so that part lands
                // over the menu, and finally restores the caller's flags.
                int savedFlags = GameCanvas.dirtyFlags;
                GameCanvas.dirtyFlags = Integer.MAX_VALUE;
                GameCanvas.dirtyFlags &= ~0x10;
                paintCachedBackground(g, canvas.sceneId);
                setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                paintFrame(g, viewX, viewY, viewWidth, viewHeight, 53, 16767341, true);
                paintMenuItems(g);
                setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.dirtyFlags = 0x10;
                canvas.paintScene(g, canvas.sceneId);
                paintSoftKeys(g, true, false);
                GameCanvas.dirtyFlags = savedFlags;
                break;
            }
            case 20: {
                int offset = stageIndex * 6;
                int sprite = stageScript[offset + 2];
                int flags = stageScript[offset + 3];
                int color = stageScript[offset + 4];
                setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(color);
                g.fillRect(clipX, clipY, clipWidth, clipHeight);
                // Flags choose the sprite's edge, 0x20 the bottom of the screen and 0x10 the top,
                // matching the area shrink in setupMenuLayout.
                if ((flags & 0x20) != 0) {
                    drawSprite(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight, sprite, 0);
                } else if ((flags & 0x10) != 0) {
                    drawSprite(g, GameCanvas.screenWidth / 2, 0, sprite, 0);
                }
                paintMenuItems(g);
                paintSoftKeys(g, true, false);
                paintCurtain(g);
                break;
            }
            default: {
                g.setColor(GameCanvas.colors[0]);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                paintMenuItems(g);
                paintSoftKeys(g, false, true);
                paintCurtain(g);
                break;
            }
        }
    }

    /**
     * The scene is painted into the cache only after it was invalidated, so later frames just copy
     * one image.
     */
    public static void paintCachedBackground(Graphics g, int backgroundId) {
        if (backgroundCache == null) {
            backgroundCache = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
            backgroundCached = false;
        }
        if (!backgroundCached) {
            backgroundCached = true;
            Graphics cacheGraphics = backgroundCache.getGraphics();
            canvas.paintScene(cacheGraphics, backgroundId);
        }
        setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(backgroundCache, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns the height an entry takes and draws only when g is non-null, so measureMenu and
     * paintMenuItems call it with null to measure. For text types index is the block number into
     * itemLines, for type 103 the option number into optionStates; param and extra are the entry's
     * value and extra.
     */
    public static int paintItem(Graphics g, int type, String text, int index, int y, boolean selected, int param, int extra) {
        int height = 0;
        switch (type) {
            case 10:
                if (g != null) {
                    int titleHeight = fontHeight(1);
                    // Type 10 is a title bar: a filled strip with the title text and sprite 2
                    // tiled along its lower edge.
                    int barHeight = titleHeight + 2 - spriteInfo[27];
                    short tileWidth = spriteInfo[24];
                    int x = 0;
                    setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setColor(GameCanvas.colors[1]);
                    g.fillRect(0, 0, GameCanvas.screenWidth, barHeight);
                    canvas.setTextBoxLayout(2, areaLeft, 2, areaRight - areaLeft, titleHeight, 148);
                    canvas.drawBoxText(text, 2, 1, g, 3, GameCanvas.colors[2], GameCanvas.colors[3]);
                    do {
                        drawSprite(g, x, barHeight, 2, 0);
                    } while ((x += tileWidth) < GameCanvas.screenWidth);
                    setClipArea(g, viewX, viewY, viewWidth, viewHeight);
                }
                break;
            case 11:
                if (g != null) {
                    short tileWidth = spriteInfo[24];
                    int x = 0;
                    setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Type 11 draws sprite 3's two corner frames and the same tiled sprite 2 strip
                    // along the top.
                    drawSprite(g, 0, 0, 3, 0);
                    drawSprite(g, GameCanvas.screenWidth - spriteInfo[34], 0, 3, 1);
                    do {
                        drawSprite(g, x, 0, 2, 0);
                    } while ((x += tileWidth) < GameCanvas.screenWidth);
                    setClipArea(g, viewX, viewY, viewWidth, viewHeight);
                }
                break;
            case 12:
                if (g != null) {
                    setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    paintPanel(g, viewX, viewY, viewWidth, viewHeight, true, true);
                    setClipArea(g, viewX, viewY, viewWidth, viewHeight);
                }
                break;
            case 13:
                if (g != null) {
                    setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    switch (extra) {
                        case 38:
                            // Type 13 draws a decoration chosen by extra; extra 38 draws sprite 38
                            // with frame table entry 12 (16396 has bit 0x4000 set).
                            drawSprite(g, -(spriteInfo[384] >> 1), GameCanvas.screenHeight, 38, 16396);
                            break;
                        default:
                            break;
                    }
                    setClipArea(g, viewX, viewY, viewWidth, viewHeight);
                }
                break;
            case 50: {
                String[] lines = itemLines[index];
                if (lines != null) {
                    int count = lines.length;
                    int lineHeight = fontHeight(2);
                    // Lines are drawn only where they overlap the view; three lines of a 14-pixel
                    // font take 47 pixels including the 5-pixel gap.
                    height = lineHeight * count + 5;
                    if (g != null) {
                        for (int n = 0; n < count; n++) {
                            if (y + lineHeight > viewY && y < viewY + viewHeight) {
                                drawText(g, viewX + 1, y, lines[n], 2, 0, 3, GameCanvas.colors[2], GameCanvas.colors[3]);
                            }
                            y += lineHeight;
                        }
                    }
                }
                break;
            }
            case 100:
            case 101:
            case 102:
            case 103: {
                int fontH = fontHeight(1);
                // Button height is sprite 6's frame height when that image exists, else the font
                // height, plus the 5-pixel gap added at the end.
                if (spriteImages[6] != null) {
                    height = spriteInfo[65];
                } else {
                    height = fontH;
                }
                if (g != null) {
                    int style = 3;
                    boolean centered = false;
                    int color = GameCanvas.colors[selected ? 6 : 4];
                    int outline = GameCanvas.colors[selected ? 7 : 5];
                    int textY = y + (height - fontH >> 1);
                    int indent = 1;
                    // Key 65 held on the selected entry switches its outline to a fixed color and,
                    // for options, also shows frame 3.
                    boolean highlighted = selected && GameCanvas.isKeyPressed(65);
                    switch (type) {
                        case 100:
                            if (selected) {
                                color = GameCanvas.colors[6];
                            } else {
                                color = GameCanvas.colors[8];
                            }
                            centered = true;
                            style = 0;
                            break;
                        case 101:
                        case 102:
                            centered = true;
                            style = selected ? 3 : 1;
                            break;
                        case 103:
                            indent = spriteInfo[64] + 4;
                            style = selected ? 3 : 1;
                            break;
                        default:
                            break;
                    }
                    int anchor;
                    if (centered) {
                        anchor = 276;
                    } else {
                        anchor = 273;
                    }
                    // The selected entry gets sprite 6 frame 1 tiled across the full width behind
                    // its text and uses text box 1, while other entries use box 0.
                    if (selected) {
                        setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        short tileWidth = spriteInfo[64];
                        for (int x = 0; x < GameCanvas.screenWidth; x += tileWidth) {
                            drawSprite(g, x, y, 6, 1);
                        }
                        setClipArea(g, viewX, viewY, viewWidth, viewHeight);
                        canvas.setTextBoxLayout(1, viewX + indent, textY, viewWidth - indent, height, anchor);
                        canvas.drawBoxText(text, 1, 1, g, style, color, highlighted ? 16776960 : outline);
                    } else {
                        canvas.setTextBoxLayout(0, viewX + indent, textY, viewWidth - indent, height, anchor);
                        canvas.drawBoxText(text, 0, 1, g, style, color, outline);
                    }
                    switch (type) {
                        case 103:
                            if (selected) {
                                drawSprite(g, viewX, y, 6, 2);
                            }
                            // Option frames: 2 marks the selection, 0 an option whose state is 1,
                            // 3 a held key.
                            if (optionStates[index] == 1) {
                                drawSprite(g, viewX, y, 6, 0);
                            }
                            if (highlighted) {
                                drawSprite(g, viewX, y, 6, 3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                height += 5;
                break;
            }
            case 104: {
                int fontH = fontHeight(1);
                height = fontH;
                if (g != null) {
                    int style = selected ? 3 : 0;
                    int color = promoColors[selected ? 4 : 3];
                    int outline = promoColors[5];
                    int textY = y + (height - fontH >> 1);
                    if (selected) {
                        setClipArea(g, viewX, viewY, viewWidth, viewHeight);
                        canvas.setTextBoxLayout(1, viewX + 1, textY, viewWidth - 1, height, 276);
                        canvas.drawBoxText(text, 1, 1, g, style, color, outline);
                    } else {
                        canvas.setTextBoxLayout(0, viewX + 1, textY, viewWidth - 1, height, 276);
                        canvas.drawBoxText(text, 0, 1, g, style, color, outline);
                    }
                }
                height += 5;
                break;
            }
            case 151:
            case 152:
            case 153:
                if (itemLines != null) {
                    String[] lines = itemLines[index];
                    if (lines != null) {
                        int count = lines.length;
                        int lineHeight = fontHeight(2);
                        height = lineHeight * count + 5;
                        if (g != null) {
                            int color = GameCanvas.colors[10];
                            int align = 0;
                            int x = viewX;
                            // Extra 12 centers the lines and uses color 12; type 152 is centered
                            // as well.
                            if (extra == 12) {
                                color = GameCanvas.colors[12];
                                align = 1;
                                x = viewX + (viewWidth >> 1);
                            }
                            if (type == 152) {
                                align = 1;
                                x = viewX + (viewWidth >> 1);
                            }
                            for (int n = 0; n < count; n++) {
                                if (y + lineHeight > viewY && y < viewY + viewHeight) {
                                    drawText(g, x, y, lines[n], 2, align, 0, color, 0);
                                }
                                y += lineHeight;
                            }
                        }
                    }
                }
                break;
            case 154:
                // Type 154 shows the sprite given by param, centered in the view and as tall as
                // its frame height.
                height = spriteInfo[param * 10 + 5];
                if (g != null) {
                    drawSprite(g, viewX + (viewWidth - spriteInfo[param * 10 + 4]) / 2, y, param, 0);
                }
                break;
            case 155:
                // Type 155 is empty space whose height is the entry's extra.
                height = extra;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * With selectable items the arrows follow the selection; with only text they follow the scroll
     * position.
     */
    public static int paintSoftKeys(Graphics g, boolean withBackground, boolean withArrows) {
        boolean canUp = false;
        boolean canDown = false;
        if (countSelectable(currentMenu) > 0) {
            if (selectedItem > firstSelectable) {
                canUp = true;
            }
            if (selectedItem < lastSelectable) {
                canDown = true;
            }
        } else {
            if (scrollOffset > -(contentHeight - viewHeight)) {
                canDown = true;
            }
            if (scrollOffset < 0) {
                canUp = true;
            }
        }
        int height;
        // The icon branch returns 0, so buildMenu subtracts nothing and keeps the bottom set by
        // setupMenuLayout; the text branch returns the font height.
        if (spriteImages[10] != null) {
            int offsetX = 0;
            int offsetY = 0;
            if (spriteImages[9] != null) {
                // Centers each icon on its background tile, e.g. a 40-wide tile and a 30-wide icon
                // give an offset of 5.
                offsetX = spriteInfo[94] - spriteInfo[104] >> 1;
                offsetY = spriteInfo[95] - spriteInfo[105] >> 1;
            }
            int barHeight = spriteInfo[105] + (offsetY << 1);
            int barY = GameCanvas.screenHeight - barHeight;
            height = 0;
            if (g != null) {
                short keyWidth = spriteImages[9] != null ? spriteInfo[94] : spriteInfo[104];
                if (leftSoftAction != -1 && leftSoftIcon != -1) {
                    if (withBackground) {
                        drawSprite(g, 0, barY, 9, 0);
                    }
                    drawSprite(g, offsetX, barY + offsetY, 10, leftSoftIcon);
                }
                if (rightSoftAction != -1 && rightSoftIcon != -1) {
                    if (withBackground) {
                        drawSprite(g, GameCanvas.screenWidth - keyWidth, barY, 9, 0);
                    }
                    drawSprite(g, GameCanvas.screenWidth - keyWidth + offsetX, barY + offsetY, 10, rightSoftIcon);
                }
                if (withArrows) {
                    short arrowHeight = spriteInfo[135];
                    int viewRight = viewX + viewWidth;
                    // The arrows sit midway between the view's right edge and the screen edge;
                    // frames 2 and 3 show while keys 55 and 56 are held.
                    int arrowX = viewRight + (GameCanvas.screenWidth - viewRight >> 1);
                    int centerY = viewY + (viewHeight >> 1);
                    if (canUp) {
                        drawSprite(g, arrowX, centerY - (arrowHeight >> 1) - 1, 13, GameCanvas.isKeyPressed(55) ? 2 : 0);
                    }
                    if (canDown) {
                        drawSprite(g, arrowX, centerY + (arrowHeight >> 1) + 1, 13, GameCanvas.isKeyPressed(56) ? 3 : 1);
                    }
                }
            }
        } else {
            height = fontHeight(1);
            int barY = GameCanvas.screenHeight - height;
            if (g != null) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(GameCanvas.colors[0]);
                g.fillRect(0, barY, GameCanvas.screenWidth, height);
                if (leftSoftAction != -1 && leftSoftLabel != null) {
                    drawText(g, 0, barY, leftSoftLabel, 1, 0, 3, GameCanvas.colors[2], GameCanvas.colors[3]);
                }
                if (rightSoftAction != -1 && rightSoftLabel != null) {
                    drawText(g, GameCanvas.screenWidth, barY, rightSoftLabel, 1, 2, 3, GameCanvas.colors[2], GameCanvas.colors[3]);
                }
            }
        }
        return height;
    }

    /**
     * Draws cells of the icon strip: 0 for the left key, 1 for the right key, 2 and 3 for the up
     * and down arrows, each by clipping to one icon width and offsetting the strip. It also
     * enables the left key only when the selected entry's extra names a non-null promo string.
     * Returns the strip height, also when g is null.
     */
    public static int paintPromoSoftKeys(Graphics g) {
        boolean canUp = false;
        boolean canDown = false;
        if (countSelectable(currentMenu) > 0) {
            if (selectedItem > firstSelectable) {
                canUp = true;
            }
            if (selectedItem < lastSelectable) {
                canDown = true;
            }
        } else {
            if (scrollOffset > -(contentHeight - viewHeight)) {
                canDown = true;
            }
            if (scrollOffset < 0) {
                canUp = true;
            }
        }
        int height = softkeyIcons.getHeight();
        if (g != null) {
            short textIndex = (short) (menus[currentMenu][(selectedItem << 2) + 3] - 32000);
            if (promoStrings[textIndex] == null) {
                leftSoftAction = -1;
            } else {
                leftSoftAction = 1;
            }
            int screenHeight = GameCanvas.screenHeight;
            if (leftSoftAction != -1 && leftSoftIcon != -1) {
                int iconWidth = softkeyIcons.getWidth() / 6;
                g.setClip(0, 0, iconWidth, screenHeight);
                g.drawImage(softkeyIcons, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (rightSoftAction != -1 && rightSoftIcon != -1) {
                int iconWidth = softkeyIcons.getWidth() / 6;
                g.setClip(GameCanvas.screenWidth - iconWidth, 0, iconWidth, screenHeight);
                g.drawImage(softkeyIcons, GameCanvas.screenWidth - iconWidth * 2, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            int iconWidth = softkeyIcons.getWidth() / 6;
            int centerX = GameCanvas.screenWidth >> 1;
            if (canUp) {
                int x = centerX - (iconWidth >> 1) - iconWidth;
                g.setClip(x, 0, iconWidth, screenHeight);
                g.drawImage(softkeyIcons, x - iconWidth * 2, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (canDown) {
                int x = centerX + (iconWidth >> 1);
                g.setClip(x, 0, iconWidth, screenHeight);
                g.drawImage(softkeyIcons, x - iconWidth * 3, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        return height;
    }

    /**
     * The low byte picks the action and the high byte is its parameter, e.g. 773 runs action 5
     * with parameter 3 and 3587 runs action 3 with parameter 14.
     */
    static void handleAction(int action, int param) {
        switch (action & 0xff) {
            case 1:
                activateItem();
                break;
            case 2:
                popMenu();
                break;
            case 3:
                // Opening a submenu pushes the current menu, selection and scroll; when no menu is
                // showing, the history is cleared and the menu layer shown instead.
                if (menuVisible && currentMenu != -1) {
                    menuHistory.push(new Integer(currentMenu));
                    menuHistory.push(new Integer(selectedItem));
                    menuHistory.push(new Integer(scrollOffset));
                } else {
                    menuHistory.removeAllElements();
                    showMenu();
                }
                enterMenu(action >> 8 & 0xff);
                break;
            case 4:
                hideMenu();
                GameCanvas.setScene(action >> 8 & 0xff);
                break;
            case 5:
                new LoaderThread(canvas, action >> 8 & 0xff, -1);
                hideMenu();
                break;
            case 6:
                stopAllSounds();
                menuHistory.removeAllElements();
                showMenu();
                enterMenu(0);
                break;
            case 7:
                if (menuHistory.size() > 0) {
                    // Goes up one level while history exists, otherwise resumes the game through
                    // action 12.
                    handleAction(2, 0);
                    break;
                }
                handleAction(12, 0);
                break;
            case 10:
                if (canvas.paused) {
                    canvas.resumeGame();
                }
                hideMenu();
                break;
            case 11:
                GameCanvas.setScene(3);
                instance.destroyApp(false);
                break;
            case 12:
                canvas.resumeGame();
                hideMenu();
                break;
            case 13:
                stopAllSounds();
                GameCanvas.gameMode = -1;
                startSound(2);
                menuHistory.removeAllElements();
                enterMenu(0);
                break;
            case 14:
                if (openPlatformLink()) {
                    instance.destroyApp(false);
                    break;
                }
                enterMenu(currentMenu);
                break;
            case 15:
                // Saves the sound choice; with setting 1 on it starts the sound for the current
                // game mode (3 to 6 for modes 2 to 5, otherwise 2), else it stops every sound.
                saveSettings();
                popMenu();
                if (getSetting(1)) {
                    switch (GameCanvas.gameMode) {
                        case 2:
                            startSound(3);
                            break;
                        case 3:
                            startSound(4);
                            break;
                        case 4:
                            startSound(5);
                            break;
                        case 5:
                            startSound(6);
                            break;
                        default:
                            startSound(2);
                            break;
                    }
                    break;
                }
                stopAllSounds();
                break;
            case 16:
                loadSettings();
                popMenu();
                break;
            case 17:
                // When everything is off (derived setting 0) this turns setting 2 on and saves,
                // then switches to scene 5; action 18 instead turns all three off.
                if (getSetting(0)) {
                    setSetting(2, 1);
                    saveSettings();
                }
                GameCanvas.setScene(5);
                hideMenu();
                GameCanvas.clearKeyStates();
                break;
            case 18:
                setSetting(0, 1);
                saveSettings();
                GameCanvas.setScene(5);
                hideMenu();
                GameCanvas.clearKeyStates();
                break;
            case 19:
                splashImage = null;
                menuHistory.removeAllElements();
                enterMenu(0);
                break;
            case 20:
                // In play mode 2 these go back to the game through action 12; otherwise the stage
                // script advances through action 42.
                if (playMode == 2) {
                    handleAction(12, 0);
                    break;
                }
                handleAction(42, 0);
                break;
            case 21:
                stopAllSounds();
                setSetting(2, 1);
                saveSettings();
                if (playMode == 2) {
                    handleAction(12, 0);
                    break;
                }
                handleAction(42, 0);
                break;
            case 22:
                if (playMode == 2) {
                    handleAction(12, 0);
                    break;
                }
                handleAction(42, 0);
                break;
            case 30:
                hideMenu();
                GameCanvas.setScene(5);
                moveCurtain(0, -1, true);
                break;
            case 31:
                // Moves the curtain to position 2 and has it run action 32 once settled.
                moveCurtain(2, 32, true);
                break;
            case 32:
                menuHistory.removeAllElements();
                enterMenu(0);
                showMenu();
                GameCanvas.setScene(-1);
                moveCurtain(0, -1, true);
                break;
            case 40:
                // Clears the saved stage and starts the script at row 0, since action 42
                // pre-increments the -1.
                playMode = 0;
                stageIndex = -1;
                saveData[0] = -1;
                saveProgress();
                handleAction(42, 0);
                break;
            case 41:
                playMode = 0;
                // Resumes from the saved row, which action 42 then advances past, so play goes on
                // at the row after the one recorded by action 43.
                stageIndex = saveData[0];
                handleAction(42, 0);
                break;
            case 42: {
                // Advances to the next row; past the end, play mode 0 sets bit 0x40 in
                // saveData[1], clears the saved stage and everything returns to the main menu.
                int next = ++stageIndex;
                hideMenu();
                if (next >= stageScript.length / 6) {
                    if (playMode == 0) {
                        saveData[1] |= 0x40;
                        saveData[0] = -1;
                        saveProgress();
                    }
                    menuHistory.removeAllElements();
                    enterMenu(0);
                    showMenu();
                    break;
                }
                int stageAction = stageScript[next * 6 + 0];
                int stageMenu = stageScript[next * 6 + 2];
                // Play mode 1 skips rows that open a stage menu other than 16.
                if (playMode == 1 && stageAction == 50 && stageMenu != 16) {
                    handleAction(42, 0);
                    break;
                }
                if (stageAction != -1) {
                    handleAction(stageAction, 0);
                }
                break;
            }
            case 43:
                // Keeps the better score for the current mode, saves the stage row and sets the
                // mode's bit, e.g. game mode 3 sets 8 in saveData[1].
                if (saveData[GameCanvas.gameMode] < GameCanvas.score) {
                    saveData[GameCanvas.gameMode] = GameCanvas.score;
                }
                saveData[0] = stageIndex;
                saveData[1] |= 1 << GameCanvas.gameMode;
                saveProgress();
                break;
            case 44:
                playMode = 1;
                stageIndex = -1;
                handleAction(42, 0);
                break;
            case 45:
                // Steps back one row so the next action 42 replays the current row; the scene is
                // 16 times (mode - 1) for modes 2 to 5.
                stageIndex--;
                switch (GameCanvas.gameMode) {
                    case 2:
                        GameCanvas.setScene(16);
                        break;
                    case 3:
                        GameCanvas.setScene(32);
                        break;
                    case 4:
                        GameCanvas.setScene(48);
                        break;
                    case 5:
                        GameCanvas.setScene(64);
                        break;
                    default:
                        break;
                }
                hideMenu();
                GameCanvas.timer = 0;
                break;
            case 50:
                // Opens the current row's menu with its text and hands the row's last field to
                // that menu as its key action.
                openMenu(stageScript[stageIndex * 6 + 2], stageScript[stageIndex * 6 + 1], stageScript[stageIndex * 6 + 5]);
                break;
            case 51:
                // Keeps a better score, and only in game mode 5 under play mode 2 also sets
                // saveData[7]; action 51 then returns to the main menu through action 13.
                if (saveData[GameCanvas.gameMode] < GameCanvas.score) {
                    saveData[GameCanvas.gameMode] = GameCanvas.score;
                    if (GameCanvas.gameMode == 5 && playMode == 2) {
                        saveData[7] = 1;
                    }
                    saveProgress();
                }
                handleAction(13, 0);
                break;
            case 52:
                // Same score update as action 51; then play mode 0 retries the stage through
                // action 45, and other modes restart the mode's scene or return to the main menu.
                if (saveData[GameCanvas.gameMode] < GameCanvas.score) {
                    saveData[GameCanvas.gameMode] = GameCanvas.score;
                    if (GameCanvas.gameMode == 5 && playMode == 2) {
                        saveData[7] = 1;
                    }
                    saveProgress();
                }
                GameCanvas.dirtyFlags = Integer.MAX_VALUE;
                if (playMode == 0) {
                    handleAction(45, 0);
                    break;
                }
                switch (GameCanvas.gameMode) {
                    case 2:
                        GameCanvas.setScene(16);
                        hideMenu();
                        break;
                    case 3:
                        GameCanvas.setScene(32);
                        hideMenu();
                        break;
                    case 4:
                        GameCanvas.setScene(48);
                        hideMenu();
                        break;
                    case 5:
                        GameCanvas.setScene(64);
                        hideMenu();
                        break;
                    default:
                        handleAction(13, 0);
                        break;
                }
                break;
            case 53:
                // Clears the four best scores and the flag in saveData[7], keeping the saved stage
                // and the mode bits.
                saveData[2] = 0;
                saveData[3] = 0;
                saveData[4] = 0;
                saveData[5] = 0;
                saveData[7] = 0;
                saveProgress();
                popMenu();
                break;
            case 60:
                // Moves the curtain to position 2 and has it run action 42 once settled.
                moveCurtain(2, 42, true);
                hideMenu();
                GameCanvas.dirtyFlags = Integer.MAX_VALUE;
                break;
            case 61:
                moveCurtain(0, -1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the scrolling of canvas text boxes 0 and 1, the boxes paintItem uses for unselected
     * and selected labels.
     */
    public static void resetTextBoxes() {
        canvas.setTextBoxScroll(0, 0, 0);
        canvas.setTextBoxScroll(1, -2, 0);
    }

    /**
     * Builds wrapped text for type 153 entries from the info id in the entry's value, returning
     * null for ids without a case.
     */
    public static String[] buildInfoText(int info, Font font, int width) {
        String[] lines = null;
        switch (info) {
            case 1: {
                char[] dateChars = "25-09-2007".toCharArray();
                lines = wrapText(new StringBuffer().append("(c) 20").append(dateChars[8]).append(dateChars[9]).append(",\n").append(getText(146))
                        .append("\n").append(getText(79)).append("\n")
                        .append(instance.getAppProperty("MIDlet-Version")).toString(), font, width, 0);
                break;
            }
            // Picks a text by count: 0 uses text 144, 1 a singular text, more a plural one, e.g.
            // saveData[2] = 3 gives "3 " plus text 22; the blank lines add space below.
            case 3: {
                String text;
                if (saveData[2] == 0) {
                    text = getText(144);
                } else if (saveData[2] == 1) {
                    text = new StringBuffer().append(saveData[2]).append(" ").append(getText(23)).toString();
                } else {
                    text = new StringBuffer().append(saveData[2]).append(" ").append(getText(22)).toString();
                }
                lines = wrapText(new StringBuffer().append(text).append("\n\n").toString(), font, width, 0);
                break;
            }
            case 4: {
                String text;
                if (saveData[3] == 0) {
                    text = getText(144);
                } else if (saveData[3] == 1) {
                    text = new StringBuffer().append(saveData[3]).append(" ").append(getText(38)).toString();
                } else {
                    text = new StringBuffer().append(saveData[3]).append(" ").append(getText(37)).toString();
                }
                lines = wrapText(new StringBuffer().append(text).append("\n\n").toString(), font, width, 0);
                break;
            }
            case 5: {
                String text = saveData[4] > 0 ? new StringBuffer().append(saveData[4]).append(" ").append(getText(54)).toString()
                        : getText(144);
                lines = wrapText(new StringBuffer().append(text).append("\n\n").toString(), font, width, 0);
                break;
            }
            case 6: {
                String text = saveData[5] > 0
                        ? new StringBuffer()
                        .append(saveData[7] == 1 ? new StringBuffer().append(getText(68)).append(" ").toString() : "")
                        .append(saveData[5]).append(" ").append(getText(69)).toString() : getText(144);
                lines = wrapText(new StringBuffer().append(text).append("\n\n").toString(), font, width, 0);
                break;
            }
            // Compares the score with the stored best, which actions 51 and 52 update only later,
            // so a new best shows text 163 and otherwise text 167 with the old best.
            case 7: {
                String title = null;
                switch (GameCanvas.gameMode) {
                    case 2:
                        title = getText(21);
                        break;
                    case 3:
                        title = getText(36);
                        break;
                    case 4:
                        title = getText(53);
                        break;
                    case 5:
                        title = getText(67);
                        break;
                    default:
                        break;
                }
                String summary = new StringBuffer().append(title).append("\n").append(GameCanvas.score).append("\n\n").toString();
                String text;
                if (GameCanvas.score > saveData[GameCanvas.gameMode]) {
                    text = new StringBuffer().append(summary).append(getText(163)).toString();
                } else {
                    text = new StringBuffer().append(summary).append(getText(167)).append("\n").append(saveData[GameCanvas.gameMode]).toString();
                }
                lines = wrapText(text, font, width, 0);
                break;
            }
            case 8:
                // Pairs of key names and texts, each followed by a blank line.
                lines = wrapText(new StringBuffer().append(GameCanvas.keyName(15)).append(": ").append(getText(84)).append("\n\n").append(GameCanvas.keyName(25))
                        .append(": ").append(getText(82)).append("\n\n").append(GameCanvas.keyName(30)).append(": ").append(getText(83))
                        .append("\n\n").append(GameCanvas.keyName(20)).append(": ").append(getText(81)).append("\n\n").append(GameCanvas.keyName(35))
                        .append(": ").append(getText(86)).append("\n\n").append(GameCanvas.keyName(90)).append(": ").append(getText(130))
                        .append("\n\n").toString(), font, width, 0);
                break;
            case 9:
                lines = wrapText(new StringBuffer().append(getText(108)).append(": ").append(getText(93)).append("\n\n").append(getText(109))
                        .append(": ").append(getText(94)).append("\n\n").append(getText(110)).append(": ").append(getText(95))
                        .append("\n\n").append(getText(111)).append(": ").append(getText(96)).append("\n\n").append(getText(112))
                        .append(": ").append(getText(97)).append("\n\n").append(getText(113)).append(": ").append(getText(98))
                        .append("\n\n").append(getText(107)).append(": ").append(getText(130)).append("\n\n").toString(), font, width,
                        0);
                break;
            case 10:
                lines = wrapText(new StringBuffer().append(GameCanvas.keyName(15)).append(": ").append(getText(85)).append("\n\n").append(GameCanvas.keyName(20))
                        .append(": ").append(getText(80)).append("\n\n").append(GameCanvas.keyName(25)).append(": ").append(getText(99))
                        .append("\n\n").append(GameCanvas.keyName(30)).append(": ").append(getText(100)).append("\n\n").append(GameCanvas.keyName(35))
                        .append(": ").append(getText(87)).append("\n\n").append(GameCanvas.keyName(90)).append(": ").append(getText(130))
                        .append("\n\n").append(getText(88)).append("\n").append(GameCanvas.keyName(15)).append(": ").append(getText(92))
                        .append("\n\n").append(GameCanvas.keyName(25)).append(": ").append(getText(90)).append("\n\n").append(GameCanvas.keyName(30))
                        .append(": ").append(getText(91)).append("\n\n").append(GameCanvas.keyName(20)).append(": ").append(getText(89))
                        .append("\n\n").toString(), font, width, 0);
                break;
            case 11:
                lines = wrapText(new StringBuffer().append(GameCanvas.keyName(35)).append(": ").append(getText(101)).append("\n\n").append(GameCanvas.keyName(15))
                        .append(": ").append(getText(84)).append("\n\n").append(GameCanvas.keyName(20)).append(": ").append(getText(81))
                        .append("\n\n").append(GameCanvas.keyName(90)).append(": ").append(getText(130)).append("\n\n").toString(), font, width,
                        0);
                break;
            case 12:
                lines = wrapText(new StringBuffer().append(GameCanvas.shotPoints).append(getText(64)).toString(), font, width, 0);
                break;
            default:
                break;
        }
        return lines;
    }

    public static void showMenu() {
        menuVisible = true;
    }

    /**
     * Invalidates the background cache so the next cached menu captures the scene as it is then.
     */
    public static void hideMenu() {
        if (menuVisible) {
            menuVisible = false;
            backgroundCached = false;
        }
    }

    /**
     * Called by selectNext and selectPrevious when a menu has no items; it does nothing.
     */
    public static void handleEmptyMenu() {
    }

    /**
     * Opens menu 16 with text as its message and action on its keys.
     */
    public static void showMessageMenu(int text, int action) {
        configureMenu(16, -1, text, action);
    }

    public static void openMenu(int menu, int text, int action) {
        configureMenu(menu, -1, text, action);
    }

    /**
     * Writes action into soft key and back entries (types 1 and 3), param into type 13 entries and
     * text into type 151 entries, then enters the menu. Stage row {50, 74, 16, 0, 0, 42} sets menu
     * 16's message to 74 and its left and back actions to 42, while the right key keeps 3587. The
     * writes persist in the shared table.
     */
    public static void configureMenu(int menu, int param, int text, int action) {
        int entry = menus[menu].length / 4;
        while (--entry >= 0) {
            switch (menus[menu][(entry << 2) + 2]) {
                case 1:
                case 3:
                    menus[menu][(entry << 2) + 1] = (short) action;
                    break;
                case 13:
                    menus[menu][(entry << 2) + 3] = (short) param;
                    break;
                case 151:
                    menus[menu][(entry << 2) + 0] = (short) text;
                    break;
                default:
                    break;
            }
        }
        // A menu opened while none is showing starts with empty history.
        if (!menuVisible || currentMenu == -1) {
            showMenu();
            menuHistory.removeAllElements();
        }
        enterMenu(menu);
    }

    /**
     * Returns 1 for on and 2 for off; options 3 and 4 read setting 4 as opposites and option 7
     * reads setting 3.
     */
    public static byte getOptionState(int option) {
        int state = 2;
        switch (option) {
            case 0:
                if (getSetting(0)) {
                    state = 1;
                }
                break;
            case 1:
                if (getSetting(1)) {
                    state = 1;
                }
                break;
            case 2:
                if (getSetting(2)) {
                    state = 1;
                }
                break;
            case 3:
                if (getSetting(4)) {
                    state = 1;
                }
                break;
            case 4:
                if (!getSetting(4)) {
                    state = 1;
                }
                break;
            case 7:
                if (getSetting(3)) {
                    state = 1;
                }
                break;
            default:
                break;
        }
        return (byte) state;
    }

    /**
     * Only value 1 does anything, and activateItem always passes 1; option 3 sets setting 4 and
     * option 4 clears it.
     */
    public static void applyOption(int option, int value) {
        switch (option) {
            case 0:
                if (value == 1) {
                    setSetting(0, 1);
                }
                break;
            case 1:
                if (value == 1) {
                    setSetting(1, 1);
                }
                break;
            case 2:
                if (value == 1) {
                    setSetting(2, 1);
                }
                break;
            case 3:
                if (value == 1) {
                    setSetting(4, 1);
                }
                break;
            case 4:
                if (value == 1) {
                    setSetting(4, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives the same result as length / 4.
     */
    static int countEntries(int menu) {
        short count = 0;
        int entries = menus[menu].length / 4;
        for (int n = 0; n < entries; n++) {
            count++;
        }
        return count;
    }

    /**
     * Items are types 100 to 199, which include the text block types 151 to 153.
     */
    static int countItems(int menu) {
        short count = 0;
        short[] entries = menus[menu];
        int total = entries.length / 4;
        int offset = 0;
        for (int n = 0; n < total; n++) {
            short type = entries[offset + 2];
            offset += 4;
            if (type > 99 && type < 200) {
                count++;
            }
        }
        return count;
    }

    /**
     * Narrows the range to types 100 to 149, leaving out text blocks, images and spacers.
     */
    static int countSelectable(int menu) {
        short count = 0;
        short[] entries = menus[menu];
        int total = entries.length / 4;
        int offset = 0;
        for (int n = 0; n < total; n++) {
            short type = entries[offset + 2];
            offset += 4;
            if (type > 99 && type < 150) {
                count++;
            }
        }
        return count;
    }

    /**
     * Ids below 32000 are text ids, 32000 and above index promoStrings, and negative ids, used by
     * entries without text, give "".
     */
    static String getItemText(short menu, short item) {
        String text = "";
        short textId = menus[menu][(item << 2) + 0];
        if (textId >= 0) {
            if (textId < 32000) {
                text = getText(textId);
            } else if (textId - 32000 >= 0 && textId - 32000 < promoStrings.length) {
                text = promoStrings[textId - 32000];
            }
        }
        return text;
    }

    /**
     * Returns the first entry of type 100 to 199, or -1 when there is none.
     */
    static int firstItem(int menu) {
        int first = -1;
        short[] entries = menus[menu];
        boolean done = false;
        int n = 0;
        while (!done) {
            int pos = (n << 2) + 2;
            if (pos <= entries.length) {
                short type = entries[pos];
                if (type > 99 && type < 200) {
                    first = n;
                    done = true;
                }
            } else {
                done = true;
            }
            n++;
        }
        return first;
    }

    /**
     * Scans backwards for the last entry of type 100 to 199, or -1.
     */
    static int lastItem(int menu) {
        int last = -1;
        short[] entries = menus[menu];
        for (int n = entries.length / 4 - 1; n >= 0; n--) {
            short type = entries[(n << 2) + 2];
            if (type > 99 && type < 200) {
                last = n;
                break;
            }
        }
        return last;
    }

    /**
     * Returns the entry index of the first entry with that text id, e.g. text 134 in menu 0 gives
     * 4.
     */
    static int findEntry(int menu, int textId) {
        if (menu >= 0 && menu < menus.length) {
            short[] entries = menus[menu];
            for (int offset = 0; offset < entries.length; offset += 4) {
                if (entries[offset + 0] == textId) {
                    return offset / 4;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Replaces the menu's array with one that is a single entry longer, inserting at entry
     * position; a position equal to the entry count appends. An invalid menu or position changes
     * nothing.
     */
    static void insertEntry(int menu, int position, int textId, int value, int type, int extra) {
        if (menu >= 0 && menu < menus.length) {
            short[] entries = menus[menu];
            int offset = position * 4;
            if (offset >= 0 && offset <= entries.length) {
                short[] grown = new short[entries.length + 4];
                if (offset == 0) {
                    System.arraycopy(entries, 0, grown, 4, entries.length);
                } else if (offset == entries.length) {
                    System.arraycopy(entries, 0, grown, 0, entries.length);
                } else {
                    System.arraycopy(entries, 0, grown, 0, offset);
                    System.arraycopy(entries, offset, grown, offset + 4, entries.length - offset);
                }
                grown[offset + 0] = (short) textId;
                grown[offset + 1] = (short) value;
                grown[offset + 2] = (short) type;
                grown[offset + 3] = (short) extra;
                menus[menu] = grown;
            }
        }
    }

    /**
     * On a text-like entry (151, 153, 154, 155) a call scrolls 40 pixels and moves on only if
     * paintMenuItems saw a selectable entry after a text block below. Elsewhere it steps to the
     * next entry, recursing past non-item types and stopping at lastItem.
     */
    static void selectNext() {
        if (countItems(currentMenu) > 0) {
            short[] entries = menus[currentMenu];
            short type = entries[selectedItem * 4 + 2];
            int count = entries.length / 4;
            if (type == 151 || type == 153 || type == 154 || type == 155) {
                scrollTo(scrollOffset - 40);
                if (hasNextSelectable) {
                    if (nextSelectable >= 0) {
                        selectedItem = nextSelectable;
                    } else {
                        selectedItem++;
                    }
                }
                return;
            }
            selectedItem++;
            if (selectedItem >= count) {
                selectedItem--;
            }
            short nextType = entries[selectedItem * 4 + 2];
            if (nextType <= 99 || nextType >= 200) {
                int last = lastItem(currentMenu);
                if (selectedItem >= last) {
                    selectedItem = last;
                } else {
                    selectNext();
                }
            }
        } else {
            handleEmptyMenu();
        }
        resetTextBoxes();
        measureMenu(currentMenu);
    }

    /**
     * The mirror of selectNext: from a button it jumps to the text block found above or goes one
     * entry back; on text it scrolls up 40 pixels until the top, then moves. A move above the
     * first item is undone, and non-item entries are skipped by recursion.
     */
    static void selectPrevious() {
        boolean hasItems = countItems(currentMenu) > 0;
        int previous = selectedItem;
        if (hasItems) {
            short[] entries = menus[currentMenu];
            short type = entries[selectedItem * 4 + 2];
            if (type != 151 && type != 153 && type != 154 && type != 155) {
                if (previousText >= 0 && previousText < selectedItem) {
                    selectedItem = previousText;
                } else {
                    selectedItem--;
                }
            } else {
                if (scrollOffset < 0) {
                    scrollTo(scrollOffset + 40);
                } else {
                    selectedItem--;
                }
                if (hasPreviousText && previous == selectedItem) {
                    selectedItem--;
                }
            }
            int first = firstItem(currentMenu);
            if (selectedItem < first) {
                selectedItem = previous;
            }
            short newType = entries[selectedItem * 4 + 2];
            if (newType <= 99 || newType >= 200) {
                selectPrevious();
            }
        } else {
            handleEmptyMenu();
        }
        measureMenu(currentMenu);
    }

    /**
     * Type 101 pushes the history and opens menu value, 102 runs action value with extra, and 103
     * chooses an option.
     */
    static void activateItem() {
        int count = menus[currentMenu].length / 4;
        if (selectedItem >= 0 && selectedItem < count) {
            short[] entries = menus[currentMenu];
            int offset = selectedItem * 4;
            short value = entries[offset + 1];
            short extra = entries[offset + 3];
            switch (entries[offset + 2]) {
                case 101: {
                    menuHistory.push(new Integer(currentMenu));
                    menuHistory.push(new Integer(selectedItem));
                    menuHistory.push(new Integer(scrollOffset));
                    enterMenu(value);
                    break;
                }
                case 102:
                    handleAction(value, extra);
                    break;
                case 103: {
                    int optionIndex = -1;
                    // optionIndex becomes this option's number among the menu's type 103 entries.
                    for (int n = 0; n <= selectedItem; n++) {
                        if (menus[currentMenu][(n << 2) + 2] == 103) {
                            optionIndex++;
                        }
                    }
                    int total = countEntries(currentMenu);
                    short group = extra;
                    // The extra is a group: every option in the group is cleared before this one
                    // is set. In menu 5 choosing the entry with value 2 (group 1) clears options 0
                    // and 1, sets option 1 and calls applyOption(2, 1).
                    if (group >= 0) {
                        int option = 0;
                        for (int n = 0; n < total; n++) {
                            short[] row = menus[currentMenu];
                            if (row[(n << 2) + 2] == 103) {
                                if (row[(n << 2) + 3] == group) {
                                    optionStates[option] = 2;
                                }
                                option++;
                            }
                        }
                    }
                    optionStates[optionIndex] = 1;
                    applyOption(value, 1);
                    break;
                }
                default:
                    break;
            }
        }
        GameCanvas.clearKeyStates();
    }

    /**
     * Reads entries through menus[currentMenu], so enterMenu sets currentMenu to menu first.
     * Resets layout and soft key state, derives the view rectangle, collects soft keys, flags,
     * texts, option states and wrapped text blocks, then measures the content and selects the
     * first item.
     */
    static void buildMenu(short menu) {
        short[] entries = menus[currentMenu];
        itemCount = countEntries(menu);
        if (itemTexts == null || itemTexts.length != itemCount) {
            itemTexts = new String[itemCount];
        }
        int textBlocks = 0;
        int options = 0;
        boolean hasSelectable = false;
        lastSelectable = -1;
        firstSelectable = -1;
        menuFlags = 8;
        areaTop = 0;
        areaLeft = 0;
        areaRight = GameCanvas.screenWidth;
        areaBottom = GameCanvas.screenHeight;
        contentHeight = 0;
        backAction = -1;
        rightSoftAction = -1;
        leftSoftAction = -1;
        rightSoftIcon = -1;
        leftSoftIcon = -1;
        rightSoftLabel = null;
        leftSoftLabel = null;
        setupMenuLayout(menu);
        scrollOffset = 0;
        areaBottom -= paintSoftKeys(null, false, true);
        viewX = areaLeft + 10;
        viewY = areaTop + 2;
        // 10-pixel side margins and 2-pixel top and bottom margins: an area from 10 to 166 gives
        // viewX 20 and viewWidth 136.
        viewWidth = areaRight - areaLeft - 10 - 10;
        viewHeight = areaBottom - areaTop - 2 - 2;
        for (short n = 0; n < itemCount; n++) {
            short type = menus[menu][(n << 2) + 2];
            short value = menus[menu][(n << 2) + 1];
            switch (type) {
                case 1:
                    leftSoftAction = value;
                    leftSoftLabel = getText(entries[(n << 2) + 0]);
                    leftSoftIcon = entries[(n << 2) + 3];
                    break;
                case 2:
                    rightSoftAction = value;
                    rightSoftLabel = getText(entries[(n << 2) + 0]);
                    rightSoftIcon = entries[(n << 2) + 3];
                    break;
                case 3:
                    backAction = value;
                    break;
                case 5:
                    menuFlags = value;
                    break;
                case 6:
                    menuFlags |= value;
                    break;
                case 7:
                    menuFlags &= ~value;
                    break;
                case 50:
                case 151:
                case 152:
                case 153:
                    textBlocks++;
                    break;
                // Type 103 counts an option and falls through to store its text like the other
                // entries.
                case 103:
                    options++;
                default:
                    itemTexts[n] = getItemText(menu, n);
                    break;
            }
            if (type > 99 && type < 200) {
                if (firstSelectable == -1) {
                    firstSelectable = n;
                }
                lastSelectable = n;
                if (type > 99 && type < 150) {
                    hasSelectable = true;
                }
            }
        }
        if (options > 0) {
            if (optionStates == null || optionStates.length != options) {
                optionStates = new byte[options];
            }
            int option = 0;
            for (int n = 0; n < itemCount; n++) {
                if (entries[(n << 2) + 2] == 103) {
                    short optionId = entries[(n << 2) + 1];
                    optionStates[option] = getOptionState(optionId);
                    option++;
                }
            }
        }
        if (textBlocks > 0) {
            itemLines = new String[textBlocks][];
            int block = 0;
            for (short n = 0; n < itemCount; n++) {
                switch (entries[(n << 2) + 2]) {
                    case 50:
                    case 151:
                    case 152:
                        // Text blocks wrap to the view width with font 2, numbered in the same
                        // order measureMenu and paintMenuItems use.
                        itemLines[block] = wrapText(getItemText(menu, n), GameCanvas.fonts[2], viewWidth, 0);
                        block++;
                        break;
                    case 153: {
                        short infoId = entries[(n << 2) + 1];
                        itemLines[block] = buildInfoText(infoId, GameCanvas.fonts[2], viewWidth);
                        block++;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        contentHeight = measureMenu(menu);
        resetTextBoxes();
        canvas.setTextBoxScroll(2, -2, 0);
        canvas.setTextBoxBounds(0, viewX, viewY, viewWidth, viewHeight);
        canvas.setTextBoxBounds(1, viewX, viewY, viewWidth, viewHeight);
        selectedItem = firstItem(menu);
        // A menu with selectable items but no left key gets a select key (action 1, text 166, icon
        // 0); a nested menu without a right key gets back (action 2, text 121, icon 3).
        if (leftSoftAction == -1 && hasSelectable) {
            leftSoftAction = 1;
            leftSoftLabel = getText(166);
            leftSoftIcon = 0;
        }
        if (rightSoftAction == -1 && menuHistory.size() > 0) {
            rightSoftAction = 2;
            rightSoftLabel = getText(121);
            rightSoftIcon = 3;
        }
    }

    /**
     * Drops the per-menu text arrays before the next menu is built.
     */
    static void clearMenu(int menu) {
        itemTexts = null;
        itemLines = null;
        itemCount = 0;
    }

    /**
     * Numbers text blocks and options exactly as buildMenu does, so paintItem reads the matching
     * itemLines and optionStates cells.
     */
    static int measureMenu(int menu) {
        int total = 0;
        short[] entries = menus[menu];
        itemCount = countEntries(menu);
        int textIndex = 0;
        int optionIndex = 0;
        int index = 0;
        for (int n = 0; n < itemCount; n++) {
            short type = entries[(n << 2) + 2];
            switch (type) {
                case 50:
                case 151:
                case 152:
                case 153:
                    index = textIndex++;
                    break;
                case 103:
                    index = optionIndex++;
                    break;
                default:
                    break;
            }
            total += paintItem(null, type, itemTexts[n], index, total, n == selectedItem, entries[(n << 2) + 1], entries[(n << 2) + 3]);
        }
        return total;
    }

    /**
     * Walks the entries from viewY + scrollOffset, measuring each first and drawing it when it
     * overlaps the view, is selected or is not an item type (decorations such as title bars). The
     * selected entry pulls the scroll toward itself each frame.
     */
    static void paintMenuItems(Graphics g) {
        if (currentMenu == -1) {
            return;
        }
        short[] entries = menus[currentMenu];
        int y = viewY + scrollOffset;
        int textIndex = 0;
        int optionIndex = 0;
        int index = 0;
        hasNextSelectable = false;
        hasPreviousText = false;
        boolean textSeen = false;
        selectableSeen = false;
        nextSelectable = -1;
        previousText = -1;
        setClipArea(g, viewX, viewY, viewWidth, viewHeight);
        for (int n = 0; n < itemCount; n++) {
            short type = entries[(n << 2) + 2];
            if (type >= 0) {
                boolean selected = n == selectedItem;
                restoreClip(g);
                switch (type) {
                    case 50:
                    case 151:
                    case 152:
                    case 153:
                        index = textIndex++;
                        break;
                    case 103:
                        index = optionIndex++;
                        break;
                    default:
                        break;
                }
                int height = paintItem(null, type, itemTexts[n], index, y, selected, entries[(n << 2) + 1], entries[(n << 2) + 3]);
                int bottom = y + height;
                int viewBottom = viewY + viewHeight;
                if (bottom > viewY && y < viewBottom || selected || type <= 99 || type >= 200) {
                    height = paintItem(g, type, itemTexts[n], index, y, selected, entries[(n << 2) + 1], entries[(n << 2) + 3]);
                    if (type != 151 && type != 153 && type != 154 && type != 155) {
                        if (type > 99 && type < 200) {
                            if (selected) {
                                scrollToItem(y, height, selectedItem);
                            }
                            // Records the first selectable entry after a text block below the
                            // selection, and the last text block after a selectable entry above
                            // it, for selectNext and selectPrevious.
                            if (textSeen && n > selectedItem) {
                                hasNextSelectable = true;
                                if (nextSelectable < 0) {
                                    nextSelectable = n;
                                }
                            }
                            selectableSeen = true;
                            lastSelectableIndex = n;
                        }
                    } else {
                        textSeen = true;
                        if (selectableSeen && lastSelectableIndex < selectedItem) {
                            hasPreviousText = true;
                            previousText = n;
                        }
                    }
                }
                y += height;
            }
        }
        setClipArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Targets the offset that puts the item's middle at half the view height, measured from
     * areaTop: an item at y 150, 20 high, with scrollOffset 0, areaTop 30 and viewHeight 100
     * targets 50 - 130 = -80.
     */
    public static void scrollToItem(int y, int height, int item) {
        int center = y - areaTop + (height >> 1);
        int half = viewHeight >> 1;
        scrollSmooth(scrollOffset + half - center);
    }

    /**
     * Clamps to the scroll range and covers half the gap per call: from 0 toward -80 the offset
     * goes -40, -60, -70 and on, and a one-pixel gap closes fully. Content shorter than the view
     * pins the offset at 0.
     */
    static int scrollSmooth(int target) {
        int maxScroll = contentHeight - viewHeight;
        if (target < -maxScroll) {
            target = -maxScroll;
        }
        if (target > 0) {
            target = 0;
        }
        int delta = scrollOffset - target;
        if (delta > 1) {
            delta >>= 1;
        }
        if (delta < -1) {
            delta >>= 1;
        }
        scrollOffset -= delta;
        return delta;
    }

    /**
     * Same clamp as scrollSmooth but applied in one step; returns the distance moved.
     */
    static int scrollTo(int target) {
        int maxScroll = contentHeight - viewHeight;
        if (target < -maxScroll) {
            target = -maxScroll;
        }
        if (target > 0) {
            target = 0;
        }
        int delta = scrollOffset - target;
        scrollOffset -= delta;
        return delta;
    }

    /**
     * Pops in reverse of the push order; selection and scroll are restored after enterMenu because
     * buildMenu resets both.
     */
    static void popMenu() {
        if (!menuHistory.empty()) {
            int offset = ((Integer) menuHistory.pop()).intValue();
            int item = ((Integer) menuHistory.pop()).intValue();
            enterMenu(((Integer) menuHistory.pop()).intValue());
            selectedItem = item;
            scrollOffset = offset;
        }
    }

    /**
     * Clears key state, frees the old menu's texts and sets currentMenu before buildMenu, which
     * reads the tables through currentMenu.
     */
    static void enterMenu(int id) {
        short menu = (short) id;
        GameCanvas.releaseAllKeys();
        GameCanvas.clearKeyStates();
        GameCanvas.updateKeyStates();
        clearMenu(currentMenu);
        currentMenu = menu;
        buildMenu(menu);
    }

    /**
     * A stored record of any length other than six is replaced by zeros; with no store the
     * defaults turn on settings 2 and 4 and are saved at once.
     */
    public static void loadSettings() {
        if (recordStoreExists(1)) {
            settings = readRecord(1);
            if (settings.length != 6) {
                settings = new byte[6];
            }
        } else {
            settings[0] = 0;
            settings[1] = 0;
            settings[2] = 1;
            settings[3] = 0;
            settings[4] = 1;
            settings[5] = 0;
            saveSettings();
        }
    }

    public static void saveSettings() {
        writeRecord(1, settings);
    }

    /**
     * Turning on 1, 2 or 3 turns the other two off, and turning on 0 turns all three off so
     * derived setting 0 reads true; setSetting(3, 1) leaves 1 and 2 at 0. Other indices and
     * turning a flag off write the byte directly; values other than 0 and 1 are ignored.
     */
    public static void setSetting(int index, int value) {
        if (index >= -1 && index < settings.length && (value == 0 || value == 1)) {
            if (index == 1 && value == 1) {
                settings[1] = 1;
                settings[2] = 0;
                settings[3] = 0;
            } else if (index == 2 && value == 1) {
                settings[1] = 0;
                settings[2] = 1;
                settings[3] = 0;
            } else if (index == 0 && value == 1) {
                settings[1] = 0;
                settings[2] = 0;
                settings[3] = 0;
            } else if (index == 3 && value == 1) {
                settings[1] = 0;
                settings[2] = 0;
                settings[3] = 1;
            } else {
                settings[index] = (byte) value;
            }
        }
    }

    /**
     * Index 0 is derived from bytes 1, 2 and 3 rather than read from its own byte.
     */
    public static boolean getSetting(int index) {
        if (index >= -1 && index < settings.length) {
            if (index == 0) {
                return settings[1] == 0 && settings[2] == 0 && settings[3] == 0;
            }
            return settings[index] == 1;
        }
        return false;
    }

    /**
     * Records the logical clip and applies it to g at once through restoreClip.
     */
    public static void setClipArea(Graphics g, int x, int y, int width, int height) {
        clipY = y;
        clipX = x;
        clipRight = x + width;
        clipBottom = y + height;
        clipWidth = width;
        clipHeight = height;
        fullClip = x == 0 && y == 0 && width == GameCanvas.screenWidth && height == GameCanvas.screenHeight;
        restoreClip(g);
    }

    /**
     * Marks a custom clip; restoreClip clears the mark after reapplying the logical clip.
     */
    public static void applyClip(Graphics g, int x, int y, int width, int height) {
        activeClipX = x;
        activeClipY = y;
        g.setClip(x, y, width, height);
        activeClipRight = x + width;
        activeClipBottom = y + height;
        customClip = true;
    }

    public static boolean insideClip(int x, int y, int width, int height) {
        return x >= activeClipX && y >= activeClipY && x + width <= activeClipRight && y + height <= activeClipBottom;
    }

    public static void restoreClip(Graphics g) {
        applyClip(g, clipX, clipY, clipWidth, clipHeight);
        customClip = false;
    }

    public static int fontHeight(int font) {
        return GameCanvas.fonts[font].getHeight();
    }

    /**
     * The anchor's low nibble aligns x (1 center, 2 right) and the high nibble y (16 middle, 32
     * bottom); drawString then always uses top-left (20). Style 1 adds a shadow below right, 2
     * swaps the colors, 3 draws an eight-way outline in shadowColor under the text.
     */
    public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int style, int color, int shadowColor) {
        if (text == null) {
            return;
        }
        // Font 99 with no image for sprite style falls back to font 0, and style then acts as a
        // text style.
        if (font == 99 && spriteImages[style] == null) {
            font = 0;
        }
        // Font 99 draws digits from the sprite sheet given by style
        if (font == 99) {
            short digitWidth = spriteInfo[style * 10 + 4];
            int length = text.length();
            switch (anchor & 0xf0) {
                case 16:
                    y -= spriteInfo[style * 10 + 5] >> 1;
                    break;
                case 32:
                    y -= spriteInfo[style * 10 + 5];
                    break;
                default:
                    break;
            }
            switch (anchor & 0xf) {
                case 1:
                    x -= digitWidth * length >> 1;
                    break;
                case 2:
                    x -= digitWidth * length;
                    break;
                default:
                    break;
            }
            // Each digit is drawn as its frame; other characters leave a gap of one digit width.
            // "120" centered with 8-pixel digits starts 12 pixels left of x.
            for (int n = 0; n < length; n++) {
                int digit = text.charAt(n) - '0';
                if (digit >= 0 && digit < spriteInfo[style * 10 + 1]) {
                    drawSprite(g, x, y, style, digit);
                }
                x += digitWidth;
            }
            return;
        }
        switch (anchor & 0xf0) {
            case 16:
                y -= fontHeight(font) >> 1;
                break;
            case 32:
                y -= fontHeight(font);
                break;
            default:
                break;
        }
        Font textFont = GameCanvas.fonts[font];
        g.setFont(textFont);
        switch (anchor & 0xf) {
            case 1:
                x -= textFont.stringWidth(text) >> 1;
                break;
            case 2:
                x -= textFont.stringWidth(text);
                break;
            default:
                break;
        }
        switch (style) {
            case 1:
                g.setColor(shadowColor);
                g.drawString(text, x + 1, y + 1, 20);
                g.setColor(color);
                g.drawString(text, x, y, 20);
                break;
            case 2:
                g.setColor(color);
                g.drawString(text, x + 1, y + 1, 20);
                g.setColor(shadowColor);
                g.drawString(text, x, y, 20);
                break;
            case 3:
                g.setColor(shadowColor);
                g.drawString(text, x - 1, y - 1, 20);
                g.drawString(text, x + 1, y - 1, 20);
                g.drawString(text, x + 1, y + 1, 20);
                g.drawString(text, x - 1, y + 1, 20);
                g.drawString(text, x, y - 1, 20);
                g.drawString(text, x, y + 1, 20);
                g.drawString(text, x - 1, y, 20);
                g.drawString(text, x + 1, y, 20);
                g.setColor(color);
                g.drawString(text, x, y, 20);
                break;
            default:
                g.setColor(color);
                g.drawString(text, x, y, 20);
                break;
        }
    }

    /**
     * Frees images whose load flag (index 9) is 0 and loads flagged-1 ones that are missing, from
     * /NNN.png with the file id padded to three digits: 7 gives /007.png and 42 /042.png. Frame
     * size is image size over the grid, e.g. 96 pixels over 4 columns gives 24.
     */
    public static void loadSpriteImages() {
        int startProgress = GameCanvas.loader.progress;
        for (int n = 0; n < spriteImages.length; n++) {
            if (spriteInfo[n * 10 + 9] == 0) {
                spriteImages[n] = null;
            }
        }
        for (int n = 0; n < spriteImages.length; n++) {
            if (spriteInfo[n * 10 + 9] == 1 && spriteImages[n] == null) {
                short fileId = spriteInfo[n * 10 + 0];
                if (fileId != -1) {
                    try {
                        String fileName;
                        if (fileId < 10) {
                            fileName = new StringBuffer().append("00").append(fileId).append(".png").toString();
                        } else if (fileId < 100) {
                            fileName = new StringBuffer().append("0").append(fileId).append(".png").toString();
                        } else {
                            fileName = new StringBuffer().append(fileId).append(".png").toString();
                        }
                        Image image = Image.createImage(new StringBuffer().append("/").append(fileName).toString());
                        spriteImages[n] = image;
                        if (image != null) {
                            spriteInfo[n * 10 + 4] = (short) (image.getWidth() / spriteInfo[n * 10 + 1]);
                            spriteInfo[n * 10 + 5] = (short) (image.getHeight() / spriteInfo[n * 10 + 2]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Spreads the remaining progress over the sprites, e.g. from 40 at sprite 5 of 10: 60
            // * 5 / 10 + 40 = 70; yielding lets other threads run between loads.
            GameCanvas.loader.progress = (100 - startProgress) * n / spriteImages.length + startProgress;
            Thread.yield();
        }
    }

    /**
     * A plain frame packs the column in bits 0-3, the row in bits 4-7 and the drawRegion transform
     * in bits 8-15, so 0x0312 is column 2, row 1, transform 3. Bit 0x4000 instead selects frame
     * table entry frame & 0x3fff.
     */
    public static void drawSprite(Graphics g, int x, int y, int sprite, int frame) {
        if (sprite == -1) {
            return;
        }
        Image image = spriteImages[sprite];
        if (image != null && frame != -1) {
            int base = sprite * 10;
            short anchor = spriteInfo[base + 3];
            // Bit 0x4000 marks an index into the frame table
            int frameIndex = (frame & 0x4000) == 0 ? -1 : frame & 0x3fff;
            int width;
            int height;
            int transform;
            int srcX;
            int srcY;
            if (frameIndex != -1) {
                int frameOffset = frameIndex * 7;
                short col = frames[frameOffset + 0];
                short row = frames[frameOffset + 1];
                width = frames[frameOffset + 2];
                height = frames[frameOffset + 3];
                transform = frames[frameOffset + 6];
                x += frames[frameOffset + 4];
                y += frames[frameOffset + 5];
                if (width == -1) {
                    width = spriteInfo[base + 4];
                    height = spriteInfo[base + 5];
                    srcX = width * col;
                    srcY = height * row;
                } else {
                    srcX = col;
                    srcY = row;
                }
            } else {
                int col = frame & 0xf;
                int row = frame >> 4 & 0xf;
                transform = frame >> 8 & 0xff;
                width = spriteInfo[base + 4];
                height = spriteInfo[base + 5];
                srcX = width * col;
                srcY = height * row;
            }
            // Anchor bits: 1 centers and 8 right-aligns horizontally, 2 centers and 0x20
            // bottom-aligns vertically.
            if (anchor != 0) {
                if ((anchor & 1) != 0) {
                    x -= width >> 1;
                } else if ((anchor & 8) != 0) {
                    x -= width;
                }
                if ((anchor & 2) != 0) {
                    y -= height >> 1;
                } else if ((anchor & 0x20) != 0) {
                    y -= height;
                }
            }
            int drawX = x + spriteInfo[base + 6];
            int drawY = y + spriteInfo[base + 7];
            int right;
            int bottom;
            // Rectangles wholly outside the logical clip are skipped before any drawing.
            if (drawX > clipRight || drawY > clipBottom || (right = drawX + width) < clipX || (bottom = drawY + height) < clipY) {
                return;
            }
            int regionX = srcX;
            int regionY = srcY;
            int destX = drawX;
            int destY = drawY;
            // Trims the part outside the clip and shifts the source region to match: clipX 20,
            // drawX 14 and width 24 give width 18, source x plus 6 and destination 20.
            if (!fullClip) {
                if (drawX < clipX) {
                    width += drawX - clipX;
                    regionX -= drawX - clipX;
                    destX = clipX;
                }
                if (right > clipRight) {
                    width -= right - clipRight;
                }
                if (drawY < clipY) {
                    height += drawY - clipY;
                    regionY -= drawY - clipY;
                    destY = clipY;
                }
                if (bottom > clipBottom) {
                    height -= bottom - clipBottom;
                }
                if (width < 0 || height < 0) {
                    return;
                }
            }
            // After a custom clip, a region outside it restores the logical clip before drawing.
            if (customClip && !insideClip(regionX, regionY, width, height)) {
                restoreClip(g);
            }
            g.drawRegion(image, regionX, regionY, width, height, transform, destX, destY, 20);
        }
    }

    /**
     * Data layout as createSpriteData builds it: 3 animation, 4 position in the sequence, 5
     * sprite, 6 frame. Starts the sequence at its first frame (position 2) and switches sprite
     * unless the sequence holds -1; a next value of -2 instead jumps to an animation id drawn at
     * random from the sequence.
     */
    public static void setAnimation(int[] data, int animation) {
        if (animation != -1) {
            short[] sequence = animations[animation];
            data[6] = sequence[2];
            short next = sequence[1];
            short sprite = sequence[0];
            if (next == -2) {
                setAnimation(data, sequence[randomRange(2, sequence.length - 1)]);
            } else {
                if (sprite != -1) {
                    data[5] = sprite;
                }
                data[3] = animation;
                data[4] = 2;
            }
        } else {
            data[3] = animation;
        }
    }

    /**
     * Moves one frame on; past the last frame it continues with the sequence's next animation, so
     * {5, 3, a, b} shows a, b, then animation 3.
     */
    public static void advanceAnimation(int[] data) {
        int animation = data[3];
        if (animation != -1) {
            short[] sequence = animations[animation];
            int position = data[4];
            position++;
            if (position >= sequence.length) {
                setAnimation(data, sequence[1]);
            } else {
                data[6] = sequence[position];
                data[4] = position;
            }
        }
    }

    /**
     * /gt holds a sprite count and per sprite a file id, followed by grid, anchor, offsets and an
     * extra byte only when the id is not -1; then frames of seven fields; then animations with
     * sprite, next and a byte count of frames. Frame size is filled in by loadSpriteImages.
     */
    public static void loadSprites() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(instance.getClass().getResourceAsStream("/gt"));
            short spriteCount = stream.readShort();
            spriteImages = new Image[spriteCount];
            spriteInfo = new short[spriteCount * 10];
            for (int n = 0; n < spriteCount; n++) {
                int base = n * 10;
                short fileId;
                spriteInfo[base + 0] = fileId = stream.readShort();
                if (fileId != -1) {
                    spriteInfo[base + 1] = (short) stream.readUnsignedByte();
                    spriteInfo[base + 2] = (short) stream.readUnsignedByte();
                    spriteInfo[base + 3] = (short) stream.readUnsignedByte();
                    spriteInfo[base + 6] = stream.readShort();
                    spriteInfo[base + 7] = stream.readShort();
                    spriteInfo[base + 8] = (short) stream.readUnsignedByte();
                }
            }
            short frameCount = stream.readShort();
            frames = new short[frameCount * 7];
            for (int n = 0; n < frameCount; n++) {
                int base = n * 7;
                frames[base + 0] = (short) stream.readUnsignedByte();
                frames[base + 1] = (short) stream.readUnsignedByte();
                frames[base + 2] = stream.readShort();
                frames[base + 3] = stream.readShort();
                frames[base + 4] = stream.readShort();
                frames[base + 5] = stream.readShort();
                frames[base + 6] = (short) stream.readUnsignedByte();
            }
            short animationCount = stream.readShort();
            // Animation ids start at 1; slot 0 is a placeholder.
            animations = new short[animationCount + 1][];
            animations[0] = new short[]{-1, -1};
            for (int n = 1; n <= animationCount; n++) {
                short sprite = stream.readShort();
                short next = stream.readShort();
                int length = stream.readUnsignedByte();
                short[] sequence = animations[n] = new short[length + 2];
                sequence[0] = sprite;
                sequence[1] = next;
                for (int k = 0; k < length; k++) {
                    sequence[k + 2] = stream.readShort();
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                stream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Positions 0, 1 and 2 are looked up by paintCurtain. An animated request is ignored while a
     * move runs; otherwise it starts a 3000-unit move plus a settle of twice the settle table
     * length (22 paints) before action runs. An immediate move jumps to target and stays visible
     * unless target is 0.
     */
    public static void moveCurtain(int target, int action, boolean animate) {
        if (curtainTime > 0 && animate) {
            return;
        }
        curtainAction = action;
        curtainFrom = curtainTo;
        curtainTo = target;
        if (animate && curtainFrom != target) {
            curtainDelay = curtainLeftFrames.length * 2;
            curtainVisible = true;
            curtainTime = 3000;
            curtainDuration = 3000;
        } else {
            curtainFrom = target;
            curtainVisible = target != 0;
            curtainTime = 0;
        }
    }

    /**
     * The edge interpolates between positions as (fromX - toX) * time / duration + toX, e.g. from
     * 0 to 88 at time 1500 gives 44. Each unpaused paint takes 75 off the time, so a move lasts 40
     * paints.
     */
    public static void paintCurtain(Graphics g) {
        if (curtainVisible) {
            short frameWidth = frames[2];
            short tileHeight = spriteInfo[85];
            short railWidth = spriteInfo[74];
            short railHeight = spriteInfo[75];
            short fromY = 0;
            int fromX = 0;
            short toY = 0;
            int toX = 0;
            short[] leftFrames = null;
            short[] rightFrames = null;
            switch (curtainTo) {
                case 0:
                    toY = 0;
                    toX = 0;
                    break;
                case 1:
                    toY = spriteInfo[75];
                    toX = (GameCanvas.screenWidth - spriteInfo[64] >> 1) + 5;
                    break;
                case 2:
                    toY = spriteInfo[75];
                    toX = GameCanvas.screenWidth >> 1;
                    break;
                default:
                    break;
            }
            int leftX;
            int rightX;
            int railY;
            if (curtainTime > 0) {
                switch (curtainFrom) {
                    case 0:
                        fromY = 0;
                        fromX = 0;
                        break;
                    case 1:
                        fromY = spriteInfo[75];
                        fromX = (GameCanvas.screenWidth - spriteInfo[64] >> 1) + 5;
                        break;
                    case 2:
                        fromY = spriteInfo[75];
                        fromX = GameCanvas.screenWidth >> 1;
                        break;
                    default:
                        break;
                }
                int edge = (fromX - toX) * curtainTime / curtainDuration + toX;
                leftX = edge - frameWidth;
                rightX = GameCanvas.screenWidth - edge;
                // Lowering moves the rail during the first three quarters (the factor is 1 at time
                // 3000 and 0 at 750) and then holds it; raising holds it for the first quarter and
                // then moves it.
                if (fromY < toY) {
                    if (curtainTime > curtainDuration / 4) {
                        railY = (fromY - toY) * (curtainTime - curtainDuration / 4) * 4 / 3 / curtainDuration + toY - railHeight;
                    } else {
                        railY = toY - railHeight;
                    }
                } else {
                    // The moving rows advance one every two paints and stop at the last row.
                    int step = (curtainDuration - curtainTime) / 75 / 2;
                    leftFrames = curtainLeftMoving[step < curtainLeftMoving.length ? step : curtainLeftMoving.length - 1];
                    rightFrames = curtainRightMoving[step < curtainLeftMoving.length ? step : curtainRightMoving.length - 1];
                    if (curtainTime > curtainDuration * 3 / 4) {
                        railY = fromY - railHeight;
                    } else {
                        railY = (fromY - toY) * curtainTime * 4 / 3 / curtainDuration + toY - railHeight;
                    }
                }
                if (!canvas.paused && (curtainTime -= 75) <= 0) {
                    curtainVisible = toY > 0;
                }
            } else {
                railY = toY - railHeight;
                leftX = toX - frameWidth;
                rightX = GameCanvas.screenWidth - toX;
                // Once settled, the delay counts down one per paint and runs curtainAction when it
                // reaches 0; the settle rows are stepped backwards from the last row to row 0 as
                // it drops.
                if (curtainDelay > 0 && !canvas.paused && --curtainDelay <= 0) {
                    curtainDelay = 0;
                    if (curtainAction != -1) {
                        handleAction(curtainAction, 0);
                    }
                }
                int step = curtainDelay >> 1;
                if (step < 0) {
                    step = 0;
                }
                leftFrames = curtainLeftFrames[step < curtainLeftFrames.length ? step : curtainLeftFrames.length - 1];
                rightFrames = curtainRightFrames[step < curtainRightFrames.length ? step : curtainRightFrames.length - 1];
            }
            // Columns are laid from the edge outward: left ones move left by each frame's width
            // until off screen, right ones mirror them moving right, each tiled down the full
            // height.
            int x = leftX + frames[2];
            int rx = rightX;
            int column = 0;
            do {
                short leftFrame = leftFrames == null ? 16384 : leftFrames[column < leftFrames.length ? column : leftFrames.length - 1];
                short rightFrame = rightFrames == null ? 16384 : rightFrames[column < rightFrames.length ? column : rightFrames.length - 1];
                int tileY = 0;
                x -= frames[((leftFrame & 0x4000) == 0 ? -1 : leftFrame & 0x3fff) * 7 + 2];
                do {
                    drawSprite(g, x, tileY, 8, leftFrame);
                    drawSprite(g, rx, tileY, 8, rightFrame);
                } while ((tileY += tileHeight) < GameCanvas.screenHeight);
                rx += frames[((rightFrame & 0x4000) == 0 ? -1 : rightFrame & 0x3fff) * 7 + 2];
                column++;
            } while (x + frameWidth > 0);
            for (int railX = 0; railX < GameCanvas.screenWidth; railX += railWidth) {
                drawSprite(g, railX, railY, 7, 0);
            }
        }
    }

    /**
     * Draws a border from sprite frames: 0, 2, 6 and 4 at the corners, 1 along the top, 5 the
     * bottom, 7 the left and 3 the right. Each edge first places its last tile flush against the
     * far corner, then tiles from the start, so lengths that aren't tile multiples still close;
     * filled then paints color over the inner rectangle.
     */
    public static void paintFrame(Graphics g, int x, int y, int w, int h, int sprite, int color, boolean filled) {
        short tileW = spriteInfo[sprite * 10 + 4];
        short tileH = spriteInfo[sprite * 10 + 5];
        int halfW = tileW >> 1;
        int halfH = tileH >> 1;
        int left = x - halfW;
        int top = y - halfH;
        int width = w + tileW;
        int height = h + tileH;
        int cornerLeft = left - halfW - 3;
        int cornerTop = top - halfH - 3;
        int cornerRight = left + width - halfW + 3;
        int cornerBottom = top + height - halfH + 3;
        drawSprite(g, cornerLeft, cornerTop, sprite, 0);
        drawSprite(g, cornerRight, cornerTop, sprite, 2);
        drawSprite(g, cornerLeft, cornerBottom, sprite, 6);
        drawSprite(g, cornerRight, cornerBottom, sprite, 4);
        int topStart = left + halfW - 3;
        int topEnd = cornerRight - tileW;
        drawSprite(g, topEnd, cornerTop, sprite, 1);
        for (int tx = topStart; tx < topEnd; tx += tileW) {
            drawSprite(g, tx, cornerTop, sprite, 1);
        }
        int bottomStart = left + halfW - 3;
        int bottomEnd = cornerRight - tileW;
        drawSprite(g, bottomEnd, cornerBottom, sprite, 5);
        for (int tx = bottomStart; tx < bottomEnd; tx += tileW) {
            drawSprite(g, tx, cornerBottom, sprite, 5);
        }
        int leftStart = top + halfH - 3;
        int leftEnd = cornerBottom - tileH;
        drawSprite(g, cornerLeft, leftEnd, sprite, 7);
        for (int ty = leftStart; ty < leftEnd; ty += tileH) {
            drawSprite(g, cornerLeft, ty, sprite, 7);
        }
        int rightStart = top + halfH - 3;
        int rightEnd = cornerBottom - tileH;
        drawSprite(g, cornerRight, rightEnd, sprite, 3);
        for (int ty = rightStart; ty < rightEnd; ty += tileH) {
            drawSprite(g, cornerRight, ty, sprite, 3);
        }
        if (filled) {
            restoreClip(g);
            g.setColor(color);
            g.fillRect(left, top, width, height);
        }
    }

    /**
     * Same layout with sprites 16 and 17 and frame table corners (16392 is entry 8, for instance),
     * tiled with sprite 16 frame 8 when filled. withArrows adds sprite 12 markers on the left edge
     * by the same rules as paintSoftKeys.
     */
    public static void paintPanel(Graphics g, int x, int y, int w, int h, boolean filled, boolean withArrows) {
        short tileW = spriteInfo[164];
        short tileH = spriteInfo[165];
        short edgeW = spriteInfo[174];
        short edgeH = spriteInfo[175];
        int halfW = tileW >> 1;
        int halfH = tileH >> 1;
        int halfEdgeW = edgeW >> 1;
        int halfEdgeH = edgeH >> 1;
        int left = x - halfW;
        int top = y - halfH;
        int width = w + tileW;
        int height = h + tileH;
        int innerRight = left + width - tileW;
        int innerBottom = top + height - tileH;
        if (filled) {
            for (int ty = top; ty < innerBottom; ty += tileH) {
                for (int tx = left; tx < innerRight; tx += tileW) {
                    drawSprite(g, tx, ty, 16, 8);
                }
                drawSprite(g, innerRight, ty, 16, 8);
            }
            for (int tx = left; tx < innerRight; tx += tileW) {
                drawSprite(g, tx, innerBottom, 16, 8);
            }
            drawSprite(g, innerRight, innerBottom, 16, 8);
        }
        int cornerLeft = left - halfW - 3;
        int cornerTop = top - halfH - 3;
        int cornerRight = left + width - halfW + 3;
        int cornerBottom = top + height - halfH + 3;
        drawSprite(g, cornerLeft, cornerTop, 17, 16392);
        drawSprite(g, cornerRight, cornerTop, 16, 16389);
        drawSprite(g, cornerLeft, cornerBottom, 16, 16391);
        drawSprite(g, cornerRight, cornerBottom, 17, 16394);
        int topStart = left + halfW - 3;
        int topEnd = cornerRight - tileW;
        int topFrom = topStart + halfEdgeW;
        drawSprite(g, topEnd, cornerTop, 16, 4);
        for (int tx = topFrom; tx < topEnd; tx += tileW) {
            drawSprite(g, tx, cornerTop, 16, 4);
        }
        int bottomStart = left + halfW - 3;
        int bottomEnd = cornerRight - tileW - halfEdgeW;
        drawSprite(g, bottomEnd, cornerBottom, 16, 4);
        for (int tx = bottomStart; tx < bottomEnd; tx += tileW) {
            drawSprite(g, tx, cornerBottom, 16, 4);
        }
        int leftStart = top + halfH - 3;
        int leftEnd = cornerBottom - tileH;
        int leftFrom = leftStart + halfEdgeH;
        drawSprite(g, cornerLeft, leftEnd, 16, 6);
        for (int ty = leftFrom; ty < leftEnd; ty += tileH) {
            drawSprite(g, cornerLeft, ty, 16, 6);
        }
        int rightStart = top + halfH - 3;
        int rightEnd = cornerBottom - tileH - halfEdgeH;
        drawSprite(g, cornerRight, rightEnd, 16, 6);
        for (int ty = rightStart; ty < rightEnd; ty += tileH) {
            drawSprite(g, cornerRight, ty, 16, 6);
        }
        if (withArrows) {
            short arrowHeight = spriteInfo[125];
            boolean canUp = false;
            boolean canDown = false;
            if (countSelectable(currentMenu) > 0) {
                if (selectedItem > firstSelectable) {
                    canUp = true;
                }
                if (selectedItem < lastSelectable) {
                    canDown = true;
                }
            } else {
                if (scrollOffset > -(contentHeight - viewHeight)) {
                    canDown = true;
                }
                if (scrollOffset < 0) {
                    canUp = true;
                }
            }
            int centerY = (height >> 1) + top;
            if (canUp) {
                drawSprite(g, cornerLeft, centerY - arrowHeight - 1, 12, GameCanvas.isKeyPressed(55) ? 2 : 0);
            }
            if (canDown) {
                drawSprite(g, cornerLeft, centerY + 1, 12, GameCanvas.isKeyPressed(56) ? 3 : 1);
            }
        }
    }

    /**
     * Steps along the segment from (x1, y1) to (x2, y2) and draws a line from each point to the
     * target, filling a fan; (0,0) to (4,2) visits (0,0), (1,0), (2,1) and (3,1), and the end
     * point is drawn last.
     */
    public static void drawLineFan(Graphics g, int x1, int y1, int x2, int y2, int targetX, int targetY) {
        int startX = x1;
        int endX = x2;
        int startY = y1;
        int endY = y2;
        int dx = endX - startX;
        int dy = endY - startY;
        int stepX;
        if (dx < 0) {
            stepX = -1;
            dx = -dx;
        } else if (dx > 0) {
            stepX = 1;
        } else {
            stepX = 0;
        }
        int stepY;
        if (dy < 0) {
            stepY = -1;
            dy = -dy;
        } else if (dy > 0) {
            stepY = 1;
        } else {
            stepY = 0;
        }
        int steps = dx > dy ? dx : dy;
        int x = startX;
        int y = startY;
        int errX = dx;
        int errY = dy;
        for (int n = 0; n < steps; n++) {
            g.drawLine(x, y, targetX, targetY);
            errX += dx;
            errY += dy;
            if (errX > steps) {
                errX -= steps;
                x += stepX;
            }
            if (errY > steps) {
                errY -= steps;
                y += stepY;
            }
        }
        g.drawLine(endX, endY, targetX, targetY);
    }

    /**
     * value packs a frame in the thousands and a position in the rest; the offset from 500 moves x
     * quadratically. With centerX 88 and value 2900 the offset 400 gives 160000 * 88 / 200000 =
     * 70, so x is 158 with sprite 14 frame 1; frame 0 draws sprite 15 instead.
     */
    public static void drawPendulum(Graphics g, int y, int value) {
        int frame = value / 1000;
        int offset = value % 1000 - 500;
        int sign = offset < 0 ? -1 : 1;
        int centerX = GameCanvas.screenWidth >> 1;
        int x = centerX + offset * offset * centerX / 200000 * sign;
        if (frame > 0) {
            drawSprite(g, x, y, 14, 3 - frame);
        } else {
            drawSprite(g, x, y, 15, 0);
        }
    }

    /**
     * Builds the standard eight-int record with no animation running.
     */
    public static int[] createSprite(int x, int y, int sprite, int frame) {
        return createSpriteData(8, x, y, sprite, frame);
    }

    /**
     * Index 0 stays 0, 1 and 2 hold the position, 3 and 4 the animation and its position (-1 for
     * none), 5 and 6 the sprite and frame, 7 is 0; size must be at least 8.
     */
    public static int[] createSpriteData(int size, int x, int y, int sprite, int frame) {
        int[] data = new int[size];
        data[1] = x;
        data[2] = y;
        data[3] = -1;
        data[4] = -1;
        data[5] = sprite;
        data[6] = frame;
        data[7] = 0;
        return data;
    }

    /**
     * Starts with every field 0 and no saved stage; a stored record fills the fields in order, and
     * a short or unreadable record keeps the defaults for the rest.
     */
    public static void loadProgress() {
        saveData = new int[8];
        saveData[0] = -1;
        if (recordStoreExists(2)) {
            DataInputStream dataInput = null;
            try {
                ByteArrayInputStream bytes = new ByteArrayInputStream(readRecord(2));
                dataInput = new DataInputStream(bytes);
                for (int n = 0; n < saveData.length; n++) {
                    saveData[n] = dataInput.readInt();
                }
            } catch (Exception ex) {
            } finally {
                try {
                    dataInput.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Writes the eight ints big-endian, 32 bytes, to record store 2.
     */
    public static void saveProgress() {
        DataOutputStream dataOutput = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(bytes);
            for (int n = 0; n < saveData.length; n++) {
                dataOutput.writeInt(saveData[n]);
            }
            writeRecord(2, bytes.toByteArray());
        } catch (Exception ex) {
        } finally {
            try {
                dataOutput.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sets instance before anything that reads resources, loads colors and fonts before the canvas
     * thread starts painting, then loads settings, hides the menu and leaves the rest to a
     * LoaderThread with 1. The null check keeps a second construction from rebuilding the canvas.
     */
    public GameMidlet() {
        instance = this;
        if (canvas == null) {
            canvas = new GameCanvas(this);
            GameCanvas.colors = loadColors();
            GameCanvas.fonts = loadFonts();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.thread = new Thread(canvas);
            canvas.thread.start();
            loadSettings();
            hideMenu();
            new LoaderThread(canvas, 1, -1);
        }
    }

    /**
     * Only notifies the platform; players and record stores are not touched here.
     */
    public void destroyApp(boolean pUncond) {
        notifyDestroyed();
    }

    /**
     * Forwards the pause to the canvas when it exists.
     */
    public void pauseApp() {
        if (canvas != null) {
            canvas.pauseGame();
        }
    }

    /**
     * Empty; start-up work happens in the constructor.
     */
    protected void startApp() {
    }

    /**
     * Empty; this MIDlet reacts to no commands.
     */
    public void commandAction(Command pCmd, Displayable pDisp) {
    }
}
