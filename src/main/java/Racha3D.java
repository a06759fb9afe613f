import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: it shows the main menu and the screens that the menu hands over to. Each of
 * those screens returns to the menu by showing a new MainCanvas.
 */
public class Racha3D extends MIDlet implements CommandListener {
    /**
     * False until the two splash screens have shown once.
     */
    public static boolean introShown = false;
    private static Racha3D instance;
    private static boolean musicEnabled = true;
    private static boolean vibrationEnabled = true;
    private MainCanvas mainCanvas;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);

    public Racha3D() {
        instance = this;
    }

    public static Racha3D getInstance() {
        return instance;
    }

    public void startApp() {
        this.showMenu();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    private void showMenu() {
        this.mainCanvas = new MainCanvas();
        Display.getDisplay(this).setCurrent(this.mainCanvas);
    }

    // Shows a screen whose Back command returns to the menu
    private void show(Displayable screen) {
        screen.addCommand(this.backCommand);
        screen.setCommandListener(this);
        Display.getDisplay(this).setCurrent(screen);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            ProfileStore profiles = new ProfileStore("DragRaceBD");
            profiles.addProfile(new Profile(((TextBox) d).getString()));
            profiles.close();
        }

        this.showMenu();
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    public static void paintLoadingScreen(Graphics g, int width, int height) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawString("Loading...", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void exitGame() {
        this.notifyDestroyed();
    }

    public void startNewProfile() {
        TextBox nameBox = new TextBox("Profile name", "", 12, TextField.ANY);
        nameBox.addCommand(this.okCommand);
        this.show(nameBox);
    }

    public void showHelp() {
        Form help = new Form("Help");
        help.append("Up and down choose an entry or a row, fire opens or confirms it. "
                + "Left and right switch a setting off or on. "
                + "The right soft key confirms and the left one goes back. "
                + "In the profile list, fire plays the chosen profile and the clear key erases it.");
        this.show(help);
    }

    // A stand-in for the race, which is not part of this source: it names the chosen profile.
    public void startGame() {
        Form race = new Form("Race");
        race.append(this.mainCanvas.getSelectedProfile().getName());
        this.show(race);
    }
}
