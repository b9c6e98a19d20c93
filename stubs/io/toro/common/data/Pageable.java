// Stand-in for the IDE's page request (io.toro.common.data): a zero-based page number and a page size.
package io.toro.common.data;

public final class Pageable {
  private final int pageNumber;
  private final int pageSize;

  private Pageable(int pageNumber, int pageSize) {
    this.pageNumber = pageNumber;
    this.pageSize = pageSize;
  }

  public static Pageable create(int pageNumber, int pageSize) {
    return new Pageable(pageNumber, pageSize);
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public int getPageSize() {
    return pageSize;
  }
}
