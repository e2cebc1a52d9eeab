package dev.fentanix.chaosmerge.generated.fastlate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cpw.mods.modlauncher.api.ITransformationService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChaosMergeBridgeRuntimeTest {
    private static final String HOLDER = "dev.fentanix.chaosmerge.runtime.classloader.v3";

    @Test
    void bothBridgesShareTheRuntimeLoaderHeldInSystemProperties() throws Exception {
        Object transformation = delegate(new ChaosMergeTransformationBridge());
        Object locator = delegate(new ChaosMergeForgeModLocatorBridge());
        Object runtime = System.getProperties().get(HOLDER);
        assertInstanceOf(ClassLoader.class, runtime);
        assertSame(runtime, transformation.getClass().getClassLoader());
        assertSame(runtime, locator.getClass().getClassLoader());
    }

    @Test
    void missingOrClassLessRuntimeJarCannotBeRead(@TempDir Path dir) throws Exception {
        Path empty = dir.resolve("bootstrap.jar");
        new JarOutputStream(Files.newOutputStream(empty)).close();
        Object holder = System.getProperties().remove(HOLDER);
        try {
            for (URL runtime : Arrays.asList(null, empty.toUri().toURL())) {
                Class<?> bridge = containerWith(runtime).loadClass(ChaosMergeTransformationBridge.class.getName());
                Throwable failure = assertThrows(InvocationTargetException.class,
                        () -> bridge.getConstructor().newInstance()).getCause();
                assertInstanceOf(IllegalStateException.class, failure);
                assertEquals("Cannot read embedded ChaosMerge runtime", failure.getMessage());
            }
        } finally {
            if (holder != null) System.getProperties().put(HOLDER, holder);
        }
    }

    private static Object delegate(Object bridge) throws ReflectiveOperationException {
        Field delegate = bridge.getClass().getDeclaredField("delegate");
        delegate.setAccessible(true);
        return delegate.get(bridge);
    }

    /** The container's classes in a loader of their own, whose bootstrap.jar is the one given. */
    private static ClassLoader containerWith(URL runtime) {
        URL[] classes = {
            ChaosMergeBridgeRuntime.class.getProtectionDomain().getCodeSource().getLocation(),
            ITransformationService.class.getProtectionDomain().getCodeSource().getLocation()
        };
        return new URLClassLoader(classes, ClassLoader.getPlatformClassLoader()) {
            @Override
            public URL findResource(String name) {
                return name.endsWith("bootstrap.jar") ? runtime : super.findResource(name);
            }
        };
    }
}
