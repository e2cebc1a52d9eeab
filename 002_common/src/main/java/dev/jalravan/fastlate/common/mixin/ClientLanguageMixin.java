/*
 * Replaces the namespace set that ClientLanguage.loadFrom gets from the resource manager with the
 * subset NamespaceFilter.installedOnly returns, so loadFrom visits only the kept namespaces. When
 * diagnostics are on, it logs the counts and the filter's cost.
 */
package dev.jalravan.fastlate.common.mixin;

import dev.jalravan.fastlate.common.Fastlate;
import dev.jalravan.fastlate.common.diagnostics.ReloadDiagnostics;
import dev.jalravan.fastlate.common.language.NamespaceFilter;

import java.util.Set;

import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Limits language loading to namespaces that pass the installed-namespace filter.
 */
@Mixin(ClientLanguage.class)
abstract class ClientLanguageMixin {
    @Redirect(
            method = "loadFrom",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/resources/ResourceManager;getNamespaces()Ljava/util/Set;"))
    private static Set<String> fastlate$skipOrphanedNamespaces(ResourceManager resourceManager) {
        // Timing covers both the m_7187_ call and the filter. Skipped is the difference of the two
        // sizes, e.g. 40 available and 35 kept gives 5 skipped.
        long start = System.nanoTime();
        Set<String> available = resourceManager.m_7187_();
        Set<String> filtered = NamespaceFilter.installedOnly(available);
        if (ReloadDiagnostics.ENABLED) {
            Fastlate.LOGGER.info("[Fastlate timing] Language namespaces: available={}, kept={}, skipped={}, filter={} ms",
                    available.size(),
                    filtered.size(),
                    available.size() - filtered.size(),
                    (System.nanoTime() - start) / 1_000_000.0);
        }
        return filtered;
    }
}
