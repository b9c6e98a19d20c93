// Stand-in for the IDE's job that waits on a Future (io.toro.coder.job): cancelling the job cancels the Future.
package io.toro.coder.job;

import java.util.concurrent.Future;

public abstract class FutureCoderJob<T> extends AbstractCoderJob<T> {
  private volatile Future<?> future;

  public Future<?> getFuture() {
    return future;
  }

  public void setFuture(Future<?> future) {
    this.future = future;
  }

  @Override
  protected void canceling() {
    Future<?> current = future;
    if (current != null) {
      current.cancel(true);
    }
  }
}
