// Stand-in for the IDE's validation helpers (io.toro.coder.ui.util).
package io.toro.coder.ui.util;

import java.net.URI;
import java.net.URISyntaxException;

public final class ValidationUtil {

  private ValidationUtil() {
  }

  public static boolean isValidURI(String text) {
    try {
      new URI(text);
      return true;
    } catch (URISyntaxException e) {
      return false;
    }
  }
}
