import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text with a font Sprite whose frames are the characters of a character table.
 */
public class TextRenderer {
    /**
     * Draws text left to right from (x, y), each character as the frame at its index in charTable;
     * a character missing from the table leaves a blank cell. A character that would pass right
     * goes on one line lower, from x again. spacing is the gap in pixels between characters.
     */
    public static void drawText(Sprite font, String text, String charTable, Graphics g, int x, int y, int right, int spacing) {
        int charX = x;
        for (int i = 0; i < text.length(); ++i) {
            if (charX + font.getWidth() > right) {
                charX = x;
                y += font.getHeight();
            }

            int frame = charTable.indexOf(text.charAt(i));
            if (frame >= 0) {
                font.setFrame(frame);
                font.setPosition(charX, y);
                font.paint(g);
            }

            charX += font.getWidth() + spacing;
        }
    }
}
