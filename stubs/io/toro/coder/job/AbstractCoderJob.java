// Stand-in for the IDE's job base (io.toro.coder.job): a core.jobs Job that runs executeJob.
package io.toro.coder.job;

import io.toro.coder.core.util.ExceptionUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/** The runner names the job. A job that ends cancelled gets jobCancelled; one that throws ends with an ERROR. */
public abstract class AbstractCoderJob<T> extends Job {

  protected AbstractCoderJob() {
    super("");
  }

  public abstract T executeJob(IProgressMonitor monitor) throws Exception;

  public void jobCancelled(IProgressMonitor monitor) {
    monitor.done();
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      executeJob(monitor);
    } catch (Exception e) {
      return ExceptionUtil.toStatus(getName() + " failed: " + e.getMessage(), e);
    }
    if (monitor.isCanceled()) {
      jobCancelled(monitor);
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }
}
