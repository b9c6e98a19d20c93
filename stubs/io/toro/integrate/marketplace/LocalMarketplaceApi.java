// Stand-in for an instance's marketplace server: search on the marketplace.catalogue folder, install into the
// instance's coder.workspace folder, uploads kept for the run.
package io.toro.integrate.marketplace;

import com.google.common.base.Splitter;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.ApiSchemaInstallConfig;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.MartiniPackageInstallConfig;
import io.toro.marketplace.ScriptInstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import org.eclipse.core.resources.WorkspaceFolder;

public class LocalMarketplaceApi implements MarketplaceApi, io.toro.martini.marketplace.MarketplaceApi {
  private static final List<MarketItem> UPLOADS = new ArrayList<>();
  private static final String SITE = "https://marketplace.invalid/";

  private final String instanceName;
  private final Path instanceFolder;

  public LocalMarketplaceApi(String instanceName) {
    this.instanceName = instanceName;
    this.instanceFolder = WorkspaceFolder.root().toPath().resolve(instanceName);
  }

  private record Listing(MarketItem item, Query.Visibility visibility) {
  }

  @Override
  public Page<MarketItem> searchItems(Query query, Pageable pageable) {
    String term = Objects.toString(query.term(), "").trim().toLowerCase(Locale.ROOT);
    List<MarketItem> matches = catalogue().values().stream()
        .filter(listing -> listing.visibility() == query.visibility()).map(Listing::item)
        .filter(item -> query.itemType() == MarketItem.Type.UNRECOGNIZED || item.type() == query.itemType())
        .filter(item -> term.isEmpty() || contains(item.name(), term) || contains(item.description(), term))
        .sorted(Comparator.comparing(MarketItem::id)).toList();
    int from = Math.min(matches.size(), pageable.getPageNumber() * pageable.getPageSize());
    int to = Math.min(matches.size(), from + pageable.getPageSize());
    return new Page<>(matches.subList(from, to), pageable, matches.size());
  }

  private static boolean contains(String text, String term) {
    return text != null && text.toLowerCase(Locale.ROOT).contains(term);
  }

  @Override
  public void installItem(MarketItem item, InstallConfig config) {
    if (config instanceof MartiniPackageInstallConfig packageConfig) {
      installPackage(item, packageConfig);
    } else if (config instanceof ApiSchemaInstallConfig schemaConfig) {
      String destination = schemaConfig.destinationPackage().isEmpty() ? item.name()
          : schemaConfig.destinationPackage();
      writeItemFile(instanceFolder.resolve(destination).resolve(schemaConfig.destinationPath().replaceFirst("^/", "")),
          item);
    } else if (config instanceof ScriptInstallConfig scriptConfig) {
      if (scriptConfig.destinationPackage().isEmpty()) {
        throw new IllegalArgumentException("No package to install the script '" + item.name() + "' into");
      }
      writeItemFile(instanceFolder.resolve(scriptConfig.destinationPackage()).resolve("code"), item);
    }
  }

  /** Installs the item as a package, with its dependencies, replacing nothing. */
  @Override
  public void installItem(MarketItem item) {
    installPackage(item, MartiniPackageInstallConfig.create(true, false));
  }

  private void installPackage(MarketItem item, MartiniPackageInstallConfig config) {
    Path packageFolder = instanceFolder.resolve(item.name());
    try {
      if (Files.exists(packageFolder)) {
        if (!config.replaceExisting()) {
          throw new IllegalStateException(
              "Package '" + item.name() + "' already exists on instance '" + instanceName + "'");
        }
        MoreFiles.deleteRecursively(packageFolder, RecursiveDeleteOption.ALLOW_INSECURE);
      }
      Files.createDirectories(packageFolder.resolve("code"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    if (config.installDependencies()) {
      item.dependencies().stream()
          .filter(dependency -> config.replaceExisting() || !Files.exists(instanceFolder.resolve(dependency.name())))
          .forEach(dependency -> installPackage(dependency, config));
    }
  }

  private static void writeItemFile(Path folder, MarketItem item) {
    try {
      Files.createDirectories(folder);
      Files.writeString(folder.resolve(item.name() + ".properties"), "id=" + item.id() + "\nname=" + item.name()
          + "\ntype=" + item.type() + "\nversion=" + item.version() + "\n");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public Future<MarketItem> uploadIntegratePackageAsync(MarketItem item, String packageName) {
    return CompletableFuture.supplyAsync(() -> upload(item, packageName));
  }

  private MarketItem upload(MarketItem item, String packageName) {
    if (!Files.isDirectory(instanceFolder.resolve(packageName))) {
      throw new IllegalArgumentException("Instance '" + instanceName + "' has no package '" + packageName + "'");
    }
    synchronized (UPLOADS) {
      if (catalogue().containsKey(item.id())) {
        throw new IllegalStateException("The marketplace already holds an item with the id '" + item.id() + "'");
      }
      MarketItem uploaded = new MarketItem(item.id(), item.name(), item.type(), item.version(),
          System.getProperty("user.name"), item.description(), item.iconUrl(), item.documentUrl(), item.javaDocUrl(),
          item.tags(), item.compatibleProducts(), item.categoryType(), 0, System.currentTimeMillis(),
          item.dependencies(), URI.create(SITE + "team-workspace/" + item.id()),
          URI.create(SITE + "extensions/" + item.id()));
      UPLOADS.add(uploaded);
      return uploaded;
    }
  }

  /** The items of the catalogue folder, then this run's uploads, by id. */
  private static Map<String, Listing> catalogue() {
    Map<String, Properties> files = new HashMap<>();
    try (Stream<Path> paths = Files.list(Path.of(System.getProperty("marketplace.catalogue")))) {
      for (Path file : (Iterable<Path>) paths.filter(path -> path.toString().endsWith(".properties"))::iterator) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
          properties.load(reader);
        }
        files.put(properties.getProperty("id"), properties);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Map<String, Listing> listings = new HashMap<>();
    files.keySet().forEach(id -> toItem(id, files, listings));
    synchronized (UPLOADS) {
      UPLOADS.forEach(item -> listings.put(item.id(), new Listing(item, Query.Visibility.PRIVATE)));
    }
    return listings;
  }

  private static MarketItem toItem(String id, Map<String, Properties> files, Map<String, Listing> listings) {
    Listing known = listings.get(id);
    if (known != null) {
      return known.item();
    }
    Properties properties = Objects.requireNonNull(files.get(id), "No item with the id '" + id + "' in the catalogue");
    String iconUrl = properties.getProperty("iconUrl");
    MarketItem item = MarketItem.builder().id(id).name(properties.getProperty("name"))
        .type(MarketItem.Type.valueOf(properties.getProperty("type"))).version(properties.getProperty("version"))
        .author(properties.getProperty("author")).description(properties.getProperty("description"))
        .downloadCount(Integer.parseInt(properties.getProperty("downloadCount", "0")))
        .publishDate(LocalDate.parse(properties.getProperty("publishDate")).atStartOfDay(ZoneId.systemDefault())
            .toInstant().toEpochMilli())
        .iconUrl(iconUrl == null ? null : URI.create(iconUrl))
        .dependencies(Splitter.on(',').trimResults().omitEmptyStrings()
            .splitToStream(properties.getProperty("dependencies", "")).map(dependency -> toItem(dependency, files,
                listings)).toList())
        .build();
    listings.put(id, new Listing(item, Query.Visibility.valueOf(properties.getProperty("visibility"))));
    return item;
  }
}
