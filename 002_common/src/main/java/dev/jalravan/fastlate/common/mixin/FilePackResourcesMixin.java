/*
 * Swaps the full ZipFile.entries() walks in FilePackResources.getNamespaces and listResources for
 * prefix lookups in a ZipContentIndex. The index is cached per pack instance and tied to the
 * ZipFile it was built from. close hands the index back through ZipContentIndex.release and clears
 * the cache. When diagnostics are on, HEAD and RETURN injections wrap both methods in
 * ReloadDiagnostics.startZip and endZip, so each scan is timed under the pack's name.
 */
package dev.jalravan.fastlate.common.mixin;

import dev.jalravan.fastlate.common.Fastlate;
import dev.jalravan.fastlate.common.diagnostics.ReloadDiagnostics;
import dev.jalravan.fastlate.common.resources.ZipContentIndex;

import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces FilePackResources' full ZIP entry walks with lookups in a shared entry index.
 */
@Mixin(FilePackResources.class)
abstract class FilePackResourcesMixin {
    /**
     * Identity of the ZipFile the cached index belongs to; a different ZipFile object forces a new
     * lookup.
     */
    @Unique private ZipFile fastlate$indexedZip;
    @Unique private ZipContentIndex fastlate$index;

    @Unique
    private synchronized ZipContentIndex fastlate$index(ZipFile zip) {
        if (fastlate$indexedZip != zip) {
            long start = System.nanoTime();
            // ZipContentIndex.get may build the index or return one already held for this ZipFile;
            // the log below times either case.
            fastlate$index = ZipContentIndex.get(zip);
            fastlate$indexedZip = zip;
            if (ReloadDiagnostics.ENABLED) {
                Fastlate.LOGGER.info("[Fastlate timing] ZIP index ready: pack={}, entries={}, build/cache lookup={} ms",
                        ((PackResources) this).m_5542_(),
                        fastlate$index.size(),
                        (System.nanoTime() - start) / 1_000_000.0);
            }
        }
        return fastlate$index;
    }

    @Unique
    private String fastlate$prefix(String path) {
        return path;
    }

    @Redirect(method = "getNamespaces",
              at = @At(value = "INVOKE", target = "Ljava/util/zip/ZipFile;entries()Ljava/util/Enumeration;"))
    private Enumeration<? extends ZipEntry> fastlate$indexedNamespaces(ZipFile zip, PackType type) {
        // The namespace scan only needs entries under the type's m_10305_() value followed by a
        // slash, so under returns just those instead of every entry in the archive.
        return fastlate$index(zip).under(fastlate$prefix(type.m_10305_() + "/"));
    }

    @Redirect(method = "listResources",
              at = @At(value = "INVOKE", target = "Ljava/util/zip/ZipFile;entries()Ljava/util/Enumeration;"))
    private Enumeration<? extends ZipEntry> fastlate$indexedResources(ZipFile zip, PackType type, String namespace, String path,
            PackResources.ResourceOutput output) {
        // Narrows the lookup to the exact directory being listed; e.g. namespace minecraft and
        // path textures give the m_10305_() value followed by /minecraft/textures/.
        return fastlate$index(zip).under(fastlate$prefix(type.m_10305_() + "/" + namespace + "/") + path + "/");
    }

    @Inject(method = "close", at = @At("HEAD"))
    private synchronized void fastlate$releaseIndex(CallbackInfo ci) {
        // Releases only if an index was obtained; a pack closed before any scan has nothing to
        // hand back.
        if (fastlate$indexedZip != null) {
            ZipContentIndex.release(fastlate$indexedZip);
        }
        // Clearing both fields means a later scan on this instance fetches a fresh index.
        fastlate$indexedZip = null;
        fastlate$index = null;
    }

    @Inject(method = "getNamespaces", at = @At("HEAD"))
    private void fastlate$namespaceStart(PackType type, CallbackInfoReturnable<Set<String>> cir) {
        // Start and end run on the calling thread, which lets the thread-local stack in
        // ReloadDiagnostics pair them.
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.startZip("getNamespaces " + type);
    }

    @Inject(method = "getNamespaces", at = @At("RETURN"))
    private void fastlate$namespaceEnd(PackType type, CallbackInfoReturnable<Set<String>> cir) {
        // The pack's m_5542_() value names the sample at end rather than at start.
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.endZip(((PackResources) this).m_5542_());
    }

    @Inject(method = "listResources", at = @At("HEAD"))
    private void fastlate$listStart(PackType type, String namespace, String path,
            PackResources.ResourceOutput output, CallbackInfo ci) {
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.startZip("listResources " + type + "/" + path);
    }

    @Inject(method = "listResources", at = @At("RETURN"))
    private void fastlate$listEnd(PackType type, String namespace, String path,
            PackResources.ResourceOutput output, CallbackInfo ci) {
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.endZip(((PackResources) this).m_5542_());
    }
}
