// Stand-in for the IDE's computed value (io.toro.coder.ui.databind): recomputed when the observables it reads change.
package io.toro.coder.ui.databind;

import java.util.function.Supplier;

import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public final class SettableComputedValue {

  private SettableComputedValue() {
  }

  public static <T> IObservableValue<T> create(Supplier<T> supplier) {
    return ComputedValue.create(supplier);
  }
}
