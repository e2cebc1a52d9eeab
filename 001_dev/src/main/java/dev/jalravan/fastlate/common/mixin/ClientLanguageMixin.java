/*
 * Replaces the namespace query inside class_1078.loadFrom with a filtered set, so language loading
 * only sees the namespaces that NamespaceFilter keeps. The redirect receives the class_3300 the
 * original call was made on. It asks that object for its namespaces through method_14487 and
 * returns the filtered result in place of the original.
 */
package dev.jalravan.fastlate.common.mixin;

import dev.jalravan.fastlate.common.Fastlate;
import dev.jalravan.fastlate.common.diagnostics.ReloadDiagnostics;
import dev.jalravan.fastlate.common.language.NamespaceFilter;

import java.util.Set;

import net.minecraft.class_1078;
import net.minecraft.class_3300;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_1078.class)
abstract class ClientLanguageMixin {
    /**
     * Skips namespaces that belong to no installed mod when loading languages.
     */
    @Redirect(
            method = "loadFrom",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/resources/ResourceManager;getNamespaces()Ljava/util/Set;"
            )
    )
    private static Set<String> fastlate$skipOrphanedNamespaces(class_3300 resourceManager) {
        long start = System.nanoTime();
        // This is the same query the redirected call would have made.
        Set<String> available = resourceManager.method_14487();
        Set<String> filtered = NamespaceFilter.installedOnly(available);
        // With 40 namespaces available and 31 kept, skipped is 9; the time covers both the query
        // and the filtering.
        if (ReloadDiagnostics.ENABLED) {
            Fastlate.LOGGER.info(
                    "[Fastlate timing] Language namespaces: available={}, kept={}, skipped={}, filter={} ms",
                    available.size(), filtered.size(), available.size() - filtered.size(),
                    (System.nanoTime() - start) / 1_000_000.0);
        }
        return filtered;
    }
}
