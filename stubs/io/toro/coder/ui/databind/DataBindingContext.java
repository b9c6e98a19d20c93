// Stand-in for the IDE's binding helpers (io.toro.coder.ui.databind), on JFace data binding.
package io.toro.coder.ui.databind;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataBindingContext extends org.eclipse.core.databinding.DataBindingContext {
  private static final int TYPING_DELAY = 400;

  /** The combo's selection and the value follow each other. */
  public void bind(ComboViewer combo, IObservableValue value) {
    bindSelection(combo, value);
  }

  /** The label shows the value. */
  public void bind(Label label, IObservableValue value) {
    bindValue(WidgetProperties.text().observe(label), value,
        new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER), null);
  }

  /** The value takes the typed text once typing pauses; the text shows the value. */
  public void bindDelayed(Text text, IObservableValue<String> value) {
    bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(TYPING_DELAY, text), value);
  }

  /** The viewer's single selection and the value follow each other. */
  public void bindSelection(Viewer viewer, IObservableValue value) {
    bindValue(ViewerProperties.singleSelection().observe(viewer), value);
  }
}
