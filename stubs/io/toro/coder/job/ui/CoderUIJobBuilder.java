// Stand-in for the IDE's UI job builder (io.toro.coder.job.ui): work in a job, then its callback on the UI thread.
package io.toro.coder.job.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure2;

/** The callbacks run only while the control lives. */
public class CoderUIJobBuilder<T> {
  private final String name;
  private Control control;
  private ISchedulingRule rule;
  private Procedure1<? super IProgressMonitor> onCancel;
  private Procedure2<? super IProgressMonitor, ? super Throwable> onError;
  private Procedure2<? super IProgressMonitor, ? super T> onComplete;

  private CoderUIJobBuilder(String name) {
    this.name = name;
  }

  public static <T> CoderUIJobBuilder<T> createJob(String name, Procedure1<? super CoderUIJobBuilder<T>> builder) {
    CoderUIJobBuilder<T> job = new CoderUIJobBuilder<>(name);
    builder.apply(job);
    return job;
  }

  public void setControl(Control control) {
    this.control = control;
  }

  public void setRule(ISchedulingRule rule) {
    this.rule = rule;
  }

  public void onCancel(Procedure1<? super IProgressMonitor> onCancel) {
    this.onCancel = onCancel;
  }

  public void onError(Procedure2<? super IProgressMonitor, ? super Throwable> onError) {
    this.onError = onError;
  }

  public void onComplete(Procedure2<? super IProgressMonitor, ? super T> onComplete) {
    this.onComplete = onComplete;
  }

  public void run(Function1<? super IProgressMonitor, ? extends T> function) {
    Display display = control.getDisplay();
    Job job = Job.create(name, monitor -> {
      try {
        T result = function.apply(monitor);
        if (monitor.isCanceled()) {
          inUI(display, () -> onCancel.apply(monitor));
          return Status.CANCEL_STATUS;
        }
        inUI(display, () -> onComplete.apply(monitor, result));
      } catch (Exception e) {
        inUI(display, () -> onError.apply(monitor, e));
      }
      return Status.OK_STATUS;
    });
    job.setRule(rule);
    job.schedule();
  }

  private void inUI(Display display, Runnable callback) {
    display.asyncExec(() -> {
      if (!control.isDisposed()) {
        callback.run();
      }
    });
  }
}
