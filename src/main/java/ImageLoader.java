/*
 * Turns a resource path into an Image, rethrowing a failed load's IOException as a
 * RuntimeException naming the path.
 */
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Loads images from the class path.
 */
public class ImageLoader {
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load " + path);
        }
    }
}
