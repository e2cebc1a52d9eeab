/*
 * Narrows a namespace set to those that Services.PLATFORM reports as installed.
 */
package dev.jalravan.fastlate.common.language;

import dev.jalravan.fastlate.common.platform.Services;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps only the namespaces of installed mods. */
public final class NamespaceFilter {
    private NamespaceFilter() {
    }

    public static Set<String> installedOnly(Set<String> availableNamespaces) {
        Set<String> installedNamespaces = Services.PLATFORM.installedNamespaces();
        // When nothing needs removing, including when the input is empty, the given set is
        // returned without copying.
        if (installedNamespaces.containsAll(availableNamespaces)) return availableNamespaces;

        // Otherwise the result is a copy in input order: {minecraft, a, b} with {minecraft, a}
        // installed gives {minecraft, a}.
        Set<String> filtered = new LinkedHashSet<>(availableNamespaces);
        filtered.retainAll(installedNamespaces);
        return filtered;
    }
}
