/*
 * Fabric client entry point that runs the shared bootstrap when the client initializes.
 */
package dev.jalravan.fastlate.fabric;

import dev.jalravan.fastlate.common.FastlateBootstrap;

import net.fabricmc.api.ClientModInitializer;

public final class FastlateFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FastlateBootstrap.initialize();
    }
}
