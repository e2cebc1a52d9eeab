/*
 * Times class_3304 reloads when diagnostics are enabled and field_14294 equals
 * class_3264.field_14188. The HEAD hook on createReload opens a session and notes the start time.
 * The redirect on the class_4014.method_40087 call then records the setup time so far and wraps
 * every listener through Session.wrap. It finishes the session when the reload's future completes
 * or when construction throws. Without a session, the call passes through unchanged.
 */
package dev.jalravan.fastlate.common.mixin;

import dev.jalravan.fastlate.common.diagnostics.ReloadDiagnostics;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3304;
import net.minecraft.class_3902;
import net.minecraft.class_4011;
import net.minecraft.class_4014;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3304.class)
abstract class ReloadableResourceManagerMixin {
    @Shadow @Final private class_3264 field_14294;
    @Unique private ReloadDiagnostics.Session fastlate$session;
    @Unique private long fastlate$setupStart;

    @Inject(method = "createReload", at = @At("HEAD"))
    private void fastlate$begin(Executor prepare, Executor apply, CompletableFuture<class_3902> initial,
                                List<class_3262> packs, CallbackInfoReturnable<class_4011> cir) {
        // Any other type, or diagnostics being off, stores null so the redirect skips timing; the
        // field is overwritten on every createReload.
        this.fastlate$session = ReloadDiagnostics.ENABLED
                && this.field_14294 == class_3264.field_14188 ? ReloadDiagnostics.begin() : null;
        this.fastlate$setupStart = System.nanoTime();
    }

    @Redirect(
            method = "createReload",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/resources/SimpleReloadInstance;create(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/concurrent/Executor;Ljava/util/concurrent/Executor;Ljava/util/concurrent/CompletableFuture;Z)Lnet/minecraft/server/packs/resources/ReloadInstance;"))
    private class_4011 fastlate$measure(class_3300 manager, List<class_3302> listeners,
                                          Executor prepare, Executor apply,
                                          CompletableFuture<class_3902> initial, boolean profiled) {
        ReloadDiagnostics.Session session = this.fastlate$session;
        if (session == null) {
            return class_4014.method_40087(manager, listeners, prepare, apply, initial, profiled);
        }

        // Setup time covers createReload from its head up to this call.
        session.record("SETUP close old packs + construct resource manager",
                System.nanoTime() - this.fastlate$setupStart);
        try {
            class_4011 reload = class_4014.method_40087(manager,
                    listeners.stream().map(session::wrap).toList(), prepare, apply, initial, profiled);
            // Finishing here lets the report wait for both the whole reload and its last running
            // task.
            reload.method_18364().whenComplete((ignored, error) -> session.finish(error));
            return reload;
        } catch (RuntimeException | Error error) {
            session.finish(error);
            throw error;
        }
    }
}
