// Stand-in for the IDE's keyed stack layout (io.toro.coder.ui.control.layout): shows the control put under a key.
package io.toro.coder.ui.control.layout;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class StackLayout<K> extends org.eclipse.swt.custom.StackLayout {
  private final Composite composite;
  private final Map<K, Control> controls = new HashMap<>();

  public StackLayout(Composite composite) {
    this.composite = composite;
  }

  public void put(K key, Control control) {
    controls.put(key, control);
  }

  public void setTopControl(K key) {
    topControl = controls.get(key);
    composite.layout(true, true);
  }
}
