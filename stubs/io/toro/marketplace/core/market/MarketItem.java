// Stand-in for the marketplace's item (io.toro.marketplace.core.market): a value, equal when its fields are equal.
package io.toro.marketplace.core.market;

import java.net.URI;
import java.util.List;
import java.util.Set;

public record MarketItem(String id, String name, Type type, String version, String author, String description,
    URI iconUrl, URI documentUrl, URI javaDocUrl, Set<String> tags, Set<String> compatibleProducts,
    String categoryType, int downloadCount, Long publishDate, List<MarketItem> dependencies, URI marketplaceUrl,
    URI extensionDetailsUrl) {

  public enum Type {
    UNRECOGNIZED("Unrecognized"), MARTINI_PACKAGE("Martini Package"), API_SCHEMA("API Schema"), SCRIPT("Script"),
    INTEGRATE_PACKAGE("Integrate Package");

    private final String friendlyName;

    Type(String friendlyName) {
      this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
      return friendlyName;
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String id;
    private String name;
    private Type type = Type.UNRECOGNIZED;
    private String version;
    private String author;
    private String description;
    private URI iconUrl;
    private URI documentUrl;
    private URI javaDocUrl;
    private Set<String> tags = Set.of();
    private Set<String> compatibleProducts = Set.of();
    private String categoryType;
    private int downloadCount;
    private Long publishDate;
    private List<MarketItem> dependencies = List.of();

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder author(String author) {
      this.author = author;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder iconUrl(URI iconUrl) {
      this.iconUrl = iconUrl;
      return this;
    }

    public Builder documentUrl(URI documentUrl) {
      this.documentUrl = documentUrl;
      return this;
    }

    public Builder javaDocUrl(URI javaDocUrl) {
      this.javaDocUrl = javaDocUrl;
      return this;
    }

    public Builder tags(Set<String> tags) {
      this.tags = tags;
      return this;
    }

    public Builder compatibleProducts(Set<String> compatibleProducts) {
      this.compatibleProducts = compatibleProducts;
      return this;
    }

    public Builder categoryType(String categoryType) {
      this.categoryType = categoryType;
      return this;
    }

    public Builder downloadCount(int downloadCount) {
      this.downloadCount = downloadCount;
      return this;
    }

    public Builder publishDate(Long publishDate) {
      this.publishDate = publishDate;
      return this;
    }

    public Builder dependencies(List<MarketItem> dependencies) {
      this.dependencies = dependencies;
      return this;
    }

    public MarketItem build() {
      return new MarketItem(id, name, type, version, author, description, iconUrl, documentUrl, javaDocUrl, tags,
          compatibleProducts, categoryType, downloadCount, publishDate, dependencies, null, null);
    }
  }
}
