import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Loads each image path once and hands back the same Image after that.
 */
public class ImageCache {
    private static Hashtable images = new Hashtable();

    public static Image getImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            image = ImageLoader.loadImage(path);
            images.put(path, image);
        }
        return image;
    }
}
