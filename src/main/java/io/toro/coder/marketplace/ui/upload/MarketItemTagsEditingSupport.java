/*
 * Provides cell editing for a tag table whose input is a mutable List of strings, using one
 * editable combo cell editor created on first use. On each edit, getCellEditor refreshes the
 * combo's choices to the available tags minus those already listed, and installs a validator bound
 * to the edited element. getValue hands the element itself to the editor. setValue writes the
 * trimmed text back into the list at the element's index and selects it.
 */
package io.toro.coder.marketplace.ui.upload;

import com.google.common.base.Objects;

import io.toro.coder.marketplace.ui.MarketplaceMessages;
import io.toro.coder.messages.Messages;
import io.toro.coder.ui.control.celleditor.CellEditorListener;
import io.toro.coder.ui.control.celleditor.EditableComboBoxViewerCellEditor;
import io.toro.coder.xtend.common.annotations.Lazy;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
class MarketItemTagsEditingSupport extends EditingSupport {
  private final TableViewer viewer;
  
  private final Collection<String> availableTags;
  
  /**
   * Allows word characters, hyphens and whitespace, 1 to 50 of them. matches() needs the whole
   * string to fit, so "rest api" passes and "c++" fails.
   */
  private final Pattern marketplaceTagPattern = Pattern.compile("[\\w\\-\\s]{1,50}$");
  
  @Lazy
  private EditableComboBoxViewerCellEditor comboCellEditor;
  
  public MarketItemTagsEditingSupport(final TableViewer viewer, final Collection<String> availableTags) {
    super(viewer);
    this.viewer = viewer;
    this.availableTags = availableTags;
  }
  
  @Override
  protected boolean canEdit(final Object element) {
    // Any non-null row can be edited.
    return (element != null);
  }
  
  @Override
  protected CellEditor getCellEditor(final Object element) {
    CellEditor _xblockexpression = null;
    {
      final Procedures.Procedure1<EditableComboBoxViewerCellEditor> _function = (EditableComboBoxViewerCellEditor editor) -> {
        // The list is read at edit time, so the choices and the duplicate check reflect the
        // current rows.
        final List<String> existingTags = this.getExistingTags();
        // only offer tags that are not already in the list
        this.getComboCellEditor().setInput(IterableExtensions.<String>toList(IterableExtensions.<String>filter(this.availableTags, (String it) -> {
          return (!existingTags.contains(it));
        })));
        // The checks run in order and the first failing one returns its message. Null means the
        // value is valid.
        final ICellEditorValidator _function_1 = (Object value) -> {
          final String tag = ((String) value);
          boolean _isBlank = StringUtils.isBlank(tag);
          if (_isBlank) {
            return Messages.cannotBeBlank("Tag");
          }
          int _length = tag.length();
          // Length is checked before the pattern, so 51 letters yields maximumLengthIs(50) rather
          // than invalidTagName.
          boolean _greaterThan = (_length > 50);
          if (_greaterThan) {
            return Messages.maximumLengthIs(50);
          }
          boolean _matches = this.marketplaceTagPattern.matcher(tag).matches();
          boolean _not = (!_matches);
          if (_not) {
            return MarketplaceMessages.invalidTagName();
          }
          final Functions.Function1<String, Boolean> _function_2 = (String it) -> {
            // The reference comparison skips the row being edited, so keeping a tag unchanged is
            // not a duplicate. The candidate is trimmed, so " api" clashes with an existing "api".
            if ((it != element)) {
              return Boolean.valueOf(Objects.equal(it, tag.trim()));
            } else {
              return Boolean.valueOf(false);
            }
          };
          boolean _exists = IterableExtensions.<String>exists(existingTags, _function_2);
          if (_exists) {
            return Messages.alreadyExists(tag);
          }
          return null;
        };
        editor.setValidator(_function_1);
      };
      // operator_doubleArrow applies the block to the shared editor and returns it, so one editor
      // instance serves every row.
      _xblockexpression = ObjectExtensions.<EditableComboBoxViewerCellEditor>operator_doubleArrow(this.getComboCellEditor(), _function);
    }
    return _xblockexpression;
  }
  
  @Override
  protected Object getValue(final Object element) {
    return element;
  }
  
  @Override
  protected void setValue(final Object element, final Object value) {
    // A null value leaves the list and the selection unchanged.
    if ((value == null)) {
      return;
    }
    final Object input = this.viewer.getInput();
    final List<String> tags = ((List<String>) input);
    // indexOf finds the first equal string, so if the list holds equal strings the first one is
    // replaced.
    final int index = tags.indexOf(element);
    final String trimmedValue = ((String) value).trim();
    tags.set(index, trimmedValue);
    final StructuredSelection selection = new StructuredSelection(trimmedValue);
    this.viewer.setSelection(selection);
  }
  
  public List<String> getExistingTags() {
    // The viewer input is cast to a List, so editing requires the input to be a mutable List of
    // strings.
    final Object input = this.viewer.getInput();
    return ((List<String>) input);
  }
  
  private EditableComboBoxViewerCellEditor initComboCellEditor() {
    EditableComboBoxViewerCellEditor _xblockexpression = null;
    {
      final Table table = this.viewer.getTable();
      final EditableComboBoxViewerCellEditor cellEditor = new EditableComboBoxViewerCellEditor(table);
      cellEditor.setContentProvider(ArrayContentProvider.getInstance());
      final CellEditorListener listener = new CellEditorListener(cellEditor);
      cellEditor.addListener(listener);
      _xblockexpression = cellEditor;
    }
    return _xblockexpression;
  }
  
  public EditableComboBoxViewerCellEditor getComboCellEditor() {
    // The editor is created on the first call and kept afterwards. It is built on the viewer's
    // table, which must exist by then.
    if (this.comboCellEditor == null) {
      this.comboCellEditor = initComboCellEditor();
    }
    return this.comboCellEditor;
  }
}
