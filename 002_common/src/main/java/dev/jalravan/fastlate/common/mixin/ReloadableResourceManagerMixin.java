/*
 * Times client resource reloads by opening a ReloadDiagnostics session at the start of
 * createReload and wrapping every listener passed to SimpleReloadInstance. The HEAD injection
 * stores the session and a start time in fields that the redirect in the same createReload call
 * reads, so the injection must run first. The session is finished when the reload's m_7237_()
 * future completes, or at once if creating the reload throws.
 */
package dev.jalravan.fastlate.common.mixin;

import dev.jalravan.fastlate.common.diagnostics.ReloadDiagnostics;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleReloadInstance;
import net.minecraft.util.Unit;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Measures every listener of client resource reloads.
 */
@Mixin(ReloadableResourceManager.class)
abstract class ReloadableResourceManagerMixin {
    /**
     * Pack type of this manager, used so that only client resource reloads are timed.
     */
    @Shadow @Final private PackType f_203817_;
    @Unique private ReloadDiagnostics.Session fastlate$session;
    @Unique private long fastlate$setupStart;

    @Inject(method = "createReload", at = @At("HEAD"))
    private void fastlate$begin(Executor prepare, Executor apply, CompletableFuture<Unit> initial,
            List<PackResources> packs, CallbackInfoReturnable<ReloadInstance> cir) {
        // Other pack types and disabled diagnostics leave the field null, which sends the redirect
        // down the plain path. The field is reset on every call, so a previous session never
        // carries over.
        fastlate$session = ReloadDiagnostics.ENABLED && f_203817_ == PackType.CLIENT_RESOURCES
                ? ReloadDiagnostics.begin()
                : null;
        // Taken on every call, though it is only read when a session exists.
        fastlate$setupStart = System.nanoTime();
    }

    @Redirect(method = "createReload",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/server/packs/resources/SimpleReloadInstance;create(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/concurrent/Executor;Ljava/util/concurrent/Executor;Ljava/util/concurrent/CompletableFuture;Z)Lnet/minecraft/server/packs/resources/ReloadInstance;"))
    private ReloadInstance fastlate$measure(ResourceManager manager, List<PreparableReloadListener> listeners,
            Executor prepare, Executor apply, CompletableFuture<Unit> initial, boolean profiled) {
        ReloadDiagnostics.Session session = fastlate$session;
        if (session == null) {
            // Without a session, the original call runs with the original listener list.
            return SimpleReloadInstance.m_203834_(manager, listeners, prepare, apply, initial, profiled);
        }

        // Covers the work createReload did between its start and this call.
        session.record("SETUP close old packs + construct resource manager", System.nanoTime() - fastlate$setupStart);
        try {
            // Each listener is replaced by its wrapped form, in the same order, so per-listener
            // prepare, apply and elapsed times are recorded.
            ReloadInstance reload = SimpleReloadInstance.m_203834_(
                    manager,
                    listeners.stream().map(session::wrap).toList(),
                    prepare,
                    apply,
                    initial,
                    profiled);
            // finish receives null on success or the failure cause, then reports once all timed
            // tasks are done.
            reload.m_7237_().whenComplete((ignored, error) -> session.finish(error));
            return reload;
        } catch (RuntimeException | Error error) {
            // If creation throws, the session is finished with that error so its report still
            // appears, and then the error propagates.
            session.finish(error);
            throw error;
        }
    }

}
