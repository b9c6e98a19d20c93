// Stand-in for the IDE's link opener (io.toro.coder.ui.browser): the system browser, or a browser window.
package io.toro.coder.ui.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class BrowserUtil {

  private BrowserUtil() {
  }

  public static void openUrl(String url, boolean external) {
    if (external) {
      Program.launch(url);
      return;
    }
    Shell shell = new Shell(Display.getCurrent());
    shell.setText(url);
    shell.setLayout(new FillLayout());
    new Browser(shell, 0).setUrl(url);
    shell.setSize(800, 600);
    shell.open();
  }
}
