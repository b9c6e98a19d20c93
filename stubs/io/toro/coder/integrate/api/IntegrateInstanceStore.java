// Stand-in for the IDE's list of instances (io.toro.coder.integrate.api): one connected instance per workspace project.
package io.toro.coder.integrate.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.WorkspaceFolder;

public class IntegrateInstanceStore {
  private final Map<String, IntegrateInstance> instances = new ConcurrentHashMap<>();

  public List<IntegrateInstance> getInstances() {
    return WorkspaceFolder.projects().stream()
        .map(project -> instances.computeIfAbsent(project.getName(), name -> new IntegrateInstance(name, true)))
        .toList();
  }

  public Optional<IntegrateInstance> getInstanceByName(String name) {
    return getInstances().stream().filter(instance -> instance.getName().equals(name)).findFirst();
  }
}
