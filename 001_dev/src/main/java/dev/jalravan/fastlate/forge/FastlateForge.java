/*
 * Forge mod class whose constructor runs the shared bootstrap when Forge creates it.
 */
package dev.jalravan.fastlate.forge;

import dev.jalravan.fastlate.common.FastlateBootstrap;

import net.minecraftforge.fml.common.Mod;

@Mod("fastlate")
public final class FastlateForge {
    public FastlateForge() {
        FastlateBootstrap.initialize();
    }
}
