/*
 * Contract for per-loader queries: a display name and the installed namespaces.
 */
package dev.jalravan.fastlate.common.platform.services;

import java.util.Set;

public interface PlatformHelper {
    String platformName();

    Set<String> installedNamespaces();
}
