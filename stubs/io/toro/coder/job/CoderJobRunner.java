// Stand-in for the IDE's job runner (io.toro.coder.job): schedules a job and reports its failure as the IDE does.
package io.toro.coder.job;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class CoderJobRunner {
  private static final CoderJobRunner INSTANCE = new CoderJobRunner();

  public static CoderJobRunner getInstance() {
    return INSTANCE;
  }

  /** A system job is hidden from the progress views. */
  public void runJob(String name, AbstractCoderJob<?> job, boolean system) {
    job.setName(name);
    job.setSystem(system);
    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getResult().getSeverity() == IStatus.ERROR) {
          Display.getDefault().asyncExec(
              () -> StatusManager.getManager().handle(event.getResult(), StatusManager.SHOW | StatusManager.LOG));
        }
      }
    });
    job.schedule();
  }
}
