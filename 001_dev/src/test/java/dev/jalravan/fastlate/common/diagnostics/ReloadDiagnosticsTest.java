package dev.jalravan.fastlate.common.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_3302;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The report rules, read from the log that slf4j-simple writes to System.err. */
class ReloadDiagnosticsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stderr;

    @BeforeEach
    void captureLog() {
        stderr = System.err;
        System.setErr(new PrintStream(log, true));
    }

    @AfterEach
    void restoreLog() {
        System.setErr(stderr);
    }

    @Test
    void reportWaitsForTaskStillRunningAtFinish() throws Exception {
        ReloadDiagnostics.Session session = ReloadDiagnostics.begin();
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        class_3302 listener = (barrier, manager, prepareProfiler, applyProfiler, prepare, apply) ->
                CompletableFuture.runAsync(() -> {
                    running.countDown();
                    awaitQuietly(release);
                }, prepare);
        session.wrap(listener).method_25931(null, null, null, null, pool, pool);
        running.await();
        session.finish(null);
        assertFalse(log.toString().contains("END"));
        release.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        assertTrue(log.toString().contains("END status=OK"), log.toString());
        assertTrue(log.toString().contains("PREPARE tasks "), log.toString());
    }

    @Test
    void failingListenerFailsTheReload() {
        ReloadDiagnostics.Session session = ReloadDiagnostics.begin();
        class_3302 listener = (barrier, manager, prepareProfiler, applyProfiler, prepare, apply) ->
                CompletableFuture.failedFuture(new IllegalStateException("broken"));
        session.finish(session.wrap(listener).method_25931(null, null, null, null, Runnable::run, Runnable::run)
                .handle((ignored, error) -> error).join());
        assertTrue(log.toString().contains("Listener failed"), log.toString());
        assertTrue(log.toString().contains("END status=FAILED"), log.toString());
    }

    @Test
    void sessionReportsOnce() {
        ReloadDiagnostics.Session session = ReloadDiagnostics.begin();
        session.finish(null);
        session.finish(null);
        assertEquals(1, log.toString().split("END status=", -1).length - 1, log.toString());
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }
}
