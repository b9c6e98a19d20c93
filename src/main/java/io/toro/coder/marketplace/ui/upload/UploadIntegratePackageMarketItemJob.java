/*
 * Uploads a list of Integrate packages, one after another, to the marketplace API of one Integrate
 * instance as a background job, then reports the outcome in a dialog. executeJob resolves the API,
 * waits on each upload in turn and records one IStatus per package name in an insertion-ordered
 * map. The end of executeJob and jobCancelled both hand that map to showUploadStatus on the UI
 * thread. A package whose upload threw CancellationException, or that was skipped after
 * cancellation, gets no entry and so appears in neither list of the dialog.
 */
package io.toro.coder.marketplace.ui.upload;

import com.google.common.base.Throwables;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.FutureCoderJob;
import io.toro.coder.xtend.common.annotations.Logger;
import io.toro.integrate.core.IntegrateApiFactory;
import io.toro.integrate.marketplace.MarketplaceApi;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.slf4j.LoggerFactory;

@Logger
@SuppressWarnings("all")
public class UploadIntegratePackageMarketItemJob extends FutureCoderJob<Void> {
    /**
     * Used through its getApiFactory method to reach the MarketplaceApi of integrateInstance.
     */
    @Extension
    private final IntegrateInstanceManager instanceManager;

    private final IntegrateInstance integrateInstance;

    /**
     * Uploaded in list order; each item supplies the MarketItem and the package name sent with it.
     */
    private final List<IntegratePackageMarketItem> marketItems;

    /**
     * Package name to upload result: OK_STATUS on success, or a status from ExceptionUtil.toStatus
     * on failure. Insertion order makes the dialog lists follow upload order; a repeated package
     * name overwrites its earlier status but keeps its first position.
     */
    private final Map<String,IStatus> packageNameToStatus = CollectionLiterals.<String, IStatus>newLinkedHashMap();

    /**
     * All three arguments are required; a null fails at once with a NullPointerException naming
     * the argument.
     */
    public UploadIntegratePackageMarketItemJob(final IntegrateInstanceManager instanceManager, final IntegrateInstance integrateInstance, final List<IntegratePackageMarketItem> marketItems) {
        IntegrateInstanceManager _requireNonNull = Objects.<IntegrateInstanceManager>requireNonNull(instanceManager, "null instanceManager");
        this.instanceManager = _requireNonNull;
        IntegrateInstance _requireNonNull_1 = Objects.<IntegrateInstance>requireNonNull(integrateInstance, "null integrateInstance");
        this.integrateInstance = _requireNonNull_1;
        List<IntegratePackageMarketItem> _requireNonNull_2 = Objects.<List<IntegratePackageMarketItem>>requireNonNull(marketItems, "null marketItems");
        this.marketItems = _requireNonNull_2;
    }

    @Override
    public Void executeJob(final IProgressMonitor it) throws Exception {
        Void _xblockexpression = null;
        {
            Supplier<IllegalStateException> _function = () -> {
                StringConcatenation _builder = new StringConcatenation();
                _builder.append("Failed to retrieve API factory for Integrate instance ");
                String _name = this.integrateInstance.getName();
                _builder.append(_name);
                return new IllegalStateException(_builder.toString());
            };
            final MarketplaceApi marketplaceApi = this.instanceManager.getApiFactory(this.integrateInstance).map((IntegrateApiFactory it_1) -> {
                return it_1.getMarketplaceApi();
            }).orElseThrow(_function);
            final SubMonitor subMonitor = SubMonitor.convert(it, this.marketItems.size());
            final Procedures.Procedure2<IntegratePackageMarketItem, Integer> _function_1 = (IntegratePackageMarketItem item, Integer i) -> {
                // Once canceled, every remaining item returns here without uploading, recording a
                // status or ticking the monitor.
                boolean _isCanceled = subMonitor.isCanceled();
                if (_isCanceled) {
                    return;
                }
                StringConcatenation _builder = new StringConcatenation();
                _builder.append("Uploading Integrate package \'");
                String _packageName = item.getPackageName();
                _builder.append(_packageName);
                _builder.append("\' to TORO Marketplace");
                subMonitor.setTaskName(_builder.toString());
                try {
                    // Blocking on the stored future's get() makes uploads run one at a time, so
                    // each status is recorded before the next item starts.
                    this.setFuture(marketplaceApi.uploadIntegratePackageAsync(item.getMarketItem(), item.getPackageName()));
                    this.getFuture().get();
                    this.packageNameToStatus.put(item.getPackageName(), Status.OK_STATUS);
                } catch (final Throwable _t) {
                    if (_t instanceof Exception) {
                        final Exception e = (Exception)_t;
                        // A CancellationException records nothing for this package; any other
                        // exception is logged and stored with its innermost cause, found by
                        // Throwables.getRootCause, as the status detail.
                        if ((!(e instanceof CancellationException))) {
                            StringConcatenation _builder_1 = new StringConcatenation();
                            _builder_1.append("Failed to upload Integrate package \'");
                            String _packageName_1 = item.getPackageName();
                            _builder_1.append(_packageName_1);
                            _builder_1.append("\' to TORO Marketplace");
                            final String message = _builder_1.toString();
                            UploadIntegratePackageMarketItemJob.logger.error(message, e);
                            this.packageNameToStatus.put(item.getPackageName(), ExceptionUtil.toStatus(message, Throwables.getRootCause(e)));
                        }
                    } else {
                        // Throwables that are not Exceptions, such as Errors, are rethrown
                        // unchecked, which ends the loop and leaves the remaining items untouched.
                        throw Exceptions.sneakyThrow(_t);
                    }
                }
                // Ticks after a failed upload as well, so progress counts attempts, not successes.
                subMonitor.worked(1);
            };
            IterableExtensions.<IntegratePackageMarketItem>forEach(this.marketItems, _function_1);
            // The dialog opens only for a run that was not canceled and produced at least one
            // status; asyncExec queues it on the SWT UI thread, where dialogs must be opened. The
            // canceled case is left to jobCancelled.
            if (((!subMonitor.isCanceled()) && (!this.packageNameToStatus.isEmpty()))) {
                final Runnable _function_2 = () -> {
                    this.showUploadStatus(false);
                };
                Display.getDefault().asyncExec(_function_2);
            }
            _xblockexpression = null;
        }
        return _xblockexpression;
    }

    @Override
    public void jobCancelled(final IProgressMonitor it) {
        super.jobCancelled(it);
        boolean _isEmpty = this.packageNameToStatus.isEmpty();
        boolean _not = (!_isEmpty);
        if (_not) {
            final Runnable _function = () -> {
                this.showUploadStatus(true);
            };
            Display.getDefault().asyncExec(_function);
        }
    }

    /**
     * Failures are entries with severity IStatus.ERROR and successes those with IStatus.OK. Any
     * other severity shows in neither list. All failures gives an error dialog;
     * mixed results give an error dialog naming the successes; successes only gives an info
     * dialog. With nothing in either list, no dialog opens and 0 is returned.
     */
    private Integer showUploadStatus(final boolean canceled) {
        Integer _xblockexpression = null;
        {
            // Both lists keep the map's insertion order, so packages are listed in upload order.
            final Functions.Function1<Map.Entry<String, IStatus>, Boolean> _function = (Map.Entry<String, IStatus> it) -> {
                int _severity = it.getValue().getSeverity();
                return Boolean.valueOf((_severity == IStatus.ERROR));
            };
            final List<Map.Entry<String, IStatus>> failures = IterableExtensions.<Map.Entry<String, IStatus>>toList(IterableExtensions.<Map.Entry<String, IStatus>>filter(this.packageNameToStatus.entrySet(), _function));
            final Functions.Function1<Map.Entry<String, IStatus>, Boolean> _function_1 = (Map.Entry<String, IStatus> it) -> {
                int _severity = it.getValue().getSeverity();
                return Boolean.valueOf((_severity == IStatus.OK));
            };
            final List<Map.Entry<String, IStatus>> successes = IterableExtensions.<Map.Entry<String, IStatus>>toList(IterableExtensions.<Map.Entry<String, IStatus>>filter(this.packageNameToStatus.entrySet(), _function_1));
            Shell _activeShell = Display.getDefault().getActiveShell();
            // Holds the value to return: the ErrorDialog return code in the two failure cases, and
            // 0 for the info dialog, whose result is not kept.
            int _xifexpression = (int) 0;
            if ((!failures.isEmpty()) && successes.isEmpty()) {
                final Functions.Function1<Map.Entry<String, IStatus>, IStatus> _function_2 = (Map.Entry<String, IStatus> it) -> {
                    return it.getValue();
                };
                // Only the failure statuses become children of the MultiStatus; the title stays
                // 'Problem Occurred' whether or not the job was canceled.
                final MultiStatus multiStatus = new MultiStatus(MarketplaceUIConstants.ID_PLUGIN, 0, ((IStatus[]) Conversions.unwrapArray(ListExtensions.<Map.Entry<String, IStatus>, IStatus>map(failures, _function_2), IStatus.class)), "Failed to upload the Integrate package(s) to TORO Marketplace.", null);
                _xifexpression = ErrorDialog.openError(_activeShell, "Problem Occurred", null, multiStatus);
            } else {
                int _xifexpression_1 = (int) 0;
                if ((!failures.isEmpty()) && (!successes.isEmpty())) {
                    int _xblockexpression_1 = (int) 0;
                    {
                        StringConcatenation _builder = new StringConcatenation();
                        _builder.append("Successfully uploaded Integrate package(s) \'");
                        final Functions.Function1<Map.Entry<String, IStatus>, String> _function_3 = (Map.Entry<String, IStatus> it) -> {
                            return it.getKey();
                        };
                        // Names are joined with "', '" inside the outer quotes, so successes 'a'
                        // and 'b' give "Successfully uploaded Integrate package(s) 'a', 'b' to …".
                        String _join = IterableExtensions.join(ListExtensions.<Map.Entry<String, IStatus>, String>map(successes, _function_3), "\', \'");
                        _builder.append(_join);
                        _builder.append("\' to TORO Marketplace but failed to upload the other Integrate package(s).");
                        final String message = _builder.toString();
                        final Shell shell = Display.getDefault().getActiveShell();
                        final Functions.Function1<Map.Entry<String, IStatus>, IStatus> _function_4 = (Map.Entry<String, IStatus> it) -> {
                            return it.getValue();
                        };
                        final MultiStatus mixedStatus = new MultiStatus(MarketplaceUIConstants.ID_PLUGIN, 0, ((IStatus[]) Conversions.unwrapArray(ListExtensions.<Map.Entry<String, IStatus>, IStatus>map(failures, _function_4), IStatus.class)), message, null);
                        _xblockexpression_1 = ErrorDialog.openError(shell, "Problem Occurred", null, mixedStatus);
                    }
                    _xifexpression_1 = _xblockexpression_1;
                } else {
                    boolean _isEmpty = successes.isEmpty();
                    boolean _not = (!_isEmpty);
                    if (_not) {
                        StringConcatenation _builder = new StringConcatenation();
                        _builder.append("Successfully uploaded Integrate package(s) \'");
                        final Functions.Function1<Map.Entry<String, IStatus>, String> _function_3 = (Map.Entry<String, IStatus> it) -> {
                            return it.getKey();
                        };
                        String _join = IterableExtensions.join(ListExtensions.<Map.Entry<String, IStatus>, String>map(successes, _function_3), "\', \'");
                        _builder.append(_join);
                        _builder.append("\' to TORO Marketplace.");
                        final String successMessage = _builder.toString();
                        String title = null;
                        // 'Canceled' when called from jobCancelled, otherwise 'Success'; this
                        // title is the only place the flag is used.
                        if (canceled) {
                            title = "Canceled";
                        } else {
                            title = "Success";
                        }
                        MessageDialog.openInformation(_activeShell, title, successMessage);
                    }
                }
                _xifexpression = _xifexpression_1;
            }
            _xblockexpression = Integer.valueOf(_xifexpression);
        }
        return _xblockexpression;
    }

    /**
     * Static SLF4J logger for this class, written to when an upload fails.
     */
    private final static org.slf4j.Logger logger = LoggerFactory.getLogger(UploadIntegratePackageMarketItemJob.class);
}
