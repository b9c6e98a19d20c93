// Stand-in for the IDE's text builder (io.toro.coder.ui.control.builder).
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextBuilder extends ControlBuilder<Text, TextBuilder> {

  private TextBuilder(Text text) {
    super(text);
  }

  public static TextBuilder newText(Composite parent, int style) {
    return new TextBuilder(new Text(parent, style));
  }

  public TextBuilder modifyListener(ModifyListener listener) {
    control.addModifyListener(listener);
    return this;
  }
}
