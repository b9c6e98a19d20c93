/*
 * Reports the outcome of uploading market items in a resizable dialog. The constructor splits a
 * map of item to status into failed entries (severity ERROR) and successful ones (severity OK).
 * The dialog area then renders one block per entry inside a scrolled composite. Success blocks
 * show the item name and two links that open a browser through openBrowser; failure blocks show
 * the name, the exception message and a toggle that reveals the full stack trace. Whenever content
 * height changes, through a resize or a details toggle, updateMinSize resets the scroller's
 * minimum height. The initial window size depends on how many successes and failures there are.
 */
package io.toro.coder.marketplace.ui.upload;

import io.toro.coder.messages.Messages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.browser.BrowserUtil;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.marketplace.core.market.MarketItem;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;

@SuppressWarnings("all")
public class UploadIntegratePackageResultsDialog extends Dialog {
  /**
   * The dialog title.
   */
  private final String dialogTitle;

  /**
   * The successful Toro Market to successful status pairs.
   */
  private final List<Pair<MarketItem, IStatus>> successes;

  /**
   * The unsuccessful Toro Market to unsuccessful status pairs.
   */
  private final List<Pair<MarketItem, IStatus>> failures;

  /**
   * Constructs a dialog for reporting on Toro Market upload results.
   */
  public UploadIntegratePackageResultsDialog(final Shell parentShell, final String dialogTitle, final Map<MarketItem, IStatus> marketItemToStatus) {
    super(parentShell);
    this.dialogTitle = dialogTitle;
    // Selects failed entries by exact severity, so an entry whose severity is WARNING, INFO or
    // CANCEL lands in neither list and gets no block in the dialog.
    final Function1<Entry<MarketItem, IStatus>, Boolean> _function = (Entry<MarketItem, IStatus> it) -> {
      int _severity = it.getValue().getSeverity();
      return Boolean.valueOf((_severity == IStatus.ERROR));
    };
    final Function1<Entry<MarketItem, IStatus>, Pair<MarketItem, IStatus>> _function_1 = (Entry<MarketItem, IStatus> it) -> {
      MarketItem _key = it.getKey();
      IStatus _value = it.getValue();
      return Pair.<MarketItem, IStatus>of(_key, _value);
    };
    // List order follows the iteration order of the map's entry set, so it decides the order in
    // which blocks are stacked.
    this.failures = IterableExtensions.<Pair<MarketItem, IStatus>>toList(IterableExtensions.<Entry<MarketItem, IStatus>, Pair<MarketItem, IStatus>>map(IterableExtensions.<Entry<MarketItem, IStatus>>filter(marketItemToStatus.entrySet(), _function), _function_1));
    // Selects successful entries, again by exact severity match against OK.
    final Function1<Entry<MarketItem, IStatus>, Boolean> _function_2 = (Entry<MarketItem, IStatus> it) -> {
      int _severity = it.getValue().getSeverity();
      return Boolean.valueOf((_severity == IStatus.OK));
    };
    final Function1<Entry<MarketItem, IStatus>, Pair<MarketItem, IStatus>> _function_3 = (Entry<MarketItem, IStatus> it) -> {
      MarketItem _key = it.getKey();
      IStatus _value = it.getValue();
      return Pair.<MarketItem, IStatus>of(_key, _value);
    };
    this.successes = IterableExtensions.<Pair<MarketItem, IStatus>>toList(IterableExtensions.<Entry<MarketItem, IStatus>, Pair<MarketItem, IStatus>>map(IterableExtensions.<Entry<MarketItem, IStatus>>filter(marketItemToStatus.entrySet(), _function_2), _function_3));
  }
  
  @Override
  protected Control createDialogArea(final Composite parent) {
    Composite _xblockexpression = null;
    {
      // The scrolled composite is placed inside the standard dialog area returned by the
      // superclass, so the button bar stays outside the scrolling region.
      final Composite area = ((Composite) super.createDialogArea(parent));
      final Function1<ScrolledComposite, Control> _function = (ScrolledComposite scrolled) -> {
        Composite _xblockexpression_1 = null;
        {
          Controls.grabBoth(Controls.fillGridData(scrolled));
          Controls.fillGridLayout(scrolled);
          // With both expand flags set, the content stretches to fill the viewport. Scrollbars
          // appear only when the viewport is smaller than the minimum size, which starts at 200 by
          // 200 and is replaced by the real content height further down.
          scrolled.setExpandHorizontal(true);
          scrolled.setExpandVertical(true);
          scrolled.setMinWidth(200);
          scrolled.setMinHeight(200);
          // Any resize of the scroller recomputes the minimum height from the content's current
          // preferred size.
          final Listener _function_1 = (Event it) -> {
            this.updateMinSize(scrolled);
          };
          scrolled.addListener(SWT.Resize, _function_1);
          final Procedure1<Composite> _function_2 = (Composite content) -> {
            Controls.grabBoth(Controls.fillGridData(content));
            Controls.fillGridLayout(content);
            boolean _isEmpty = this.successes.isEmpty();
            boolean _not = (!_isEmpty);
            if (_not) {
              // index is the zero-based position in successes and is used only to decide where
              // separators go.
              final Procedure2<Pair<MarketItem, IStatus>, Integer> _function_3 = (Pair<MarketItem, IStatus> it, Integer index) -> {
                final Procedure1<CLabel> _function_4 = (CLabel label) -> {
                  label.setImage(CoderUIPlugin.getImage("ok"));
                };
                Controls.newCLabel(content, Messages.uploadSuccess(), _function_4);
                StringConcatenation _builder = new StringConcatenation();
                _builder.append("Name: ");
                String _name = it.getKey().name();
                _builder.append(_name);
                Controls.newLabel(content, _builder.toString());
                // The SWT Link shows only the anchor text as clickable. The selection handler
                // below reads the URL again from the item and does not use the href.
                StringConcatenation _builder_1 = new StringConcatenation();
                _builder_1.append("<A href=\"");
                URI _marketplaceUrl = it.getKey().marketplaceUrl();
                _builder_1.append(_marketplaceUrl);
                _builder_1.append("\">Team Workspace Link</A>");
                final Procedure1<Link> _function_5 = (Link link) -> {
                  // The tooltip shows the full target URL, since the link text itself names no
                  // address.
                  link.setToolTipText(it.getKey().marketplaceUrl().toString());
                  final Procedure1<SelectionEvent> _function_6 = (SelectionEvent it_1) -> {
                    this.openBrowser(it_1, it.getKey().marketplaceUrl());
                  };
                  Controls.onSelection(link, _function_6);
                };
                Controls.newLink(content, _builder_1.toString(), _function_5);
                StringConcatenation _builder_2 = new StringConcatenation();
                _builder_2.append("<A href=\"");
                URI _extensionDetailsUrl = it.getKey().extensionDetailsUrl();
                _builder_2.append(_extensionDetailsUrl);
                _builder_2.append("\">Extension Details Link</A>");
                final Procedure1<Link> _function_6 = (Link link) -> {
                  link.setToolTipText(it.getKey().extensionDetailsUrl().toString());
                  final Procedure1<SelectionEvent> _function_7 = (SelectionEvent it_1) -> {
                    this.openBrowser(it_1, it.getKey().extensionDetailsUrl());
                  };
                  Controls.onSelection(link, _function_7);
                };
                Controls.newLink(content, _builder_2.toString(), _function_6);
                // Puts a separator only between entries, never after the last. With 3 successes,
                // index 0 gives 1<3 and index 1 gives 2<3, so separators follow them, while index
                // 2 gives 3<3 and adds none.
                int _plus = ((index).intValue() + 1);
                int _length = ((Object[])Conversions.unwrapArray(this.successes, Object.class)).length;
                boolean _lessThan = (_plus < _length);
                if (_lessThan) {
                  final Procedure1<Label> _function_7 = (Label label) -> {
                    Controls.hGrab(Controls.fillGridData(label));
                  };
                  Controls.newLabel(content, "", (SWT.SEPARATOR | SWT.HORIZONTAL), _function_7);
                }
              };
              IterableExtensions.<Pair<MarketItem, IStatus>>forEach(this.successes, _function_3);
            }
            // The separator between the two sections is added only when both lists are non-empty.
            // With 2 successes and 0 failures, the first test passes but the failures check makes
            // _and false.
            boolean _and = false;
            boolean _isEmpty_1 = this.successes.isEmpty();
            boolean _not_1 = (!_isEmpty_1);
            if (!_not_1) {
              _and = false;
            } else {
              boolean _isEmpty_2 = this.failures.isEmpty();
              boolean _not_2 = (!_isEmpty_2);
              _and = _not_2;
            }
            if (_and) {
              final Procedure1<Label> _function_3 = (Label label) -> {
                Controls.hGrab(Controls.fillGridData(label));
              };
              Controls.newLabel(content, "", (SWT.SEPARATOR | SWT.HORIZONTAL), _function_3);
            }
            boolean _isEmpty_3 = this.failures.isEmpty();
            boolean _not_3 = (!_isEmpty_3);
            if (_not_3) {
              // Each failure block has a header with an error image, the item name, the exception
              // message and a details toggle, followed by a read-only stack trace.
              final Procedure2<Pair<MarketItem, IStatus>, Integer> _function_4 = (Pair<MarketItem, IStatus> it, Integer index) -> {
                final Procedure1<CLabel> _function_5 = (CLabel label) -> {
                  label.setImage(CoderUIPlugin.getImage("error"));
                };
                Controls.newCLabel(content, Messages.uploadFailed(), _function_5);
                StringConcatenation _builder = new StringConcatenation();
                _builder.append("Name: ");
                String _name = it.getKey().name();
                _builder.append(_name);
                Controls.newLabel(content, _builder.toString());
                StringConcatenation _builder_1 = new StringConcatenation();
                _builder_1.append("Reason: ");
                // The reason line wraps and grabs horizontal space, so a long message is laid out
                // at the dialog's width.
                String _message = it.getValue().getException().getMessage();
                _builder_1.append(_message);
                final Procedure1<Label> _function_6 = (Label label) -> {
                  Controls.hGrab(Controls.fillGridData(label));
                };
                Controls.newLabel(content, _builder_1.toString(), SWT.WRAP, _function_6);
                // Each failure gets its own showError value, so toggling one block leaves the
                // others unchanged. It starts false, which means details begin hidden.
                final WritableValue<Boolean> showError = new WritableValue<Boolean>(Boolean.valueOf(false), Boolean.class);
                final Procedure1<Button> _function_7 = (Button button) -> {
                  // Flips the flag and then labels the button for the next action. The first click
                  // sets true and shows HIDE_DETAILS_LABEL; a second click returns to false and
                  // SHOW_DETAILS_LABEL.
                  final Procedure1<SelectionEvent> _function_8 = (SelectionEvent it_1) -> {
                    Boolean _value = showError.getValue();
                    boolean _not_4 = (!(_value).booleanValue());
                    showError.setValue(Boolean.valueOf(_not_4));
                    String _switchResult = null;
                    Boolean _value_1 = showError.getValue();
                    if (_value_1) {
                      _switchResult = IDialogConstants.HIDE_DETAILS_LABEL;
                    } else {
                      _switchResult = IDialogConstants.SHOW_DETAILS_LABEL;
                    }
                    button.setText(_switchResult);
                  };
                  Controls.onSelection(button, _function_8);
                };
                Controls.newButton(content, IDialogConstants.SHOW_DETAILS_LABEL, _function_7);
                final Procedure1<Text> _function_8 = (Text text) -> {
                  Controls.grabBoth(Controls.indent(Controls.fillGridData(text), 20, 0));
                  text.setEditable(false);
                  // ExceptionUtils renders the whole stack trace, including causes, into the
                  // non-editable text.
                  text.setText(ExceptionUtils.getStackTrace(it.getValue().getException()));
                  // The stack trace is only laid out while the details are shown.
                  final Runnable _function_9 = () -> {
                    // ISideEffect.create runs this block at once and again whenever showError,
                    // which is read here, changes. The first run therefore applies the hidden
                    // state. After each change the parent is laid out again and the scroller's
                    // minimum height recomputed, because showing the trace makes the content
                    // taller.
                    Boolean _value = showError.getValue();
                    boolean _not_4 = (!(_value).booleanValue());
                    GridUtil.setExcluded(text, _not_4);
                    text.getParent().layout();
                    this.updateMinSize(scrolled);
                  };
                  ISideEffect.create(_function_9);
                };
                Controls.newText(content, (SWT.BORDER | SWT.WRAP), _function_8);
                // Same between-entries separator rule as for successes, counted against the
                // failures list.
                int _plus_1 = ((index).intValue() + 1);
                int _length_1 = ((Object[])Conversions.unwrapArray(this.failures, Object.class)).length;
                boolean _lessThan_1 = (_plus_1 < _length_1);
                if (_lessThan_1) {
                  final Procedure1<Label> _function_9 = (Label label) -> {
                    Controls.hGrab(Controls.fillGridData(label));
                  };
                  Controls.newLabel(content, "", (SWT.SEPARATOR | SWT.HORIZONTAL), _function_9);
                }
              };
              IterableExtensions.<Pair<MarketItem, IStatus>>forEach(this.failures, _function_4);
            }
            // Once every block exists, the minimum height is set to the content's preferred
            // height, so the scroller can reach the last entry.
            scrolled.setMinHeight(content.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
          };
          // The content composite built above is what this function returns for the scrolled
          // composite.
          _xblockexpression_1 = Controls.newComposite(scrolled, _function_2);
        }
        return _xblockexpression_1;
      };
      Controls.newScrolledComposite(area, _function);
      _xblockexpression = area;
    }
    return _xblockexpression;
  }
  
  @Override
  protected void configureShell(final Shell newShell) {
    // The default shell setup runs first; the title passed to the constructor is applied after it.
    super.configureShell(newShell);
    newShell.setText(this.dialogTitle);
  }
  
  @Override
  protected Point getInitialSize() {
    Point _xifexpression = null;
    // One success and no failures gives 400x200.
    if (((this.successes.size() == 1) && this.failures.isEmpty())) {
      _xifexpression = new Point(400, 200);
    } else {
      Point _xifexpression_1 = null;
      // Two or more successes and no failures gives 400x300. Any failure, or an empty map, falls
      // through to 600x400.
      if ((!this.successes.isEmpty()) && this.failures.isEmpty()) {
        _xifexpression_1 = new Point(400, 300);
      } else {
        _xifexpression_1 = new Point(600, 400);
      }
      _xifexpression = _xifexpression_1;
    }
    return _xifexpression;
  }
  
  @Override
  protected boolean isResizable() {
    // Letting the user resize the dialog fires the Resize listener, which keeps the scroller's
    // minimum height in step with the content.
    return true;
  }
  
  private void openBrowser(final SelectionEvent event, final URI uri) {
    // MOD1 is SWT's primary modifier (Ctrl, or Command on macOS). Whether it was held during the
    // click is passed as the second argument to BrowserUtil.openUrl.
    BrowserUtil.openUrl(uri.toString(), ((event.stateMask & SWT.MOD1) != 0));
  }
  
  private void updateMinSize(final ScrolledComposite scrolledComposite) {
    // Skips the update when no content has been attached to the scrolled composite yet, since
    // there is nothing to measure. Otherwise the minimum height becomes the content's preferred
    // height with no size hints.
    Control _content = scrolledComposite.getContent();
    boolean _tripleNotEquals = (_content != null);
    if (_tripleNotEquals) {
      scrolledComposite.setMinHeight(scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    }
  }
}
