// Stand-in for the IDE's action helpers (io.toro.coder.ui.util).
package io.toro.coder.ui.util;

import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public final class ActionUtil {

  private ActionUtil() {
  }

  public static final class ActionBuilder {
    private String text;
    private Runnable onRun;

    private ActionBuilder() {
    }

    public static IAction build(Consumer<ActionBuilder> configure) {
      ActionBuilder builder = new ActionBuilder();
      configure.accept(builder);
      return new Action(builder.text) {
        @Override
        public void run() {
          builder.onRun.run();
        }
      };
    }

    public void setText(String text) {
      this.text = text;
    }

    public void onRun(Runnable onRun) {
      this.onRun = onRun;
    }
  }
}
