/*
 * Drives the game end to end in a headless MicroEmulator: tests press keys through the emulator's
 * DisplayAccess and sleep so its event thread can act. They check results three ways: MainCanvas's
 * private screen, cursor and setting fields read by reflection, a canvas painted into a Recorder,
 * and profile counts from the DragRaceBD store. In these checks screen 1000 is the menu and 1001
 * to 1006 are the menu entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Each test starts the MIDlet as the emulator does, with a new in-memory record store, and uses
 * it through the keys and commands a user has.
 */
public class Racha3DTest {
    /**
     * Key codes as the emulated device reports them to keyPressed; game keys and soft keys arrive
     * as these negative values.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;
    private MainCanvas menu;

    /** Records what a paint draws: the strings, the images and the y of each font frame. */
    private static class Recorder extends Graphics {
        /**
         * Each drawString appends its string and a bar, so one paint gives a string such as
         * "Ann|Bob|" in drawing order.
         */
        String text = "";
        Vector images = new Vector();
        Vector frameYs = new Vector();

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void setFont(Font font) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            text += s + "|";
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.addElement(img);
        }

        public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
            // A Sprite frame is drawn through drawRegion; y is boxed, so contains compares by
            // value and each text row is listed once, top row first.
            if (!frameYs.contains(y)) {
                frameYs.addElement(y);
            }
        }
    }

    @Before
    public void start() throws InterruptedException {
        // The system class loader makes the MIDlet use the test's own classes, so Racha3D's
        // statics seen here are the running game's.
        Headless.main(new String[] {"--appclassloader", "system", "Racha3D"});
        // Waiting for anything other than null returns the first screen the MIDlet sets, the menu
        // canvas.
        menu = (MainCanvas) waitForScreenOtherThan(null);
        // Every test is a first start of the program. The emulator paints the current MIDlet's
        // screen on the last test's canvas's repaints, so this waits for the new canvas to be
        // that screen.
        Racha3D.introShown = false;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // The emulator hands every opener the same record store, which one close closes for all, so
    // these leave it open for the canvas.
    private static void addProfiles(String[] names) {
        ProfileStore store = new ProfileStore("DragRaceBD");
        for (int i = 0; i < names.length; ++i) {
            store.addProfile(new Profile(names[i]));
        }
    }

    private static int profileCount() {
        return new ProfileStore("DragRaceBD").getProfileCount();
    }

    private static Object field(MainCanvas canvas, String name) throws Exception {
        // The name must match a field declared on MainCanvas itself; a wrong name fails the test
        // with NoSuchFieldException.
        Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    private int screen() throws Exception {
        return ((Integer) field(menu, "screen")).intValue();
    }

    private boolean setting(String name) throws Exception {
        return ((Boolean) field(menu, name)).booleanValue();
    }

    /**
     * Calls paint directly on the test thread, capturing one frame of whatever state the canvas
     * holds at that moment.
     */
    private static Recorder paint(MainCanvas canvas) {
        Recorder g = new Recorder();
        canvas.paint(g);
        return g;
    }

    private static void press(int key) throws InterruptedException {
        // The sleeps give the emulator's event thread time to deliver the press and release before
        // the next key or check.
        display().keyPressed(key);
        Thread.sleep(100);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    private static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; ++i) {
            press(key);
        }
    }

    private static Displayable waitForScreenOtherThan(Displayable old) throws InterruptedException {
        // Polls at most 100 times 50 ms, about five seconds; the assert then fails if the screen
        // never changed.
        for (int i = 0; i < 100 && display().getCurrent() == old; ++i) {
            Thread.sleep(50);
        }
        assertNotSame(old, display().getCurrent());
        return display().getCurrent();
    }

    // Sleeps until the menu canvas has stood for the given time; input counts after 4000 ms
    private void waitPastStart(long millis) throws Exception {
        // For example startTime 1000, millis 4200 and now 3000 gives a 2200 ms sleep; a time
        // already passed gives a negative wait, clamped to zero.
        long wait = ((Long) field(menu, "startTime")).longValue() + millis - System.currentTimeMillis();
        Thread.sleep(Math.max(wait, 0));
    }

    private void waitForInput() throws Exception {
        // 200 ms beyond the 4000 ms start delay leaves a margin for thread timing.
        waitPastStart(4200);
    }

    private void command(String label) throws Exception {
        Displayable shown = display().getCurrent();
        // Commands come from the emulator's UI of the current screen, so only commands actually
        // added to it can be found.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); ++i) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, shown);
            }
        }
        // The cast assumes the command leads back to the menu, as Back and OK both do here; the
        // new canvas replaces menu and restarts its start delay.
        menu = (MainCanvas) waitForScreenOtherThan(shown);
    }

    @Test
    public void startShowsStudioThenGameLogoThenMenu() throws Exception {
        assertTrue(paint(menu).images.contains(ImageCache.getImage("/benderlogo.png")));
        waitPastStart(3000);
        Recorder g = paint(menu);
        // After 3000 ms only the game logo is drawn, and introShown stays false until the menu
        // itself appears.
        assertEquals(1, g.images.size());
        assertSame(ImageCache.getImage("/gamelogo.png"), g.images.elementAt(0));
        assertFalse(Racha3D.introShown);
        waitForInput();
        assertTrue(paint(menu).images.contains(ImageCache.getImage("/profiles_on.png")));
        assertTrue(Racha3D.introShown);
    }

    @Test
    public void menuMovesOverSixEntriesAndOpensOnlyAfterFourSeconds() throws Exception {
        press(FIRE);
        // Fire before the input delay is ignored, so the menu stays open.
        assertEquals(1000, screen());
        waitForInput();
        press(UP);
        // Up at the first entry and seven downs from there show that the cursor stops at both ends
        // instead of wrapping.
        assertEquals(0, ((Integer) field(menu, "cursor")).intValue());
        press(DOWN, 7);
        assertEquals(5, ((Integer) field(menu, "cursor")).intValue());
        press(UP);
        press(FIRE);
        assertEquals(1005, screen());
    }

    @Test
    public void profilesShowNamesOrEmptyAndGoBack() throws Exception {
        addProfiles(new String[] {"Ann", "Bob"});
        waitForInput();
        press(FIRE);
        // Five row labels are drawn first, then the saved names, with Empty filling the remaining
        // rows.
        assertEquals("1: |2: |3: |4: |5: |Ann|Bob|Empty|Empty|Empty|", paint(menu).text);
        press(DOWN, 2);
        // Fire on an empty row leaves the list open on the same canvas.
        press(FIRE);
        assertEquals(1001, screen());
        assertSame(menu, display().getCurrent());
        press(SOFT_LEFT);
        assertEquals(1000, screen());
        // A profile added while the menu shows appears when the list is opened again, so the list
        // is read on each opening.
        addProfiles(new String[] {"Cy"});
        press(FIRE);
        assertEquals("1: |2: |3: |4: |5: |Ann|Bob|Cy|Empty|Empty|", paint(menu).text);
    }

    @Test
    public void playPaintsLoadingThenRaceStandInNamingTheProfile() throws Exception {
        addProfiles(new String[] {"Ann"});
        waitForInput();
        press(FIRE);
        // Kept because the loading frame must be painted on the list canvas after the race form
        // has replaced it on the display.
        MainCanvas list = menu;
        press(FIRE);
        Form race = (Form) waitForScreenOtherThan(list);
        assertEquals("Loading...|", paint(list).text);
        assertEquals("Ann", ((StringItem) race.get(0)).getText());
        command("Back");
        assertEquals(1000, screen());
    }

    @Test
    public void eraseDeletesTheNamedProfileOnlyOnConfirm() throws Exception {
        addProfiles(new String[] {"Ann"});
        waitForInput();
        press(FIRE);
        press(DOWN);
        // Clear on an empty row is ignored; on a saved row it opens confirmation screen 1007,
        // which draws the profile name.
        press(CLEAR);
        assertEquals(1001, screen());
        press(UP);
        press(CLEAR);
        assertEquals(1007, screen());
        assertEquals("Ann|", paint(menu).text);
        // The left soft key cancels, keeping the record; the later clear and fire delete it and
        // leave the list with five Empty rows.
        press(SOFT_LEFT);
        assertEquals(1001, screen());
        assertEquals(1, profileCount());
        press(CLEAR);
        press(FIRE);
        assertEquals(1001, screen());
        assertEquals("1: |2: |3: |4: |5: |Empty|Empty|Empty|Empty|Empty|", paint(menu).text);
        assertEquals(0, profileCount());
    }

    @Test
    public void newProfileIsAddedOnOkOnly() throws Exception {
        waitForInput();
        press(DOWN);
        press(FIRE);
        waitForScreenOtherThan(menu);
        // Back from the name box saves nothing; the OK path then shows the typed name in the first
        // row.
        command("Back");
        assertEquals(0, profileCount());
        waitForInput();
        press(DOWN);
        press(FIRE);
        ((TextBox) waitForScreenOtherThan(menu)).setString("Cleo");
        command("OK");
        waitForInput();
        press(FIRE);
        assertEquals("1: |2: |3: |4: |5: |Cleo|Empty|Empty|Empty|Empty|", paint(menu).text);
    }

    @Test
    public void newProfileWithFiveSavedShowsTheWrappedFullMessage() throws Exception {
        addProfiles(new String[] {"A", "B", "C", "D", "E"});
        waitForInput();
        press(DOWN);
        press(FIRE);
        // With five profiles saved, New profile opens message screen 1008 instead of the name box.
        assertEquals(1008, screen());
        // Four distinct row heights show the message's font frames wrapping onto several lines.
        assertEquals(Arrays.asList(93, 102, 111, 144), paint(menu).frameYs);
        press(SOFT_LEFT);
        assertEquals(1000, screen());
        assertEquals(5, profileCount());
    }

    @Test
    public void settingsKeepConfirmedValuesAndDropOthers() throws Exception {
        Racha3D.setMusicEnabled(true);
        Racha3D.setVibrationEnabled(true);
        waitForInput();
        press(DOWN, 2);
        press(FIRE);
        press(LEFT);
        press(DOWN);
        press(LEFT);
        // Left turns both rows off on the canvas only; the soft left key below leaves the game's
        // stored settings unchanged.
        assertFalse(setting("musicOn") || setting("vibrationOn"));
        press(SOFT_LEFT);
        assertTrue(Racha3D.isMusicEnabled() && Racha3D.isVibrationEnabled());
        press(DOWN, 2);
        press(FIRE);
        // Reopening settings starts from the stored values, and fire stores the music change while
        // vibration stays on.
        assertTrue(setting("musicOn") && setting("vibrationOn"));
        press(LEFT);
        press(FIRE);
        assertFalse(Racha3D.isMusicEnabled());
        assertTrue(Racha3D.isVibrationEnabled());
        press(DOWN, 2);
        press(FIRE);
        assertFalse(setting("musicOn"));
    }

    @Test
    public void helpShowsTheKeysAndReturnsToMenuWithoutSplash() throws Exception {
        waitForInput();
        press(DOWN, 3);
        press(FIRE);
        Form help = (Form) waitForScreenOtherThan(menu);
        assertTrue(((StringItem) help.get(0)).getText().indexOf("clear key") >= 0);
        command("Back");
        // introShown is already true, so the returning menu skips the studio logo.
        assertFalse(paint(menu).images.contains(ImageCache.getImage("/benderlogo.png")));
    }

    @Test
    public void aboutReturnsOnFireAndOnSoftKey() throws Exception {
        waitForInput();
        press(DOWN, 4);
        press(FIRE);
        assertEquals(1005, screen());
        // Both fire and the right soft key leave About for the menu.
        press(FIRE);
        assertEquals(1000, screen());
        press(DOWN, 4);
        press(FIRE);
        press(SOFT_RIGHT);
        assertEquals(1000, screen());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        // Taken before exiting so the destroyed MIDlet can still be looked up.
        Racha3D midlet = Racha3D.getInstance();
        waitForInput();
        press(DOWN, 5);
        press(FIRE);
        Thread.sleep(500);
        // A null context shows the emulator processed the destruction within the 500 ms wait.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
