// Stand-in for the marketplace's search query (io.toro.marketplace.core.market).
package io.toro.marketplace.core.market;

public record Query(MarketItem.Type itemType, String term, Visibility visibility) {

  public enum Visibility {
    PUBLIC, PRIVATE
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private MarketItem.Type itemType = MarketItem.Type.UNRECOGNIZED;
    private String term = "";
    private Visibility visibility = Visibility.PUBLIC;

    public Builder itemType(MarketItem.Type itemType) {
      this.itemType = itemType;
      return this;
    }

    public Builder term(String term) {
      this.term = term;
      return this;
    }

    public Builder visibility(Visibility visibility) {
      this.visibility = visibility;
      return this;
    }

    public Query build() {
      return new Query(itemType, term, visibility);
    }
  }
}
