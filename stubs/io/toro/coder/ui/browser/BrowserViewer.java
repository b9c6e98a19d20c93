// Stand-in for the IDE's browser panel (io.toro.coder.ui.browser): the project shows it without tool bar or URL bar.
package io.toro.coder.ui.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BrowserViewer {
  private final Browser browser;

  /** This stand-in builds the bare browser, as the project asks for it (no tool bar, no URL bar). */
  public BrowserViewer(Composite parent, boolean showToolBar, boolean showUrlBar, int style) {
    if (showToolBar || showUrlBar) {
      throw new UnsupportedOperationException("The browser's tool bar and URL bar are not in this stand-in");
    }
    browser = new Browser(parent, style);
  }

  public Control getControl() {
    return browser;
  }

  public Browser getBrowser() {
    return browser;
  }
}
