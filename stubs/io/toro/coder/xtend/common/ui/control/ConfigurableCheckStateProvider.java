// Stand-in for the IDE's Xtend check state provider (io.toro.coder.xtend.common.ui.control): checked by function.
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.xtext.xbase.lib.Functions.Function1;

/** Elements of another type, or without a function, are unchecked; none is grayed. */
public class ConfigurableCheckStateProvider<T> implements ICheckStateProvider {
  private final Class<T> type;
  private Function1<? super T, Boolean> checked;

  public ConfigurableCheckStateProvider(Class<T> type) {
    this.type = type;
  }

  public void setChecked(Function1<? super T, Boolean> checked) {
    this.checked = checked;
  }

  @Override
  public boolean isChecked(Object element) {
    return checked != null && type.isInstance(element) && checked.apply(type.cast(element));
  }

  @Override
  public boolean isGrayed(Object element) {
    return false;
  }
}
