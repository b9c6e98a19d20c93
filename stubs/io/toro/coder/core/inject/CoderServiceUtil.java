// Stand-in for the IDE host's service registry (io.toro.coder.core.inject): one shared instance of each service.
package io.toro.coder.core.inject;

import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.ipackage.api.IntegratePackageManager;

import java.util.Map;

public final class CoderServiceUtil {
  private static final Map<Class<?>, Object> SERVICES = Map.of(
      IntegrateInstanceManager.class, new IntegrateInstanceManager(),
      IntegratePackageManager.class, new IntegratePackageManager());

  private CoderServiceUtil() {
  }

  public static <T> T getBundleService(Class<T> type) {
    Object service = SERVICES.get(type);
    if (service == null) {
      throw new IllegalArgumentException("No service registered for " + type.getName());
    }
    return type.cast(service);
  }
}
