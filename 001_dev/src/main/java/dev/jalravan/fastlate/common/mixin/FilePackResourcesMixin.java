/*
 * Replaces full scans of a pack ZIP's entries in class_3258's getNamespaces and listResources with
 * lookups in a ZipContentIndex. Each method then walks only the entries under the prefix it needs.
 * The index is held per instance for one ZipFile and released when the pack closes. HEAD and
 * RETURN hooks bracket both methods with ReloadDiagnostics.startZip and endZip, timing each call
 * under the pack's method_14409() name.
 */
package dev.jalravan.fastlate.common.mixin;

import dev.jalravan.fastlate.common.Fastlate;
import dev.jalravan.fastlate.common.diagnostics.ReloadDiagnostics;
import dev.jalravan.fastlate.common.resources.ZipContentIndex;

import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.class_3258;
import net.minecraft.class_3262;
import net.minecraft.class_3264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3258.class)
abstract class FilePackResourcesMixin {
    /**
     * The ZipFile that the cached index belongs to, compared by identity.
     */
    @Unique private ZipFile fastlate$indexedZip;
    @Unique private ZipContentIndex fastlate$index;

    /**
     * Returns the cached index and calls ZipContentIndex.get only when given a different ZipFile
     * instance than last time. It is synchronized so concurrent callers neither fetch twice nor
     * see the two fields out of step.
     */
    @Unique private synchronized ZipContentIndex fastlate$index(ZipFile zip) {
        if (this.fastlate$indexedZip != zip) {
            long start = System.nanoTime();
            this.fastlate$index = ZipContentIndex.get(zip);
            this.fastlate$indexedZip = zip;
            if (ReloadDiagnostics.ENABLED) {
                Fastlate.LOGGER.info(
                        "[Fastlate timing] ZIP index ready: pack={}, entries={}, build/cache lookup={} ms",
                        ((class_3262) this).method_14409(), this.fastlate$index.size(),
                        (System.nanoTime() - start) / 1_000_000.0);
            }
        }
        return this.fastlate$index;
    }

    @Unique private String fastlate$prefix(String path) { return path; }

    @Redirect(
            method = "getNamespaces",
            at = @At(value = "INVOKE", target = "Ljava/util/zip/ZipFile;entries()Ljava/util/Enumeration;")
    )
    private Enumeration<? extends ZipEntry> fastlate$indexedNamespaces(ZipFile zip, class_3264 type) {
        // Hands getNamespaces' loop only the entries under method_14413() followed by a slash.
        return this.fastlate$index(zip).under(this.fastlate$prefix(type.method_14413() + "/"));
    }

    @Redirect(
            method = "listResources",
            at = @At(value = "INVOKE", target = "Ljava/util/zip/ZipFile;entries()Ljava/util/Enumeration;")
    )
    private Enumeration<? extends ZipEntry> fastlate$indexedResources(
            ZipFile zip, class_3264 type, String namespace, String path,
            class_3262.class_7664 output
    ) {
        // If method_14413() returns T, with namespace n and path p, the prefix is T/n/p/.
        return this.fastlate$index(zip).under(
                this.fastlate$prefix(type.method_14413() + "/" + namespace + "/")
                        + path + "/");
    }

    @Inject(method = "close", at = @At("HEAD"))
    private synchronized void fastlate$releaseIndex(CallbackInfo ci) {
        // Runs before the original close, and calls release only if an index was fetched. Clearing
        // both fields makes any later lookup fetch again.
        if (this.fastlate$indexedZip != null) ZipContentIndex.release(this.fastlate$indexedZip);
        this.fastlate$indexedZip = null;
        this.fastlate$index = null;
    }

    @Inject(method = "getNamespaces", at = @At("HEAD"))
    private void fastlate$namespaceStart(class_3264 type, CallbackInfoReturnable<Set<String>> cir) {
        // Pairs with the RETURN hook; if the method throws, that hook does not run, and the sample
        // stays on the thread's stack until a later endZip takes it or a new session's startZip
        // drops it.
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.startZip("getNamespaces " + type);
    }

    @Inject(method = "getNamespaces", at = @At("RETURN"))
    private void fastlate$namespaceEnd(class_3264 type, CallbackInfoReturnable<Set<String>> cir) {
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.endZip(((class_3262) this).method_14409());
    }

    @Inject(method = "listResources", at = @At("HEAD"))
    private void fastlate$listStart(class_3264 type, String namespace, String path,
                                    class_3262.class_7664 output, CallbackInfo ci) {
        // The label becomes listResources followed by type/path, so each path gets its own metric.
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.startZip("listResources " + type + "/" + path);
    }

    @Inject(method = "listResources", at = @At("RETURN"))
    private void fastlate$listEnd(class_3264 type, String namespace, String path,
                                  class_3262.class_7664 output, CallbackInfo ci) {
        if (ReloadDiagnostics.ENABLED) ReloadDiagnostics.endZip(((class_3262) this).method_14409());
    }
}
