package dev.jalravan.fastlate.common.platform;

import dev.jalravan.fastlate.common.platform.services.PlatformHelper;

import java.util.ServiceLoader;

/**
 * The running loader's services, each found through the class loader that holds the mod's own classes.
 */
public final class Services {
    public static final PlatformHelper PLATFORM = ServiceLoader
            .load(PlatformHelper.class, Services.class.getClassLoader())
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No " + PlatformHelper.class.getName() + " for this loader"));

    private Services() {
    }
}
