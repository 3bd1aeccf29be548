/*
 * Loads the pictogram.png resource beside this class once as a shared icon and its Image, and
 * fails class initialization when that Image is null.
 */
package dranebex.mc.console.client.icons;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * An simple class with icons.
 * 
 */
public class Icons {
    /**
     * Icon pictogram.
     */
    public static final ImageIcon ICON = new ImageIcon(Icons.class.getResource("pictogram.png"));
    public static final Image ICON_IMAGE = ICON.getImage();

    static {
        if (ICON_IMAGE == null) {
            throw new NullPointerException();
        }
    }
}
