// Stand-in for the IDE's wizard base (io.toro.coder.ui.wizard): a JFace wizard that knows the instance it works on.
package io.toro.coder.ui.wizard;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.ipackage.api.IntegratePackageManager;

import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractCoderWizard extends Wizard {
  protected final IntegrateInstanceManager instanceManager = CoderServiceUtil
      .getBundleService(IntegrateInstanceManager.class);
  protected final IntegrateInstanceStore integrateInstanceStore = instanceManager.getIntegrateInstanceStore();
  protected final IntegratePackageManager packageManager = CoderServiceUtil
      .getBundleService(IntegratePackageManager.class);
  protected Optional<IntegrateInstance> integrateInstance = Optional.empty();

  protected AbstractCoderWizard(String title, ImageDescriptor image) {
    setWindowTitle(title);
    setDefaultPageImageDescriptor(image);
  }

  /** The instance is the one named after the project of the first selected resource. */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    integrateInstance = selection.toList().stream().filter(IResource.class::isInstance).findFirst()
        .flatMap(resource -> integrateInstanceStore
            .getInstanceByName(((IResource) resource).getProject().getName()));
  }

  public void setIntegrateInstance(IntegrateInstance integrateInstance) {
    this.integrateInstance = Optional.ofNullable(integrateInstance);
  }

  public Optional<IntegrateInstance> getIntegrateInstance() {
    return integrateInstance;
  }
}
