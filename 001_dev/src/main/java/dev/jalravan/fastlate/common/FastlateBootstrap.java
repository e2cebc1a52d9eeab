package dev.jalravan.fastlate.common;

import dev.jalravan.fastlate.common.platform.Services;

/**
 * One-time startup work.
 */
public final class FastlateBootstrap {
    private static boolean initialized;

    private FastlateBootstrap() {
    }

    /**
     * Logs the startup once; later calls do nothing.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        // The flag is set before logging, so a failing log call is never retried.
        initialized = true;
        Fastlate.LOGGER.info("Initializing {} on {}", Fastlate.MOD_ID, Services.PLATFORM.platformName());
    }
}
