// Stand-in for an instance's package (io.toro.integrate.core.ipackage).
package io.toro.integrate.core.ipackage;

public record Package(String name) {
}
