/*
 * A wizard that uploads chosen Integrate packages to the marketplace. init builds the selection
 * page over connected instances, presets it from the workbench selection, and creates one details
 * page per non-core package of each instance. canFinish recomputes which details pages belong to
 * the checked packages and adds any not yet in the wizard; getNextPage chains the selection page
 * through those pages. performFinish turns them into market items and runs the upload job for the
 * selected instance.
 */
package io.toro.coder.marketplace.ui.upload;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.wizard.AbstractCoderWizard;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class UploadIntegratePackageWizard extends AbstractCoderWizard {

	/**
	 * Built in init, so init must run before addPages registers it.
	 */
	private UploadIntegratePackageSelectionWizardPage packageSelectionPage;
	/**
	 * One details page per non-core package per connected instance; the linked multimap keeps
	 * pages in the order the package manager returned them.
	 */
	private Multimap<IntegrateInstance, UploadIntegratePackageDetailsWizardPage> instanceToPages;
	/**
	 * Details pages for the currently checked packages, recomputed in canFinish and used by
	 * getNextPage and performFinish.
	 */
	private List<UploadIntegratePackageDetailsWizardPage> currentPackageDetailsPages;

	public UploadIntegratePackageWizard() {
		super("Upload to TORO Marketplace", CoderUIPlugin.getImageDescriptor(Images.MARKETPLACE_WIZARD));
		// Keeps Next and Back visible even though only the selection page exists when the wizard
		// opens; details pages are added later.
		setForcePreviousAndNextButtons(true);
		instanceToPages = LinkedHashMultimap.create();
		currentPackageDetailsPages = CollectionLiterals.newArrayList();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);

		// Only connected instances are offered, for both the combo and the details pages built
		// below.
		List<IntegrateInstance> integrateInstances = IterableExtensions.toList(
			IterableExtensions.filter(integrateInstanceStore.getInstances(), instance -> instance.isConnected()));
		packageSelectionPage = new UploadIntegratePackageSelectionWizardPage(
			packageManager,
			integrateInstances
		);

		// With a preset instance, checks the selected resources that are Integrate packages,
		// excluding the core package, in a project named after that instance, using each resource
		// name as the package name.
		integrateInstance.ifPresent(selectedInstance -> {
			packageSelectionPage.setSelectedIntegrateInstance(selectedInstance);
			packageSelectionPage.setSelectedIntegratePackages(
				IterableExtensions.toSet(IterableExtensions.map(IterableExtensions.filter(
					selection.toList(),
					(Object element) ->
						element instanceof IResource && 
						Objects.equal(((IResource) element).getProject().getName(), selectedInstance.getName())
						&& CoderResourceUtil.isIntegratePackage((IResource) element)
						&& !CoderResourceUtil.isIntegrateCorePackage((IResource) element)),
					(Object element) -> ((IResource) element).getName())));
		});


		// Pages for every instance are created up front but join the wizard only when canFinish
		// finds their package checked.
		integrateInstances.forEach(instance -> {
			List<UploadIntegratePackageDetailsWizardPage> packagePages = IterableExtensions.toList(
				IterableExtensions.map(
					IterableExtensions.filter(
						packageManager.getPackages(instance.getName()),
						pkg -> !pkg.name().equals("core")),
					pkg -> new UploadIntegratePackageDetailsWizardPage(pkg.name())));
			instanceToPages.putAll(instance, packagePages);
		});

	}

	@Override
	public boolean performFinish() {
		// Items follow the page order computed by the last canFinish call, one per checked
		// package.
		List<IntegratePackageMarketItem> items = ImmutableList.copyOf(
			ListExtensions.map(currentPackageDetailsPages,
				page -> new IntegratePackageMarketItem(page.getPackageName(), page.makeMarketItem()))
		);
		IntegrateInstance integrateInstance = packageSelectionPage.getSelectedIntegrateInstance();
		UploadIntegratePackageMarketItemJob job = new UploadIntegratePackageMarketItemJob(instanceManager, integrateInstance, items);
		CoderUIJobRunner
			.getInstance().runUIJob("Uploading Integrate Package(s) to TORO Marketplace", getShell(), job, false);
		// Returning true closes the wizard while the upload runs as a job.
		return true;
	}

	@Override
	public boolean canFinish() {
		// Details pages of the currently selected instance; an instance without non-core packages
		// yields none.
		Collection<UploadIntegratePackageDetailsWizardPage> packageDetailsPages = instanceToPages.get(packageSelectionPage.getSelectedIntegrateInstance());
		if (packageDetailsPages != null && !packageDetailsPages.isEmpty()) {
			// Keeps page order, filtered by checked names; pages foo, bar and baz with {baz, foo}
			// checked give [foo, baz].
			currentPackageDetailsPages = IterableExtensions.toList(IterableExtensions.filter(packageDetailsPages,
				page -> packageSelectionPage.getSelectedIntegratePackages().contains(page.getPackageName())));
			for (UploadIntegratePackageDetailsWizardPage page : currentPackageDetailsPages) {
				// Each page is added once; pages for packages later unchecked stay added but
				// getNextPage no longer reaches them.
				if (!Arrays.asList(getPages()).contains(page)) {
					addPage(page);
				}
			}
		} else {
			currentPackageDetailsPages = CollectionLiterals.newArrayList();
		}
		// Completion depends only on the selection page; details pages do not block Finish.
		return packageSelectionPage.isPageComplete();
	}

	@Override
	public void addPages() {
		addPage(packageSelectionPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page instanceof UploadIntegratePackageDetailsWizardPage) {
			int index = currentPackageDetailsPages.indexOf(page);
			// Index -1 means a page whose package is no longer checked, and navigation ends there
			// just as on the last page.
			if (index == currentPackageDetailsPages.size() - 1 || index == -1) {
				return null;
			}
			return currentPackageDetailsPages.get(index + 1);
		} else if (page instanceof UploadIntegratePackageSelectionWizardPage) {
			// The selection page leads to the first checked package's details page, or nowhere
			// when none is checked.
			if (!currentPackageDetailsPages.isEmpty()) {
				return IterableExtensions.head(currentPackageDetailsPages);
			}
			return null;
		} else {
			return null;
		}
	}

}
