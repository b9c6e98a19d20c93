// Stand-in for the IDE's job runner with progress (io.toro.coder.job.ui): a progress dialog over the shell, with Cancel.
package io.toro.coder.job.ui;

import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJobRunner;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class CoderUIJobRunner {
  private static final CoderUIJobRunner INSTANCE = new CoderUIJobRunner();

  public static CoderUIJobRunner getInstance() {
    return INSTANCE;
  }

  /** Runs the job and shows its progress until it ends; Cancel in the dialog cancels the job. */
  public void runUIJob(String name, Shell shell, AbstractCoderJob<?> job, boolean system) {
    CoderJobRunner.getInstance().runJob(name, job, system);
    try {
      new ProgressMonitorDialog(shell).run(true, true, monitor -> {
        monitor.beginTask(name, IProgressMonitor.UNKNOWN);
        while (!job.join(100, null)) {
          if (monitor.isCanceled()) {
            job.cancel();
          }
        }
      });
    } catch (InvocationTargetException e) {
      throw new IllegalStateException(e.getCause());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
