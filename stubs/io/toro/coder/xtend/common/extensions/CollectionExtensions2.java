// Stand-in for the IDE's Xtend collection extensions (io.toro.coder.xtend.common.extensions).
package io.toro.coder.xtend.common.extensions;

import com.google.common.collect.Iterables;

import java.util.List;

public final class CollectionExtensions2 {

  private CollectionExtensions2() {
  }

  /** The list's elements become the given ones. */
  public static <T> void replace(List<T> list, Iterable<? extends T> elements) {
    list.clear();
    Iterables.addAll(list, elements);
  }
}
