/*
 * Supplies text and icons for the installation details tree. Market item rows show the item's name
 * and friendly type name. Dependency string rows show their text, with a warning icon in the first
 * column and nothing in the second.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.marketplace.core.market.MarketItem;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class MarketItemLabelProvider extends BaseLabelProvider implements ITableLabelProvider {
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof String) {
			if (columnIndex == 0) {
				return CoderUIPlugin.getImage("warning");
			}
		}
		return null;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		switch (columnIndex) {
			case 0:
				if (element instanceof MarketItem) {
					return ((MarketItem) element).name();
				} else if (element instanceof String) {
					return element.toString();
				}
				break;
			case 1:
				if (element instanceof MarketItem) {
					return ((MarketItem) element).type().getFriendlyName();
				}
				break;
		}
		return null;
	}

}
