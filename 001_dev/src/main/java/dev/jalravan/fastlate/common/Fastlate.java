/*
 * Holds the mod id and the shared SLF4J logger named after it; never instantiated.
 */
package dev.jalravan.fastlate.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared constants.
 */
public final class Fastlate {
    public static final String MOD_ID = "fastlate";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private Fastlate() {
    }
}
