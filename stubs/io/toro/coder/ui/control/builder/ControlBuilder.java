// Stand-in for the IDE's widget builders (io.toro.coder.ui.control.builder): what every builder sets.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.widgets.Control;

public abstract class ControlBuilder<C extends Control, B extends ControlBuilder<C, B>> {
  protected final C control;

  protected ControlBuilder(C control) {
    this.control = control;
  }

  @SuppressWarnings("unchecked")
  public B layoutData(Object layoutData) {
    control.setLayoutData(layoutData);
    return (B) this;
  }

  @SuppressWarnings("unchecked")
  public B toolTipText(String toolTipText) {
    control.setToolTipText(toolTipText);
    return (B) this;
  }

  public C build() {
    return control;
  }
}
