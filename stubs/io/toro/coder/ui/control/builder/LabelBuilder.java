// Stand-in for the IDE's label builder (io.toro.coder.ui.control.builder).
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LabelBuilder extends ControlBuilder<Label, LabelBuilder> {

  private LabelBuilder(Label label) {
    super(label);
  }

  public static LabelBuilder newLabel(Composite parent, String text) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);
    return new LabelBuilder(label);
  }
}
