// Stand-in for the IDE's handle on an integration server instance (io.toro.coder.integrate.api).
package io.toro.coder.integrate.api;

public class IntegrateInstance {
  private final String name;
  private final boolean connected;

  public IntegrateInstance(String name, boolean connected) {
    this.name = name;
    this.connected = connected;
  }

  public String getName() {
    return name;
  }

  public boolean isConnected() {
    return connected;
  }
}
