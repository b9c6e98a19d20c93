// Stand-in for the IDE's result page (io.toro.common.data): one page of content and the size of the whole result.
package io.toro.common.data;

import java.util.Iterator;
import java.util.List;

public final class Page<T> implements Iterable<T> {
  private final List<T> content;
  private final Pageable pageable;
  private final long totalElements;

  public Page(List<T> content, Pageable pageable, long totalElements) {
    this.content = content;
    this.pageable = pageable;
    this.totalElements = totalElements;
  }

  public List<T> getContent() {
    return content;
  }

  public int getNumber() {
    return pageable.getPageNumber();
  }

  public long getTotalElements() {
    return totalElements;
  }

  public int getTotalPages() {
    return (int) ((totalElements + pageable.getPageSize() - 1) / pageable.getPageSize());
  }

  public Pageable nextPageable() {
    return Pageable.create(getNumber() + 1, pageable.getPageSize());
  }

  public Pageable previousPageable() {
    return Pageable.create(Math.max(0, getNumber() - 1), pageable.getPageSize());
  }

  @Override
  public Iterator<T> iterator() {
    return content.iterator();
  }
}
