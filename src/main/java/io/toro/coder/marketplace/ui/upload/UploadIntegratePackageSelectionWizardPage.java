/*
 * A wizard page where the user picks one Integrate instance from a read-only combo and checks the
 * instance's non-core packages in a checkbox table. Three observables tie the page together: the
 * selected instance, the list of package names the table shows and the set of checked names.
 * Changing the instance refills the list and clears the checks, and a side effect reruns
 * validation whenever the instance or the checked set changes. The wizard may preset both
 * selections through the setters before the page is built, and reads them back through the
 * getters.
 */
package io.toro.coder.marketplace.ui.upload;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.ipackage.api.IntegratePackageManager;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class UploadIntegratePackageSelectionWizardPage extends AbstractCoderWizardPage {

	/**
	 * Checked package names, bound to the table's checked items in createPage and read by validate
	 * and getSelectedIntegratePackages.
	 */
	private final IObservableSet<String> selectedIntegratePackages = new WritableSet<>();

	/**
	 * Changes here trigger the listener registered in createPage, which clears the checked names
	 * and reloads the package list.
	 */
	private final IObservableValue<IntegrateInstance> selectedIntegrateInstance = new WritableValue<IntegrateInstance>();

	/**
	 * Input of the checkbox table, refilled from getPackages whenever the instance changes.
	 */
	private final IObservableList<String> availableIntegratePackages = new WritableList<>();

	private final IntegratePackageManager packageManager;

	private final List<IntegrateInstance> integrateInstances;

	private final DataBindingContext bindingContext = new DataBindingContext();

	public UploadIntegratePackageSelectionWizardPage(IntegratePackageManager packageManager,
			List<IntegrateInstance> integrateInstances) {
		super("integrate package selection", //$NON-NLS-1$
				"Upload Integrate Package(s) to TORO Marketplace", // $NON-NLS-1$
				"Select one or multiple Integrate Packages to upload"); // $NON-NLS-1$
		this.packageManager = Objects.requireNonNull(packageManager, "null packageManager");
		this.integrateInstances = Objects.requireNonNull(integrateInstances, "null integrateInstances");
		// The page starts incomplete, and the wizard's canFinish returns this flag, so Finish
		// stays disabled until a selection exists.
		setPageComplete(false);
	}

	@Override
	protected Composite createPage(Composite parent) {
		Composite composite = Controls.newComposite(parent, it -> {
			Controls.fillGridLayout(it, 2);
			Controls.grabBoth(Controls.fillGridData(it));

			Controls.newLabel(it, "Integrate Instance:");

			Controls.newComboViewer(it, SWT.READ_ONLY, instanceViewer -> {
				Controls.hGrab(Controls.fillGridData(instanceViewer.getControl()));
				instanceViewer.setContentProvider(ArrayContentProvider.getInstance());
				Controls.labelProvider(instanceViewer, IntegrateInstance.class, provider -> provider.setText(instance -> instance.getName()));
				instanceViewer.setInput(integrateInstances);

				// Falls back to the first instance only when the wizard did not preset one; with
				// an empty instance list head gives null and the value stays null.
				if (selectedIntegrateInstance.getValue() == null) {
					selectedIntegrateInstance.setValue(IterableExtensions.head(integrateInstances));
				}

				// Still null when there are no instances, so the combo is left without a
				// selection.
				if (selectedIntegrateInstance.getValue() != null) {
					instanceViewer.setSelection(
							new StructuredSelection(selectedIntegrateInstance.getValue()));
				}

				Controls.onSelection(instanceViewer, selectionEvent -> {
					if (!selectionEvent.getStructuredSelection().isEmpty()) {
						IntegrateInstance selection = (IntegrateInstance) selectionEvent.getStructuredSelection().getFirstElement();
						// A new value is stored only for a different instance, because storing one
						// clears the checked packages through the change listener.
						if (selectedIntegrateInstance.getValue() != selection) {
							selectedIntegrateInstance.setValue(selection);
						}
					}
				});
			});

			Controls.vTop(Controls.defaultGridData(Controls.newLabel(it, "Integrate Packages:")));

			Controls.newCheckboxTable(it, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, table -> {
				Controls.grabBoth(Controls.fillGridData(table.getControl()));
				ObservableListContentProvider contentProvider = new ObservableListContentProvider();
				table.setContentProvider(contentProvider);
				Controls.labelProvider(table, String.class, provider -> {
						provider.setImage(name -> CoderUIPlugin.getImage(Images.INTEGRATE_PACKAGE));
						provider.setText(name -> name);
				});
				
				Controls.checkStateProvider(table, String.class, provider -> {
						// Reads the checked set, so package names preset by the wizard show as
						// checked when the table is first filled.
						provider.setChecked(name -> selectedIntegratePackages.contains(name));
				});
				
				// Initial fill for whatever instance is selected at this point, done before the
				// listener exists so it does not clear preset checks.
				Iterables.addAll(availableIntegratePackages, getPackages());
				selectedIntegrateInstance.addChangeListener((ChangeEvent event) -> {
					// Switching instance replaces the whole list with that instance's packages and
					// clears the checked names, which belong to the previous instance.
					selectedIntegratePackages.clear();
					availableIntegratePackages.clear();
					Iterables.addAll(availableIntegratePackages, getPackages());
				});
				
				table.setInput(availableIntegratePackages);
				// Keeps the checked-name set and the table's checked items in step in both
				// directions, so user clicks update the set and set changes update the table.
				bindingContext.bindSet(
					selectedIntegratePackages,
					ViewerProperties.checkedElements(String.class).observe((org.eclipse.jface.viewers.Viewer) table)
				);
			});

			// Runs validate once now and again whenever an observable it read, the instance value
			// or the checked set, changes.
			ISideEffect.create(this::validate);
		});
		return composite;
	}

	public IntegrateInstance getSelectedIntegrateInstance() {
		return selectedIntegrateInstance.getValue();
	}

	public void setSelectedIntegrateInstance(IntegrateInstance integrateInstance) {
		selectedIntegrateInstance.setValue(integrateInstance);
	}
	
	public Set<String> getSelectedIntegratePackages(){
		// Returns a snapshot, so later checking or unchecking does not change a set already handed
		// out.
		return ImmutableSet.copyOf(selectedIntegratePackages);
	}
	
	/**
	 * Replaces the checked names; the result is false when the given set is empty, since nothing
	 * was added after clearing.
	 */
	public boolean setSelectedIntegratePackages(Set<String> selectedIntegratePackages) {
		this.selectedIntegratePackages.clear();
		return Iterables.addAll(this.selectedIntegratePackages, selectedIntegratePackages);
	}

	private void validate() {
		// The instance check comes first, so with no instance only that message is shown even if
		// packages are checked.
		if (selectedIntegrateInstance.getValue() == null) {
			updateErrorMessage("An Integrate instance must be selected");
		} else if (selectedIntegratePackages.isEmpty()) {
			updateErrorMessage("At least one Integrate package must be selected");
		} else {
			updateErrorMessage(null);
		}
	}

	/**
	 * Maps the selected instance's packages to their names and drops "core"; for packages core,
	 * foo and bar this gives [foo, bar], and with no instance it is an empty list.
	 */
	private List<String> getPackages() {
		return selectedIntegrateInstance.getValue() != null
			? IterableExtensions.toList(IterableExtensions.filter(
				ListExtensions.map(
					packageManager.getPackages(selectedIntegrateInstance.getValue().getName()),
					(io.toro.integrate.core.ipackage.Package pkg) -> pkg.name()),
				name -> !Objects.equals("core", name)))
			: CollectionLiterals.<String>emptyList();

	}

}
