/*
 * First wizard page. It lists the items to install in a two-column tree of name and type, with
 * each item's dependencies as child rows. Dependencies appear as plain "Depends on ..." strings,
 * and MarketItemLabelProvider shows them with a warning icon. The page description counts the
 * wizard's other pages as configurable items.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.marketplace.core.market.MarketItem;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class InstallMarketItemDetailsWizardPage extends AbstractCoderWizardPage {
	
	/**
	 * Input for the tree; the content provider turns this collection into the top-level rows.
	 */
	private List<MarketItem> marketItems;
	
	protected InstallMarketItemDetailsWizardPage(List<MarketItem> marketItems) {
		super("Installation Details", "Installation Details", null);
		this.marketItems = marketItems;
	}
	
	@Override
	protected Composite createPage(Composite composite) {
		Composite page = CompositeBuilder.newComposite(composite)
			.layout(GridLayoutFactory.swtDefaults()
				.create())
			.build();
		Composite viewerComposite = new Composite(page, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewerComposite);
		TreeColumnLayout layout = new TreeColumnLayout();
		viewerComposite.setLayout(layout);
		TreeViewer treeViewer = new TreeViewer(viewerComposite, SWT.BORDER | SWT.V_SCROLL);
		treeViewer.getTree().setHeaderVisible(true);
		final TreeViewerColumn nameCol = new TreeViewerColumn(treeViewer, SWT.NONE);
		nameCol.getColumn().setText("Name");
		// Weights 60 and 40 split the tree width between the name and type columns, and both
		// columns stay resizable.
		layout.setColumnData(nameCol.getColumn(), new ColumnWeightData(60, true));
		final TreeViewerColumn typeCol = new TreeViewerColumn(treeViewer, SWT.NONE);
		typeCol.getColumn().setText("Type");
		layout.setColumnData(typeCol.getColumn(), new ColumnWeightData(40, true));
		treeViewer.setContentProvider(new InstallationDetailsContentProvider());
		treeViewer.setLabelProvider(new MarketItemLabelProvider());
		treeViewer.setInput(marketItems);
		
		// InstallMarketplaceItemWizard adds only configuration pages after this one. With 3 pages
		// the description reads "2 configurable item(s)", and a lone details page gives "No
		// configurable item(s)".
		final int pageCount = getWizard().getPageCount();
		if (pageCount > 1) {
			setDescription((pageCount - 1) + " configurable item(s)");
		} else {
			setDescription("No configurable item(s)");
		}
		
		return page;
	}
	
	/**
	 * Builds a two-level tree: collection elements at the top and dependency strings beneath each
	 * item. getParent returns null, so the viewer cannot walk up from a row.
	 */
	private class InstallationDetailsContentProvider implements ITreeContentProvider {
		@Override
		public boolean hasChildren(Object element) {
			// String rows are leaves; only an item that has dependencies can expand.
			if (element instanceof MarketItem) {
				return !((MarketItem) element).dependencies().isEmpty();
			}
			return false;
		}
		
		@Override
		public Object getParent(Object element) {
			return null;
		}
		
		@Override
		public Object[] getElements(Object inputElement) {
			// Input that is not a collection gives an empty tree rather than an error.
			if (inputElement instanceof Collection) {
				return ((Collection<?>) inputElement).toArray();
			}
			return new Object[0];
		}
		
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof MarketItem) {
				MarketItem marketItem = (MarketItem) parentElement;
				return marketItem.dependencies().stream()
					.map(item -> ("Depends on " + item.name()))
					.toArray();
			}
			return new Object[0];
		}
	}

}
