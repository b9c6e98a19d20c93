// Stand-in for the IDE's UI plug-in (io.toro.coder.ui): its images; the art is missing, so each key is a blank image.
package io.toro.coder.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class CoderUIPlugin {
  private static final Map<String, Image> IMAGES = new HashMap<>();

  private CoderUIPlugin() {
  }

  public static ImageDescriptor getImageDescriptor(String key) {
    return ImageDescriptor.createFromImageDataProvider(zoom -> {
      ImageData blank = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
      blank.transparentPixel = 0;
      return blank;
    });
  }

  /** The shared image of the key, disposed with the display. */
  public static Image getImage(String key) {
    return IMAGES.computeIfAbsent(key, missing -> getImageDescriptor(missing).createImage());
  }

  /** The IDE follows the system's theme. */
  public static boolean isDarkTheme() {
    return Display.isSystemDarkTheme();
  }

  public static Image toImage(String key) {
    return getImage(key);
  }
}
