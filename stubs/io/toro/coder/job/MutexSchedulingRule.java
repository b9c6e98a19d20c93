// Stand-in for the IDE's scheduling rule (io.toro.coder.job): jobs with rules on the same object run one at a time.
package io.toro.coder.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class MutexSchedulingRule implements ISchedulingRule {
  private final Object lock;

  public MutexSchedulingRule(Object lock) {
    this.lock = lock;
  }

  @Override
  public boolean contains(ISchedulingRule rule) {
    return rule == this;
  }

  @Override
  public boolean isConflicting(ISchedulingRule rule) {
    return rule instanceof MutexSchedulingRule && ((MutexSchedulingRule) rule).lock == lock;
  }
}
