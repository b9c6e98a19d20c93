// Stand-in for the IDE's wizard page base (io.toro.coder.ui.wizard).
package io.toro.coder.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCoderWizardPage extends WizardPage {

  protected AbstractCoderWizardPage(String name, String title, String description) {
    super(name, title, null);
    setDescription(description);
  }

  protected abstract Composite createPage(Composite parent);

  @Override
  public void createControl(Composite parent) {
    setControl(createPage(parent));
  }

  /** Called each time the page is shown. */
  protected void setFocus() {
    getControl().setFocus();
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      setFocus();
    }
  }

  public AbstractCoderWizard getCoderWizard() {
    return (AbstractCoderWizard) getWizard();
  }

  /** Shows the message; the page is complete exactly when there is none. */
  protected void updateErrorMessage(String message) {
    setErrorMessage(message);
    setPageComplete(message == null);
  }
}
