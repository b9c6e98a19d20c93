/*
 * Provides an SWT panel for searching marketplace items through a chosen connected instance,
 * browsing the results a page at a time, and ticking items into a shared selection. The search
 * text, item type and instance name are observable values. A side effect re-runs doSearch whenever
 * any of them changes. doSearch runs a background job that fills marketItems and currentPage, then
 * switches currentLayout among the searching, no-results and results panels. The checkbox table,
 * the details browser, the count label, the download menu and the paging buttons all redraw
 * themselves from these observables. The ticked items are kept in checkedMarketItems, which
 * callers reach through a getter.
 */
package io.toro.coder.marketplace.ui;

import com.google.common.base.Objects;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.coder.job.ui.CoderUIJobBuilder;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.browser.BrowserViewer;
import io.toro.coder.ui.control.MenuDropDownAction;
import io.toro.coder.ui.control.layout.StackLayout;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.databind.SettableComputedValue;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.xtend.common.extensions.CollectionExtensions2;
import io.toro.coder.xtend.common.ui.control.ConfigurableCheckStateProvider;
import io.toro.coder.xtend.common.ui.control.ConfigurableLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;
import io.toro.martini.marketplace.MarketplaceApi;

import java.net.URI;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * Owns the whole control tree and the observables behind it, so one instance equals one on-screen
 * viewer. The constructor is private, so instances come only from newMarketplaceViewer.
 */
@SuppressWarnings("all")
public class MarketplaceViewer {
  /**
   * Number of items asked for per request. The page label also uses it to find the first shown
   * index: zero-based page 2 starts at item 2 * 50 + 1 = 101.
   */
  private final static int PAGE_SIZE = 50;
  
  /**
   * Keys under which the three stacked panels are registered in the StackLayout; currentLayout
   * holds the key of the panel on top.
   */
  public enum Layout {
    SEARCHING,
    
    NO_RESULTS,
    
    RESULTS;
  }
  
  /**
   * Root composite returned by createControls; assigned once in the constructor and handed out by
   * getControl.
   */
  @Accessors(AccessorType.PUBLIC_GETTER)
  private final Control control;
  
  /**
   * Put into every Query that doSearch builds, and also used to pick the job name: PUBLIC gets the
   * marketplace message, any other value gets the team workspace message.
   */
  private final Query.Visibility visibility;
  
  /**
   * Supplies the connected instances listed in the instance combo, and the MarketplaceApi for the
   * chosen instance inside each search job.
   */
  @Extension
  private final IntegrateInstanceManager integrateInstanceManager;
  
  /**
   * Formats publish dates in the details HTML as two-digit day, two-digit month and four-digit
   * year, using the formatter's default time zone.
   */
  @Extension
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
  
  /**
   * Links widgets to the observables below. The search text uses bindDelayed; the combos, labels
   * and table selection use plain binds.
   */
  @Extension
  private final DataBindingContext bindingContext = new DataBindingContext();
  
  /**
   * Starts as an empty string, so the first search runs with an empty term. Both the constructor's
   * side effect and doSearch read it.
   */
  private final IObservableValue<String> searchString = new WritableValue("", String.class);
  
  /**
   * Starts as UNRECOGNIZED, which the type combo shows as "All". doSearch passes this value into
   * the query unchanged.
   */
  private final IObservableValue<MarketItem.Type> itemType = new WritableValue(MarketItem.Type.UNRECOGNIZED, MarketItem.Type.class);
  
  /**
   * Has no initial value until createControls stores the first connected instance name, or null if
   * none is connected. doSearch does nothing while it is blank.
   */
  private final IObservableValue<String> integrateInstanceName = new WritableValue();
  
  /**
   * Holds the current page's items, sorted by name. It is the table's input, and is replaced in
   * place by each completed search rather than reassigned. It also serves as the key of each
   * search job's MutexSchedulingRule.
   */
  private final IObservableList<MarketItem> marketItems = new WritableList();
  
  /**
   * Items the user has ticked. doSearch never clears this list, so ticks survive paging and new
   * searches. Only the Clear action, the per-item menu entries, unticking in the table, or a
   * caller holding the list can change it. The count label, the download menu and the table check
   * states are all derived from it.
   */
  @Accessors(AccessorType.PUBLIC_GETTER)
  private final IObservableList<MarketItem> checkedMarketItems = new WritableList();
  
  /**
   * Bound to the table selection. It decides what the browser shows and whether the sash hides the
   * details pane. After each completed search it is set to the first item.
   */
  private final IObservableValue<MarketItem> selectedMarketItem = new WritableValue();
  
  /**
   * Starts as SEARCHING, so the searching panel is on top before any job finishes; a value change
   * listener in createControls moves the stack to the matching panel.
   */
  private final IObservableValue<MarketplaceViewer.Layout> currentLayout = new WritableValue(MarketplaceViewer.Layout.SEARCHING, MarketplaceViewer.Layout.class);
  
  /**
   * Stays null until the first search completes. While it is null, the page label is empty, the
   * paging toolbar is hidden and its buttons are disabled. Pressing Enter re-runs the page it
   * holds.
   */
  private final IObservableValue<Page<MarketItem>> currentPage = new WritableValue();
  
  /**
   * The order of steps matters. Both fields are set before createControls, because the instance
   * combo reads integrateInstanceManager. The controls are built before the side effect, so
   * integrateInstanceName already holds the first connected instance when ISideEffect.create runs
   * the runnable for the first time.
   */
  private MarketplaceViewer(final Composite parent, final Query.Visibility visibility,
  final IntegrateInstanceManager integrateInstanceManager) {
    this.visibility = visibility;
    this.integrateInstanceManager = integrateInstanceManager;
    this.control = this.createControls(parent);
    // The reads register the observables, so the search runs again whenever one of them changes.
    ISideEffect.create(Controls.guard(this.control, ((Runnable) () -> {
      this.searchString.getValue();
      this.integrateInstanceName.getValue();
      this.itemType.getValue();
      // Any filter change restarts at page 0 with PAGE_SIZE items, so changing the type on page 4
      // jumps back to the first page.
      this.doSearch(0, MarketplaceViewer.PAGE_SIZE);
    })));
  }
  
  /**
   * Builds the viewer, which has already created its controls and started the first search, and
   * then passes it to builder so the caller can configure it before receiving it back.
   */
  public static MarketplaceViewer newMarketplaceViewer(final Composite parent, final Query.Visibility visibility,
  final IntegrateInstanceManager integrateInstanceManager, final Procedure1<? super MarketplaceViewer> builder) {
    MarketplaceViewer _xblockexpression = null;
    {
      final MarketplaceViewer viewer = new MarketplaceViewer(parent, visibility, integrateInstanceManager);
      builder.apply(viewer);
      _xblockexpression = viewer;
    }
    return _xblockexpression;
  }
  
  /**
   * Returns the instance chosen in the instance combo, or null when no connected instance was
   * found.
   */
  public String getIntegrateInstanceName() {
    return this.integrateInstanceName.getValue();
  }
  
  /**
   * Builds a root composite in parent: a filter bar on top and a content area below that stacks
   * the results, searching and no-results panels. It returns the root composite.
   */
  private Control createControls(final Composite parent) {
    Control _xblockexpression = null;
    {
      final Procedure1<Composite> _function = (Composite root) -> {
        Controls.fillGridLayout(root);
        Controls.grabBoth(Controls.fillGridData(root));
        Controls.<Composite>newComposite(root, ((Procedure1<Composite>) (Composite filterBar) -> {
          Controls.hGrab(Controls.fillHGridData(filterBar));
          // Six columns hold, in order: the search text, the "Type:" label, the type combo, the
          // instance label, the instance combo and the actions composite.
          Controls.fillGridLayout(filterBar, 6);
          
          Controls.<Text>newText(filterBar, (SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL), ((Procedure1<Text>) (Text searchText) -> {
            Controls.hGrab(Controls.fillHGridData(searchText));
            // Binding the text to searchString is what triggers searches while typing, through the
            // constructor's side effect; the Enter handler below is a separate path.
            this.bindingContext.bindDelayed(searchText, this.searchString);
            // Enter re-runs the search on the page currently shown instead of returning to page 0.
            // For example, pressing it on zero-based page 3 fetches page 3 again. Before any page
            // exists, it fetches page 0.
            Controls.onKeyReleased(searchText, SWT.NONE, SWT.CR, ((Procedure1<KeyEvent>) (KeyEvent event) -> {
              Page<MarketItem> _value = this.currentPage.getValue();
              boolean _tripleEquals = (_value == null);
              if (_tripleEquals) {
                this.doSearch(0, MarketplaceViewer.PAGE_SIZE);
              } else {
                this.doSearch(this.currentPage.getValue().getNumber(), MarketplaceViewer.PAGE_SIZE);
              }
            }));
          }));
          Controls.newLabel(filterBar, "Type:");
          
          Controls.<MarketItem.Type>newComboViewer(filterBar, SWT.READ_ONLY, ((Procedure1<ComboViewer>) (ComboViewer typeCombo) -> {
            Controls.defaultGridData(typeCombo.getControl());
            typeCombo.setContentProvider(ArrayContentProvider.getInstance());
            Controls.<MarketItem.Type>labelProvider(typeCombo, MarketItem.Type.class, ((Procedure1<ConfigurableLabelProvider<MarketItem.Type>>) (ConfigurableLabelProvider<MarketItem.Type> provider) -> {
              final Function1<MarketItem.Type, String> _function_10 = (MarketItem.Type type) -> {
                return this.getMarketItemTypeLabel(type);
              };
              provider.setText(_function_10);
            }));
            // A default ViewerComparator orders the entries by their label text, so the order in
            // the list below does not set the display order.
            ViewerComparator _viewerComparator = new ViewerComparator();
            typeCombo.setComparator(_viewerComparator);
            // Offers four types. UNRECOGNIZED is labelled "All" by getMarketItemTypeLabel, and the
            // other three show their friendly names.
            typeCombo.setInput(Collections.<MarketItem.Type>unmodifiableList(CollectionLiterals.<MarketItem.Type>newArrayList(MarketItem.Type.UNRECOGNIZED, MarketItem.Type.MARTINI_PACKAGE, MarketItem.Type.API_SCHEMA, MarketItem.Type.SCRIPT)));
            this.bindingContext.bind(typeCombo, this.itemType);
          }));
          Controls.newLabel(filterBar, "Martini Instance:");
          
          Controls.<String>newComboViewer(filterBar, SWT.READ_ONLY, ((Procedure1<ComboViewer>) (ComboViewer instanceCombo) -> {
            Controls.defaultGridData(instanceCombo.getControl());
            instanceCombo.setContentProvider(ArrayContentProvider.getInstance());
            Controls.<String>labelProvider(instanceCombo, String.class, ((Procedure1<ConfigurableLabelProvider<String>>) (ConfigurableLabelProvider<String> provider) -> {
              final Function1<String, String> _function_11 = (String text) -> {
                return text;
              };
              provider.setText(_function_11);
            }));
            // Only instances reporting isConnected are offered; the list is read once while the
            // combo is built and is not refreshed afterwards.
            final Function1<IntegrateInstance, Boolean> _function_12 = (IntegrateInstance it) -> {
              return Boolean.valueOf(it.isConnected());
            };
            Iterable<IntegrateInstance> _filter = IterableExtensions.<IntegrateInstance>filter(integrateInstanceManager.getIntegrateInstanceStore().getInstances(), _function_12);
            final Function1<IntegrateInstance, String> _function_1 = (IntegrateInstance it) -> {
              return it.getName();
            };
            final List<String> integrateInstances = IterableExtensions.<String>toList(IterableExtensions.<IntegrateInstance, String>map(_filter, _function_1));
            // Preselects the first connected instance before the binding is made. head yields null
            // for an empty list, which leaves doSearch returning early.
            this.integrateInstanceName.setValue(IterableExtensions.<String>head(integrateInstances));
            instanceCombo.setInput(integrateInstances);
            this.bindingContext.bind(instanceCombo, this.integrateInstanceName);
          }));
          Controls.newComposite(filterBar, ((Procedure1<Composite>) (Composite actions) -> {
            Controls.defaultGridData(actions);
            // Two columns with no spacing: the checked-count label followed by the download
            // toolbar.
            Controls.noSpacing(Controls.fillGridLayout(actions, 2));
            Controls.newLabel(actions, "", ((Procedure1<Label>) (Label countLabel) -> {
              // The label text is recomputed from checkedMarketItems. It is empty when nothing is
              // ticked, and otherwise shows the count, so three ticked items show "3".
              this.bindingContext.bind(countLabel, SettableComputedValue.<String>create((() -> {
                String _xifexpression = null;
                boolean _isEmpty = this.checkedMarketItems.isEmpty();
                if (_isEmpty) {
                  _xifexpression = "";
                } else {
                  _xifexpression = Integer.valueOf(this.checkedMarketItems.size()).toString();
                }
                return _xifexpression;
              })));
            }));
            
            Controls.newFlatToolBar(actions, ((Procedure1<ToolBar>) (ToolBar toolBar) -> {
              // The drop-down tool item carries a menu listing the ticked items. The side effect
              // below rebuilds that menu and sets whether the item is enabled.
              Controls.newToolItem(toolBar, "", SWT.DROP_DOWN, ((Procedure1<ToolItem>) (ToolItem downloadItem) -> {
                downloadItem.setImage(CoderUIPlugin.getImage("download_item"));
                Composite _parent = downloadItem.getParent().getParent();
                final MenuDropDownAction menu = new MenuDropDownAction(_parent, null, null, null);
                // Opens the menu against the bounds of the toolbar that owns the clicked item.
                Controls.onSelection(downloadItem, ((Procedure1<SelectionEvent>) (SelectionEvent event) -> {
                  menu.showMenu(((ToolItem) event.widget).getParent().getBounds());
                }));
                // Reruns whenever checkedMarketItems changes. removeAll comes first so that
                // entries do not pile up from earlier runs. With items ticked, the menu gets a
                // Clear action followed by one entry per item in list order. With nothing ticked,
                // the tool item is disabled and the menu stays empty.
                ISideEffect.create(Controls.guard(downloadItem, ((Runnable) () -> {
                  menu.getMenuManager().removeAll();
                  boolean _isEmpty = this.checkedMarketItems.isEmpty();
                  boolean _not = (!_isEmpty);
                  if (_not) {
                    downloadItem.setEnabled(true);
                    final Consumer<ActionUtil.ActionBuilder> _function_1 = (ActionUtil.ActionBuilder actionBuilder) -> {
                      actionBuilder.setText("Clear");
                      final Runnable _function_2 = () -> {
                        // Clearing the list also empties the count label, unticks the rows through
                        // the table's list listener, and reruns this side effect.
                        this.checkedMarketItems.clear();
                      };
                      actionBuilder.onRun(_function_2);
                    };
                    menu.getMenuManager().add(ActionUtil.ActionBuilder.build(_function_1));
                  } else {
                    downloadItem.setEnabled(false);
                  }
                  final Consumer<MarketItem> _function_2 = (MarketItem it) -> {
                    final Consumer<ActionUtil.ActionBuilder> _function_3 = (ActionUtil.ActionBuilder actionBuilder) -> {
                      // Each entry shows the item name, then a tab and a mark character. Running
                      // it removes only that item from checkedMarketItems.
                      actionBuilder.setText((it.name() + "\t\u2715"));
                      final Runnable _function_4 = () -> {
                        this.checkedMarketItems.remove(it);
                      };
                      actionBuilder.onRun(_function_4);
                    };
                    menu.getMenuManager().add(ActionUtil.ActionBuilder.build(_function_3));
                  };
                  this.checkedMarketItems.forEach(_function_2);
                })));
              }));
            }));
            // Lays the filter bar out again whenever the checked items change.
            ISideEffect.create(Controls.guard(actions, ((Runnable) () -> {
              this.checkedMarketItems.isEmpty();
              actions.getParent().layout();
            })));
          }));
        }));
        Controls.newComposite(root, ((Procedure1<Composite>) (Composite contentArea) -> {
          Controls.fillGridLayout(contentArea);
          Controls.grabBoth(Controls.fillGridData(contentArea));
          Controls.<Composite>newComposite(contentArea, ((Procedure1<Composite>) (Composite stackHost) -> {
            Controls.grabBoth(Controls.fillGridData(stackHost));
            // The StackLayout is keyed by Layout. Each panel registers itself with put, and
            // setTopControl later selects a panel by key rather than by control.
            final StackLayout<MarketplaceViewer.Layout> stackLayout = new StackLayout<MarketplaceViewer.Layout>(stackHost);
            stackHost.setLayout(stackLayout);
            Controls.<Composite>newComposite(stackHost, ((Procedure1<Composite>) (Composite resultsPanel) -> {
              Controls.fillGridLayout(resultsPanel);
              Controls.grabBoth(Controls.fillGridData(resultsPanel));
              stackLayout.put(MarketplaceViewer.Layout.RESULTS, resultsPanel);
              Controls.<SashForm>newHSash(resultsPanel, ((Procedure1<SashForm>) (SashForm sash) -> {
                Controls.grabBoth(Controls.fillGridData(sash));
                Controls.newCheckboxTable(sash, SWT.BORDER, ((Procedure1<CheckboxTableViewer>) (CheckboxTableViewer table) -> {
                  // An ObservableListContentProvider follows marketItems, so the rows update when
                  // a finished search replaces the list contents.
                  final ObservableListContentProvider<Object> provider = new ObservableListContentProvider<Object>();
                  table.setContentProvider(provider);
                  Controls.<MarketItem>labelProvider(table, MarketItem.class, ((Procedure1<ConfigurableLabelProvider<MarketItem>>) (ConfigurableLabelProvider<MarketItem> labels) -> {
                    labels.setText((Function1<MarketItem, String>) (MarketItem it) -> {
                      return it.name();
                    });
                  }));
                  // Each row's tick comes from whether checkedMarketItems contains the item. A row
                  // is therefore shown ticked on any page where an equal item appears again.
                  Controls.<MarketItem>checkStateProvider(table, MarketItem.class, ((Procedure1<ConfigurableCheckStateProvider<MarketItem>>) (ConfigurableCheckStateProvider<MarketItem> states) -> {
                    final Function1<MarketItem, Boolean> _function_13 = (MarketItem it) -> {
                      return Boolean.valueOf(this.checkedMarketItems.contains(it));
                    };
                    states.setChecked(_function_13);
                  }));
                  table.setInput(this.marketItems);
                  // Keeps checkedMarketItems in step with the user's clicks: ticking a row adds
                  // its item and unticking removes it.
                  final ICheckStateListener checkListener = (CheckStateChangedEvent event) -> {
                    boolean _checked = event.getChecked();
                    if (_checked) {
                      Object _element = event.getElement();
                      this.checkedMarketItems.add(((MarketItem) _element));
                    } else {
                      Object _element_1 = event.getElement();
                      this.checkedMarketItems.remove(((MarketItem) _element_1));
                    }
                  };
                  table.addCheckStateListener(checkListener);
                  this.bindingContext.bindSelection(table, this.selectedMarketItem);
                  // A refresh is needed because removals made from the menu or Clear do not go
                  // through the table. Refreshing asks the check state provider again, so the rows
                  // lose their ticks.
                  final IListChangeListener<MarketItem> _function_1 = (ListChangeEvent<? extends MarketItem> d) -> {
                    table.refresh();
                  };
                  this.checkedMarketItems.addListChangeListener(_function_1);
                }));
                Controls.<Composite>newComposite(sash, ((Procedure1<Composite>) (Composite browserPanel) -> {
                  Controls.fillGridLayout(browserPanel);
                  final BrowserViewer browserViewer = new BrowserViewer(browserPanel, false, false, SWT.BORDER);
                  final Procedure1<BrowserViewer> _function_14 = (BrowserViewer it) -> {
                    Controls.grabBoth(Controls.fillGridData(it.getControl()));
                    // The browser content follows the selection. A selected item is rendered by
                    // makeHtml, and no selection leaves the browser showing an empty string.
                    ISideEffect.create(Controls.guard(it.getControl(), ((Runnable) () -> {
                      final MarketItem item = this.selectedMarketItem.getValue();
                      Browser _browser = it.getBrowser();
                      String _xifexpression = null;
                      boolean _tripleNotEquals = (item != null);
                      if (_tripleNotEquals) {
                        _xifexpression = this.makeHtml(item);
                      } else {
                        _xifexpression = "";
                      }
                      _browser.setText(_xifexpression);
                    })));
                  };
                  ObjectExtensions.<BrowserViewer>operator_doubleArrow(browserViewer, _function_14);
                }));
                // When both panes are visible, the table gets 60 percent of the width and the
                // details browser 40 percent.
                sash.setWeights(new int[] { 600, 400 });
                // Without a selection the table takes the whole sash.
                ISideEffect.create(Controls.guard(sash, ((Runnable) () -> {
                  final MarketItem item = this.selectedMarketItem.getValue();
                  Control _xifexpression = null;
                  boolean _tripleEquals = (item == null);
                  if (_tripleEquals) {
                    _xifexpression = sash.getChildren()[0];
                  } else {
                    _xifexpression = null;
                  }
                  sash.setMaximizedControl(_xifexpression);
                })));
              }));
              Controls.newComposite(resultsPanel, ((Procedure1<Composite>) (Composite resultsHeader) -> {
                Controls.fillGridLayout(resultsHeader, 2);
                Controls.hGrab(Controls.fillHGridData(resultsHeader));
                Controls.newLabel(resultsHeader, "", ((Procedure1<Label>) (Label pageLabel) -> {
                  Controls.rightCenter(Controls.defaultGridData(pageLabel));
                  // Worked example: zero-based page 1 holding 50 items out of 237 total gives
                  // index 51 and the text "Results 51 - 100 of 237". When the page size equals the
                  // total, the "of" part is dropped, so 12 of 12 gives "Results 1 - 12".
                  // NumberFormat groups the total by the default locale, for example 1,234 in an
                  // English locale.
                  this.bindingContext.bind(pageLabel, SettableComputedValue.<String>create((() -> {
                    String _xifexpression = null;
                    Page<MarketItem> _value = this.currentPage.getValue();
                    boolean _tripleEquals = (_value == null);
                    if (_tripleEquals) {
                      return "";
                    }
                    final int pageNumber = this.currentPage.getValue().getNumber();
                    final int index = ((pageNumber * MarketplaceViewer.PAGE_SIZE) + 1);
                    String _xifexpression_1 = null;
                    int _size = this.currentPage.getValue().getContent().size();
                    long _totalElements = this.currentPage.getValue().getTotalElements();
                    // Compares the page's content size with the total count. They match only when
                    // every result fits on this one page.
                    boolean _tripleNotEquals = (_size != _totalElements);
                    if (_tripleNotEquals) {
                      StringConcatenation _builder = new StringConcatenation();
                      _builder.append("Results ");
                      _builder.append(Integer.valueOf(index));
                      _builder.append(" - ");
                      int _size_1 = this.currentPage.getValue().getContent().size();
                      int _plus = (index + _size_1);
                      int _minus = (_plus - 1);
                      _builder.append(Integer.valueOf(_minus));
                      _builder.append(" of ");
                      NumberFormat _instance = NumberFormat.getInstance();
                      long _totalElements_1 = this.currentPage.getValue().getTotalElements();
                      String _format = _instance.format(_totalElements_1);
                      _builder.append(_format);
                      _xifexpression_1 = _builder.toString();
                    } else {
                      StringConcatenation _builder_1 = new StringConcatenation();
                      _builder_1.append("Results ");
                      _builder_1.append(Integer.valueOf(index));
                      _builder_1.append(" - ");
                      int _size_2 = this.currentPage.getValue().getContent().size();
                      int _plus_1 = (index + _size_2);
                      int _minus_1 = (_plus_1 - 1);
                      _builder_1.append(Integer.valueOf(_minus_1));
                      _xifexpression_1 = _builder_1.toString();
                    }
                    _xifexpression = _xifexpression_1;
                    return _xifexpression;
                  })));
                }));
                // The paging toolbar holds four buttons: first, previous, next and last. Each
                // button's enabled state comes from its own side effect over currentPage.
                Controls.newFlatToolBar(resultsHeader, ((Procedure1<ToolBar>) (ToolBar pageToolBar) -> {
                  CoderStyleUtil.styleFlatButton(pageToolBar);
                  Controls.rightCenter(Controls.defaultGridData(pageToolBar));
                  Controls.newPushToolItem(pageToolBar, ((Procedure1<ToolItem>) (ToolItem firstItem) -> {
                    firstItem.setImage(CoderUIPlugin.getImage("move_left_first"));
                    Controls.onSelection(firstItem, ((Procedure1<SelectionEvent>) (SelectionEvent e) -> {
                      this.doSearchPrev(true);
                    }));
                    // Enabled only once a page exists and it is not page 0. The previous button
                    // below uses the same rule.
                    final Runnable _function_15 = () -> {
                      boolean _xifexpression = false;
                      Page<MarketItem> _value = this.currentPage.getValue();
                      boolean _tripleEquals = (_value == null);
                      if (_tripleEquals) {
                        _xifexpression = false;
                      } else {
                        int _number = this.currentPage.getValue().getNumber();
                        _xifexpression = (_number != 0);
                      }
                      firstItem.setEnabled(_xifexpression);
                    };
                    ISideEffect.create(_function_15);
                  }));
                  Controls.newPushToolItem(pageToolBar, ((Procedure1<ToolItem>) (ToolItem prevItem) -> {
                    prevItem.setImage(CoderUIPlugin.getImage("move_left"));
                    Controls.onSelection(prevItem, ((Procedure1<SelectionEvent>) (SelectionEvent e) -> {
                      this.doSearchPrev(false);
                    }));
                    final Runnable _function_16 = () -> {
                      boolean _xifexpression = false;
                      Page<MarketItem> _value = this.currentPage.getValue();
                      boolean _tripleEquals = (_value == null);
                      if (_tripleEquals) {
                        _xifexpression = false;
                      } else {
                        int _number = this.currentPage.getValue().getNumber();
                        _xifexpression = (_number != 0);
                      }
                      prevItem.setEnabled(_xifexpression);
                    };
                    ISideEffect.create(_function_16);
                  }));
                  Controls.newPushToolItem(pageToolBar, ((Procedure1<ToolItem>) (ToolItem nextItem) -> {
                    nextItem.setImage(CoderUIPlugin.getImage("move_right"));
                    Controls.onSelection(nextItem, ((Procedure1<SelectionEvent>) (SelectionEvent e) -> {
                      this.doSearchNext(false);
                    }));
                    // Enabled while the page number is below totalPages - 1. With 5 pages, page 3
                    // enables it and page 4 disables it; with 0 total pages the bound is -1, so it
                    // stays disabled. The last button uses the same rule.
                    final Runnable _function_17 = () -> {
                      boolean _xifexpression = false;
                      Page<MarketItem> _value = this.currentPage.getValue();
                      boolean _tripleEquals = (_value == null);
                      if (_tripleEquals) {
                        _xifexpression = false;
                      } else {
                        int _number = this.currentPage.getValue().getNumber();
                        int _totalPages = this.currentPage.getValue().getTotalPages();
                        int _minus = (_totalPages - 1);
                        _xifexpression = (_number < _minus);
                      }
                      nextItem.setEnabled(_xifexpression);
                    };
                    ISideEffect.create(_function_17);
                  }));
                  Controls.newPushToolItem(pageToolBar, ((Procedure1<ToolItem>) (ToolItem lastItem) -> {
                    lastItem.setImage(CoderUIPlugin.getImage("move_right_last"));
                    Controls.onSelection(lastItem, ((Procedure1<SelectionEvent>) (SelectionEvent e) -> {
                      this.doSearchNext(true);
                    }));
                    final Runnable _function_18 = () -> {
                      boolean _xifexpression = false;
                      Page<MarketItem> _value = this.currentPage.getValue();
                      boolean _tripleEquals = (_value == null);
                      if (_tripleEquals) {
                        _xifexpression = false;
                      } else {
                        int _number = this.currentPage.getValue().getNumber();
                        int _totalPages = this.currentPage.getValue().getTotalPages();
                        int _minus = (_totalPages - 1);
                        _xifexpression = (_number < _minus);
                      }
                      lastItem.setEnabled(_xifexpression);
                    };
                    ISideEffect.create(_function_18);
                  }));
                  // Hides the whole toolbar until the first search has completed.
                  final Runnable _function_19 = () -> {
                    Page<MarketItem> _value = this.currentPage.getValue();
                    boolean _tripleNotEquals = (_value != null);
                    pageToolBar.setVisible(_tripleNotEquals);
                  };
                  ISideEffect.create(_function_19);
                }));
              }));
            }));
            // Centered message shown while a search job is pending.
            Controls.<Composite>newComposite(stackHost, ((Procedure1<Composite>) (Composite searchingPanel) -> {
              Controls.fillGridLayout(searchingPanel);
              Controls.grabBoth(Controls.fillGridData(searchingPanel));
              stackLayout.put(MarketplaceViewer.Layout.SEARCHING, searchingPanel);
              Controls.center(Controls.grabBoth(Controls.fillGridData(Controls.newLabel(searchingPanel, MarketplaceMessages.searchingDot()))));
            }));
            // Centered message shown after an empty result or a failed search.
            Controls.<Composite>newComposite(stackHost, ((Procedure1<Composite>) (Composite noResultsPanel) -> {
              Controls.fillGridLayout(noResultsPanel);
              Controls.grabBoth(Controls.fillGridData(noResultsPanel));
              stackLayout.put(MarketplaceViewer.Layout.NO_RESULTS, noResultsPanel);
              Controls.center(Controls.grabBoth(Controls.fillGridData(Controls.newLabel(noResultsPanel, MarketplaceMessages.noResults()))));
            }));
            // Shows the panel for the starting value, SEARCHING. From then on, the listener moves
            // the stack to whichever key currentLayout receives.
            stackLayout.setTopControl(this.currentLayout.getValue());
            final IValueChangeListener<MarketplaceViewer.Layout> _function_1 = (ValueChangeEvent<? extends MarketplaceViewer.Layout> change) -> {
              stackLayout.setTopControl(change.diff.getNewValue());
            };
            this.currentLayout.addValueChangeListener(_function_1);
          }));
        }));
      };
      _xblockexpression = Controls.newComposite(parent, _function);
    }
    return _xblockexpression;
  }
  
  /**
   * Maps UNRECOGNIZED to "All" and every other type to its friendly name. Both the type combo
   * labels and the Type row in the details HTML use it.
   */
  private String getMarketItemTypeLabel(final MarketItem.Type type) {
    String _switchResult = null;
    if (type != null) {
      switch (type) {
        case UNRECOGNIZED:
          _switchResult = "All";
          break;
        default:
          _switchResult = type.getFriendlyName();
          break;
      }
    } else {
      _switchResult = type.getFriendlyName();
    }
    return _switchResult;
  }
  
  /**
   * Moves forward from the current page. last jumps to totalPages - 1, so with 5 pages it fetches
   * page 4. Otherwise it takes the page number from nextPageable. It expects currentPage to be
   * set, which the disabled buttons ensure while it is null.
   */
  private void doSearchNext(final boolean last) {
    int _number = this.currentPage.getValue().getNumber();
    int _totalPages = this.currentPage.getValue().getTotalPages();
    boolean _tripleNotEquals = (_number != _totalPages);
    if (_tripleNotEquals) {
      int _xifexpression = (int) 0;
      if (last) {
        int _totalPages_1 = this.currentPage.getValue().getTotalPages();
        _xifexpression = (_totalPages_1 - 1);
      } else {
        _xifexpression = this.currentPage.getValue().nextPageable().getPageNumber();
      }
      final int nextPage = _xifexpression;
      this.doSearch(nextPage, MarketplaceViewer.PAGE_SIZE);
    }
  }
  
  /**
   * Moves back from the current page and does nothing on page 0. first jumps to page 0, and
   * otherwise the target comes from previousPageable, for example 3 becomes 2 if that pageable
   * counts down by one.
   */
  private void doSearchPrev(final boolean first) {
    int _number = this.currentPage.getValue().getNumber();
    boolean _tripleNotEquals = (_number != 0);
    if (_tripleNotEquals) {
      int _xifexpression = (int) 0;
      if (first) {
        _xifexpression = 0;
      } else {
        _xifexpression = this.currentPage.getValue().previousPageable().getPageNumber();
      }
      final int prevPage = _xifexpression;
      this.doSearch(prevPage, MarketplaceViewer.PAGE_SIZE);
    }
  }
  
  /**
   * Starts a background search for one page and returns without waiting for it. Results,
   * cancellation and errors reach the UI only through the job callbacks defined here, which update
   * marketItems, currentPage, currentLayout and selectedMarketItem.
   */
  private void doSearch(final int page, final int size) {
    // Captured into a local so that the job calls the instance chosen when the search started,
    // even if the combo changes before the job runs.
    final String integrateInstanceName = this.integrateInstanceName.getValue();
    // The query is built on the calling thread from the current filter values, and the job lambda
    // below captures it. It is built before the blank check, so it is discarded when no instance
    // is chosen.
    final Query query = Query.builder().itemType(this.itemType.getValue()).term(this.searchString.getValue()).visibility(this.visibility).build();
    boolean _isBlank = StringUtils.isBlank(integrateInstanceName);
    if (_isBlank) {
      return;
    }
    // Switching to SEARCHING before the job is created hides the old results while the request is
    // pending.
    this.currentLayout.setValue(MarketplaceViewer.Layout.SEARCHING);
    String _xifexpression = null;
    boolean _equals = Objects.equal(this.visibility, Query.Visibility.PUBLIC);
    if (_equals) {
      _xifexpression = MarketplaceMessages.searchingMarketplace();
    } else {
      _xifexpression = MarketplaceMessages.searchingTeamWorkspace();
    }
    final String jobName = _xifexpression;
    final Procedure1<CoderUIJobBuilder<Page<MarketItem>>> _function = (CoderUIJobBuilder<Page<MarketItem>> job) -> {
      job.setControl(this.control);
      // Each search job gets a new MutexSchedulingRule built on marketItems, the list that the
      // job's completion replaces.
      final MutexSchedulingRule rule = new MutexSchedulingRule(this.marketItems);
      job.setRule(rule);
      final Procedure1<IProgressMonitor> _function_1 = (IProgressMonitor monitor) -> {
        // A cancelled search shows the results panel again, still holding the previous page's
        // items.
        this.currentLayout.setValue(MarketplaceViewer.Layout.RESULTS);
      };
      job.onCancel(_function_1);
      final Procedure2<IProgressMonitor, Throwable> _function_2 = (IProgressMonitor monitor, Throwable ex) -> {
        // A failed search shows the no-results panel and reports the failure through
        // StatusManager, both shown to the user and logged.
        this.currentLayout.setValue(MarketplaceViewer.Layout.NO_RESULTS);
        StatusManager.getManager().handle(ExceptionUtil.createMultiStatus(MarketplaceMessages.searchFailed(), ex), (StatusManager.SHOW | StatusManager.LOG));
      };
      job.onError(_function_2);
      final Procedure2<IProgressMonitor, Page<MarketItem>> _function_3 = (IProgressMonitor monitor, Page<MarketItem> result) -> {
        final Function1<MarketItem, String> _function_4 = (MarketItem it) -> {
          return it.name();
        };
        // Sorting applies only to this page's items. With 50 per page, page 0 is sorted by name on
        // its own and does not merge with page 1.
        List<MarketItem> _sortBy = IterableExtensions.<MarketItem, String>sortBy(result.getContent(), _function_4);
        CollectionExtensions2.replace(this.marketItems, _sortBy);
        this.currentPage.setValue(result);
        MarketplaceViewer.Layout _xifexpression_1 = null;
        // An empty page selects NO_RESULTS; any content selects RESULTS.
        boolean _isEmpty = IterableExtensions.isEmpty(result);
        if (_isEmpty) {
          _xifexpression_1 = MarketplaceViewer.Layout.NO_RESULTS;
        } else {
          _xifexpression_1 = MarketplaceViewer.Layout.RESULTS;
        }
        this.currentLayout.setValue(_xifexpression_1);
        // Selects the first sorted item, or null for an empty page. Null clears the browser and
        // lets the table take the whole sash.
        this.selectedMarketItem.setValue(IterableExtensions.<MarketItem>head(this.marketItems));
      };
      job.onComplete(_function_3);
      final Function1<IProgressMonitor, Page<MarketItem>> _function_4 = (IProgressMonitor monitor) -> {
        // The API is looked up for every run using the captured instance name, then asked for page
        // and size through Pageable.create.
        MarketplaceApi _api = this.integrateInstanceManager.<MarketplaceApi>getApi(integrateInstanceName, MarketplaceApi.class);
        return _api.searchItems(query, Pageable.create(page, size));
      };
      job.run(_function_4);
    };
    CoderUIJobBuilder.createJob(jobName, _function);
  }
  
  /**
   * Treats publishDate as epoch milliseconds converted to local time in the default zone. An item
   * counts as new when it is later than four weeks before now, so one published 10 days ago is new
   * and one published 30 days ago is not.
   */
  private boolean isNew(final MarketItem item) {
    LocalDateTime _ofInstant = LocalDateTime.ofInstant(Instant.ofEpochMilli((item.publishDate()).longValue()), TimeZone.getDefault().toZoneId());
    LocalDateTime _minusWeeks = LocalDateTime.now().minusWeeks(4);
    return _ofInstant.isAfter(_minusWeeks);
  }
  
  /**
   * Renders one item as a complete HTML document for the details browser. It contains a style
   * block, a header with a thumbnail plus name and author, and a body listing description, type,
   * version, downloads and published date. Name, author, description, version and icon URL pass
   * through escapeHtml4 before insertion.
   */
  private String makeHtml(final MarketItem item) {
    StringConcatenation _builder = new StringConcatenation();
    // The theme is read once per render and picks the colour rules below. A theme change shows up
    // only when the selection changes and the page is rendered again.
    final boolean dark = CoderUIPlugin.isDarkTheme();
    _builder.newLineIfNotEmpty();
    _builder.append("<!doctype html>");
    _builder.newLine();
    _builder.append("<html>");
    _builder.newLine();
    _builder.append("    ");
    _builder.append("<head>");
    _builder.newLine();
    _builder.append("        ");
    _builder.append("<style>");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("@import url(\'https://fonts.googleapis.com/css?family=Lato:300,400,700&display=swap\');");
    _builder.newLine();
    _builder.append("            ");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-container {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex: 1;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex-direction: column;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("overflow: auto;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("position: relative;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex-direction: column;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("padding: 0.25rem;");
    _builder.newLine();
    {
      // In the dark theme, the item container gets the same background as the body.
      if (dark) {
        _builder.append("                 ");
        _builder.append("background: #35393C;");
        _builder.newLine();
      }
    }
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-header {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".thumbnail {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("position: relative;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("justify-content: center;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("align-items: center;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("width: 120px;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("height: 80px;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin-right: 1rem;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("background: linear-gradient(155deg, #091b3d 0%, #1b3d82 51%, #9b59b6 100%);");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("overflow: hidden;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    // This rule takes effect only after the img onload handler below adds image-loaded to the
    // thumbnail; it replaces the gradient behind the loaded picture with white.
    _builder.append(".thumbnail.image-loaded img {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("background: #fff;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".thumbnail img {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("position: absolute;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("left: 0;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("top: 0;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("width: 100%;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("height: 100%;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("background: linear-gradient(155deg, #091b3d 0%, #1b3d82 51%, #9b59b6 100%);");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("object-fit: fit;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("object-position: center center;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".thumbnail p {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin: 0;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("text-align: center;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("color: #fff;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("padding: 1rem;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-weight: 100;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("white-space: nowrap;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("text-overflow: ellipsis;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("overflow: hidden;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".thumbnail .new-badge {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("position: absolute;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("top: 0;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("left: 0;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: inline-block;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("padding: 0 0.25rem;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-weight: 900;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-size: 8px;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("letter-spacing: 1px;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("color: #fff;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("background-color: #f0ad4e;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".details {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex: 1;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex-direction: column;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin-right: 1rem;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".details.show-divider {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("border-bottom: 1px solid rgba(255, 255, 255, .1);");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".details p {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin: 0;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".details .name {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-size: 16px;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-weight: 900;");
    _builder.newLine();
    {
      if (dark) {
        _builder.append("                 ");
        _builder.append("color: #fff;");
        _builder.newLine();
      } else {
        _builder.append("                 ");
        _builder.append("color: #000;");
        _builder.newLine();
      }
    }
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".details .author-label {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin-top: 1rem;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-size: 12px;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("line-height: 1;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".details .author {");
    _builder.newLine();
    {
      if (dark) {
        _builder.append("                ");
        _builder.append("color: rgba(255, 255, 255, .7);");
        _builder.newLine();
      } else {
        _builder.append("                ");
        _builder.append("color: rgba(0, 0, 0, .7);");
        _builder.newLine();
      }
    }
    _builder.append("                ");
    _builder.append("padding-bottom: 8px;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-body {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex-direction: column;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("padding: 0.75rem 0 2rem;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-body p {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin: 0;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-body .property {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("display: flex;");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex-direction: column;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-body .property.property-inline {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("flex-direction: row;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-body .property-name {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("font-weight: 900;");
    _builder.newLine();
    {
      if (dark) {
        _builder.append("                 ");
        _builder.append("color: rgba(255, 255, 255, .6);");
        _builder.newLine();
      } else {
        _builder.append("                 ");
        _builder.append("color: rgba(0, 0, 0, .6);");
        _builder.newLine();
      }
    }
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append(".extension-list-item-body .property-name::after {");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("content: \":\";");
    _builder.newLine();
    _builder.append("                 ");
    _builder.append("margin-right: 0.5rem;");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("body {");
    _builder.newLine();
    {
      if (dark) {
        _builder.append("                ");
        _builder.append("background-color: #35393C;");
        _builder.newLine();
        _builder.append("                ");
        _builder.append("color: #eeeeee;");
        _builder.newLine();
      } else {
        _builder.append("                ");
        _builder.append("color: rgba(0, 0, 0, .5);");
        _builder.newLine();
      }
    }
    _builder.append("                ");
    _builder.append("font-size:14px;");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("font-family: Lato,sans-serif;");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("word-wrap: break-word");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("a {");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("color:#459ECB");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("}");
    _builder.newLine();
    _builder.append("        ");
    _builder.append("</style>");
    _builder.newLine();
    _builder.append("    ");
    _builder.append("</head>");
    _builder.newLine();
    _builder.append("    ");
    _builder.append("<body>");
    _builder.newLine();
    _builder.append("        ");
    _builder.append("<div class=\"extension-list-container\">");
    _builder.newLine();
    _builder.append("          ");
    _builder.append("<div class=\"extension-list-item\">");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("<div class=\"extension-list-item-header\">");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"thumbnail\">");
    _builder.newLine();
    {
      // The img tag is written only when the item has an icon URL. onload marks the parent so the
      // white background rule applies. onerror removes the image, so the gradient thumbnail with
      // the name text shows through.
      URI _iconUrl = item.iconUrl();
      boolean _tripleNotEquals = (_iconUrl != null);
      if (_tripleNotEquals) {
        _builder.append("                  ");
        _builder.append("<img src=\"");
        URI _iconUrl_1 = item.iconUrl();
        // The second argument to append is the indentation applied to any further lines within the
        // appended value; the URL string is HTML-escaped first.
        _builder.append(StringEscapeUtils.escapeHtml4(_iconUrl_1.toString()), "                  ");
        _builder.append("\"");
        _builder.newLineIfNotEmpty();
        _builder.append("                  ");
        _builder.append("  ");
        _builder.append("onload=\"this.parentElement.classList.add(\'image-loaded\')\"");
        _builder.newLine();
        _builder.append("                  ");
        _builder.append("  ");
        _builder.append("onerror=\"this.remove()\">");
        _builder.newLine();
      }
    }
    _builder.append("                  ");
    // The escaped name fills both the title attribute and the text. The thumbnail CSS cuts long
    // names off with an ellipsis, and the title still shows the full name.
    String _name = StringEscapeUtils.escapeHtml4(item.name());
    _builder.append("<p title=\"");
    _builder.append(_name, "                  ");
    _builder.append("\">");
    String _name_1 = StringEscapeUtils.escapeHtml4(item.name());
    _builder.append(_name_1, "                  ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    {
      // The NEW badge sits in the thumbnail's top-left corner, for items that isNew places within
      // the last four weeks.
      boolean _isNew = this.isNew(item);
      if (_isNew) {
        _builder.append("                  ");
        _builder.append("<span class=\"new-badge\">NEW</span>");
        _builder.newLine();
      }
    }
    _builder.append("                ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"details\">");
    _builder.newLine();
    _builder.append("                      ");
    _builder.append("<p class=\"name\">");
    String _name_2 = StringEscapeUtils.escapeHtml4(item.name());
    _builder.append(_name_2, "                      ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("                      ");
    _builder.append("<p class=\"author-label\">Published By:</p>");
    _builder.newLine();
    _builder.append("                      ");
    _builder.append("<p class=\"author\">");
    String _author = StringEscapeUtils.escapeHtml4(item.author());
    _builder.append(_author, "                      ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("               ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("        ");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("<div class=\"extension-list-item-body\">");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"property\">");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p class=\"property-name\">Description</p>");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p>");
    String _description = StringEscapeUtils.escapeHtml4(item.description());
    _builder.append(_description, "                  ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("                ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"property property-inline\">");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p class=\"property-name\">Type</p>");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p>");
    // The Type row uses the same label mapping as the combo, so UNRECOGNIZED items show "All".
    String _marketItemTypeLabel = this.getMarketItemTypeLabel(item.type());
    _builder.append(_marketItemTypeLabel, "                  ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("                ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"property property-inline\">");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p class=\"property-name\">Version</p>");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p>");
    String _version = StringEscapeUtils.escapeHtml4(item.version());
    _builder.append(_version, "                  ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("                ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"property property-inline\">");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p class=\"property-name\">Downloads</p>");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p>");
    int _downloadCount = item.downloadCount();
    // The download count is inserted as a plain integer without grouping separators.
    _builder.append(Integer.valueOf(_downloadCount), "                  ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("                ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("                ");
    _builder.append("<div class=\"property property-inline\">");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p class=\"property-name\">Published Date</p>");
    _builder.newLine();
    _builder.append("                  ");
    _builder.append("<p>");
    Long _publishDate = item.publishDate();
    // publishDate is read as epoch milliseconds and formatted by dateFormat, giving two-digit day,
    // two-digit month and four-digit year.
    String _format = this.dateFormat.format(new Date((_publishDate).longValue()));
    _builder.append(_format, "                  ");
    _builder.append("</p>");
    _builder.newLineIfNotEmpty();
    _builder.append("                ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("            ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("          ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("        ");
    _builder.append("</div>");
    _builder.newLine();
    _builder.append("    ");
    _builder.append("</body>");
    _builder.newLine();
    _builder.append("</html>");
    _builder.newLine();
    return _builder.toString();
  }
  
  /**
   * Returns the root composite so the caller can lay it out within parent.
   */
  @Pure
  public Control getControl() {
    return this.control;
  }
  
  /**
   * Returns the live list itself, not a copy. Changes a caller makes reach the count label, the
   * download menu and the table ticks through their listeners and side effects.
   */
  @Pure
  public IObservableList<MarketItem> getCheckedMarketItems() {
    return this.checkedMarketItems;
  }
}
