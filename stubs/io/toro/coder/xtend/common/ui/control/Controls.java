// Stand-in for the IDE's Xtend widget helpers (io.toro.coder.xtend.common.ui.control): create, lay out and listen.
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;

/** Each newX creates the widget, hands it to the procedure, and returns it. */
public final class Controls {

  private Controls() {
  }

  private static <W> W with(W widget, Procedure1<? super W> procedure) {
    procedure.apply(widget);
    return widget;
  }

  public static Composite newComposite(Composite parent, Procedure1<? super Composite> procedure) {
    return with(new Composite(parent, SWT.NONE), procedure);
  }

  public static ScrolledComposite newScrolledComposite(Composite parent,
      Function1<? super ScrolledComposite, ? extends Control> content) {
    ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL);
    scrolled.setContent(content.apply(scrolled));
    return scrolled;
  }

  public static SashForm newHSash(Composite parent, Procedure1<? super SashForm> procedure) {
    return with(new SashForm(parent, SWT.HORIZONTAL), procedure);
  }

  public static Label newLabel(Composite parent, String text) {
    return newLabel(parent, text, SWT.NONE);
  }

  private static Label newLabel(Composite parent, String text, int style) {
    Label label = new Label(parent, style);
    label.setText(text);
    return label;
  }

  public static Label newLabel(Composite parent, String text, Procedure1<? super Label> procedure) {
    return with(newLabel(parent, text), procedure);
  }

  public static Label newLabel(Composite parent, String text, int style, Procedure1<? super Label> procedure) {
    return with(newLabel(parent, text, style), procedure);
  }

  public static CLabel newCLabel(Composite parent, String text, Procedure1<? super CLabel> procedure) {
    CLabel label = new CLabel(parent, SWT.NONE);
    label.setText(text);
    return with(label, procedure);
  }

  public static Link newLink(Composite parent, String text, Procedure1<? super Link> procedure) {
    Link link = new Link(parent, SWT.NONE);
    link.setText(text);
    return with(link, procedure);
  }

  public static Text newText(Composite parent, int style, Procedure1<? super Text> procedure) {
    return with(new Text(parent, style), procedure);
  }

  public static Button newButton(Composite parent, String text, Procedure1<? super Button> procedure) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    return with(button, procedure);
  }

  public static Button newCheckButton(Composite parent) {
    return new Button(parent, SWT.CHECK);
  }

  public static Button newCheckButton(Composite parent, Procedure1<? super Button> procedure) {
    return with(newCheckButton(parent), procedure);
  }

  public static ComboViewer newComboViewer(Composite parent, int style, Procedure1<? super ComboViewer> procedure) {
    return with(new ComboViewer(parent, style), procedure);
  }

  public static CheckboxTableViewer newCheckboxTable(Composite parent, int style,
      Procedure1<? super CheckboxTableViewer> procedure) {
    return with(CheckboxTableViewer.newCheckList(parent, style), procedure);
  }

  public static ToolBar newFlatToolBar(Composite parent, Procedure1<? super ToolBar> procedure) {
    return with(new ToolBar(parent, SWT.FLAT), procedure);
  }

  public static ToolItem newToolItem(ToolBar toolBar, String text, int style, Procedure1<? super ToolItem> procedure) {
    ToolItem item = new ToolItem(toolBar, style);
    item.setText(text);
    return with(item, procedure);
  }

  public static ToolItem newPushToolItem(ToolBar toolBar, Procedure1<? super ToolItem> procedure) {
    return with(new ToolItem(toolBar, SWT.PUSH), procedure);
  }

  public static <T> void labelProvider(StructuredViewer viewer, Class<T> type,
      Procedure1<? super ConfigurableLabelProvider<T>> procedure) {
    viewer.setLabelProvider(with(new ConfigurableLabelProvider<>(type), procedure));
  }

  public static <T> void checkStateProvider(CheckboxTableViewer viewer, Class<T> type,
      Procedure1<? super ConfigurableCheckStateProvider<T>> procedure) {
    viewer.setCheckStateProvider(with(new ConfigurableCheckStateProvider<>(type), procedure));
  }

  public static void onSelection(Widget widget, Procedure1<? super SelectionEvent> procedure) {
    widget.addListener(SWT.Selection, event -> procedure.apply(new SelectionEvent(event)));
  }

  public static void onSelection(Viewer viewer, Procedure1<? super SelectionChangedEvent> procedure) {
    viewer.addSelectionChangedListener(procedure::apply);
  }

  public static void onModify(Text text, Procedure2<? super ModifyEvent, ? super Text> procedure) {
    text.addModifyListener(event -> procedure.apply(event, text));
  }

  /** Runs the procedure when the key is released with exactly the given modifiers. */
  public static void onKeyReleased(Control control, int stateMask, int keyCode, Procedure1<? super KeyEvent> procedure) {
    control.addKeyListener(KeyListener.keyReleasedAdapter(event -> {
      if (event.stateMask == stateMask && event.keyCode == keyCode) {
        procedure.apply(event);
      }
    }));
  }

  public static boolean isSelected(SelectionEvent event) {
    return ((Button) event.widget).getSelection();
  }

  /** The runnable runs only while the widget lives. */
  public static Runnable guard(Widget widget, Runnable runnable) {
    return () -> {
      if (!widget.isDisposed()) {
        runnable.run();
      }
    };
  }

  public static GridLayout defaultGridLayout(Composite composite, int columns) {
    GridLayout layout = new GridLayout(columns, false);
    composite.setLayout(layout);
    return layout;
  }

  /** A grid without margins. */
  public static GridLayout fillGridLayout(Composite composite) {
    return fillGridLayout(composite, 1);
  }

  public static GridLayout fillGridLayout(Composite composite, int columns) {
    GridLayout layout = defaultGridLayout(composite, columns);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    return layout;
  }

  public static GridLayout noSpacing(GridLayout layout) {
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    return layout;
  }

  public static GridData defaultGridData(Control control) {
    GridData data = new GridData();
    control.setLayoutData(data);
    return data;
  }

  public static GridData fillGridData(Control control) {
    GridData data = defaultGridData(control);
    data.horizontalAlignment = SWT.FILL;
    data.verticalAlignment = SWT.FILL;
    return data;
  }

  public static GridData fillHGridData(Control control) {
    GridData data = defaultGridData(control);
    data.horizontalAlignment = SWT.FILL;
    return data;
  }

  public static GridData grabBoth(GridData data) {
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    return data;
  }

  public static GridData hGrab(GridData data) {
    data.grabExcessHorizontalSpace = true;
    return data;
  }

  public static GridData center(GridData data) {
    data.horizontalAlignment = SWT.CENTER;
    data.verticalAlignment = SWT.CENTER;
    return data;
  }

  public static GridData rightCenter(GridData data) {
    data.horizontalAlignment = SWT.RIGHT;
    data.verticalAlignment = SWT.CENTER;
    return data;
  }

  public static GridData vTop(GridData data) {
    data.verticalAlignment = SWT.TOP;
    return data;
  }

  public static GridData indent(GridData data, int horizontal, int vertical) {
    data.horizontalIndent = horizontal;
    data.verticalIndent = vertical;
    return data;
  }
}
