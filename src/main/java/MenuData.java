/**
 * The main menu entries and the character order of the font images.
 */
public class MenuData {
    /**
     * Index i of menuImagePaths, menuSelectedImagePaths and menuScreens is the same entry.
     */
    public static final String[] menuImagePaths = {"/profiles.png", "/newprofile.png", "/settings.png", "/help.png", "/about.png", "/exit.png"};
    public static final String[] menuSelectedImagePaths = {"/profiles_on.png", "/newprofile_on.png", "/settings_on.png", "/help_on.png", "/about_on.png", "/exit_on.png"};
    /**
     * 1001 profiles, 1002 new profile, 1003 settings, 1004 help, 1005 about, 1006 exit.
     */
    public static final int[] menuScreens = {1001, 1002, 1003, 1004, 1005, 1006};
    /**
     * The characters of fontes.png and bold.png, in frame order.
     */
    public static final String charTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя0123456789.:'\"+-?";
}
