// Stand-in for the IDE's image keys (io.toro.coder.ui).
package io.toro.coder.ui;

public interface Images {
  String MARKETPLACE_WIZARD = "marketplace_wizard";
  String INTEGRATE_PACKAGE = "integrate_package";
}
