// Stand-in for the IDE's button builder (io.toro.coder.ui.control.builder).
package io.toro.coder.ui.control.builder;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonBuilder extends ControlBuilder<Button, ButtonBuilder> {

  private ButtonBuilder(Button button) {
    super(button);
  }

  public static ButtonBuilder newButton(Composite parent, int style) {
    return new ButtonBuilder(new Button(parent, style));
  }

  /** A push button with the text. */
  public static ButtonBuilder newButton(Composite parent, String text) {
    ButtonBuilder builder = newButton(parent, SWT.PUSH);
    builder.control.setText(text);
    return builder;
  }

  public ButtonBuilder selectionListener(SelectionListener listener) {
    control.addSelectionListener(listener);
    return this;
  }

  public ButtonBuilder selectionListener(Consumer<SelectionEvent> listener) {
    return selectionListener(SelectionListener.widgetSelectedAdapter(listener));
  }
}
