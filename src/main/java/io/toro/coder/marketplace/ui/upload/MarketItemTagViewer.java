/*
 * A string table viewer for market item tags that also holds a set of tags the user may choose
 * from. Instances come only from newTagViewer, which runs a builder on the new viewer. init
 * creates the empty available-tags set, and createEditingSupport passes that same set to the
 * editing support, so tags added to it later are offered when a cell is edited.
 */
package io.toro.coder.marketplace.ui.upload;

import io.toro.coder.ui.control.StringTableViewer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

@SuppressWarnings("all")
public class MarketItemTagViewer extends StringTableViewer {
  @Accessors(AccessorType.PUBLIC_GETTER)
  private Set<String> availableTags;
  
  private MarketItemTagViewer(final Composite parent, final int style) {
    super(parent, style);
  }
  
  @Override
  protected void init() {
    super.init();
    LinkedHashSet<String> _newLinkedHashSet = CollectionLiterals.<String>newLinkedHashSet();
    // A LinkedHashSet keeps tags in insertion order and drops duplicates.
    this.availableTags = _newLinkedHashSet;
  }
  
  public static MarketItemTagViewer newTagViewer(final Composite parent, final int style, final Procedures.Procedure1<? super MarketItemTagViewer> builder) {
    MarketItemTagViewer _xblockexpression = null;
    {
      final MarketItemTagViewer viewer = new MarketItemTagViewer(parent, style);
      // The builder runs before the viewer is returned, so callers can fill availableTags and
      // configure the viewer in one expression.
      builder.apply(viewer);
      _xblockexpression = viewer;
    }
    return _xblockexpression;
  }
  
  protected EditingSupport createEditingSupport(final TableViewer tableViewer) {
    // The set is shared by reference, not copied, so the editor sees its current contents.
    return new MarketItemTagsEditingSupport(tableViewer, this.availableTags);
  }
  
  @Pure
  public Set<String> getAvailableTags() {
    return this.availableTags;
  }
}
