/*
 * Collects timing for one resource reload at a time and logs a summary once the reload has
 * finished and no timed task is still running. begin creates a Session and makes it the static
 * active session. wrap and timed decorate listeners and executors so that each sample adds to one
 * of the session's named metrics. startZip and endZip bracket ZIP scans on each thread and credit
 * their time to whichever session was active when the scan started.
 */
package dev.jalravan.fastlate.common.diagnostics;

import dev.jalravan.fastlate.common.Fastlate;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Captures overlapping task totals, listener wall-clock time, and ZIP scan time for one reload.
 */
public final class ReloadDiagnostics {

    /**
     * Diagnostics are on unless the property is set to false in any letter case. With the property
     * absent, getProperty gives null, equalsIgnoreCase(null) is false, and diagnostics stay on.
     */
    public static final boolean ENABLED = !"false".equalsIgnoreCase(System.getProperty("fastlate.diagnostics"));

    /**
     * Source of session ids; the first session gets 1 because incrementAndGet runs before the
     * value is read.
     */
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Session that new ZIP samples are credited to. begin replaces it, and a report clears it only
     * if it still points at the reporting session.
     */
    private static volatile Session active;
    /**
     * Per-thread stack of open ZIP samples, so nested start/end pairs on one thread match
     * innermost first.
     */
    private static final ThreadLocal<Deque<Sample>> ZIP_SAMPLES = ThreadLocal.withInitial(ArrayDeque::new);

    private ReloadDiagnostics() {
    }

    /**
     * Replaces any session still marked active, so a ZIP scan started after this call counts
     * toward the new reload only.
     */
    public static Session begin() {
        Session session = new Session();
        active = session;
        Fastlate.LOGGER.info("[Fastlate timing #{}] START resource reload", session.id);
        return session;
    }

    public static Session active() {
        return active;
    }

    public static void startZip(String operation) {
        Deque<Sample> samples = ZIP_SAMPLES.get();
        // Drops samples left from an earlier session before pushing, so entries that never saw an
        // endZip do not build up across reloads.
        while (!samples.isEmpty() && samples.peek().session != active) {
            samples.pop();
        }
        samples.push(new Sample(active, System.nanoTime(), operation));
    }

    public static void endZip(String pack) {
        Deque<Sample> samples = ZIP_SAMPLES.get();
        // Takes the most recent start on this thread; an end with no matching start gives null and
        // is ignored.
        Sample sample = samples.poll();
        // Removing the thread-local once the stack is empty frees the per-thread deque; get
        // recreates it on the next startZip.
        if (samples.isEmpty()) {
            ZIP_SAMPLES.remove();
        }
        if (sample == null) {
            return;
        }
        // A sample started while no session was active carries null and is discarded.
        if (sample.session != null) {
            // The metric name joins pack and operation, so each pack and scan kind gets its own
            // total and call count.
            sample.session.record("ZIP " + pack + " " + sample.operation, System.nanoTime() - sample.start);
        }
    }

    private record Sample(Session session, long start, String operation) {
    }

    public static final class Session {
        private final long id = ReloadDiagnostics.IDS.incrementAndGet();
        private final long start = System.nanoTime();
        /**
         * Metrics keyed by name; computeIfAbsent and LongAdder let task threads record
         * concurrently without locks.
         */
        private final ConcurrentHashMap<String, Metric> metrics = new ConcurrentHashMap<>();
        /**
         * Counts timed tasks currently inside run; the report waits until this reaches zero.
         */
        private final AtomicInteger runningTasks = new AtomicInteger();
        /**
         * Guards the report so it is printed once, even if finish and a last task reach
         * reportIfReady at the same time.
         */
        private final AtomicBoolean reported = new AtomicBoolean();
        private volatile boolean finished;
        private Throwable failure;
        private long elapsed;

        public void record(String name, long nanos) {
            Metric metric = metrics.computeIfAbsent(name, ignored -> new Metric());
            metric.calls.increment();
            metric.nanos.add(nanos);
        }

        public PreparableReloadListener wrap(PreparableReloadListener listener) {
            // Label built from the listener's m_7812_() value and its class name, fixed once at
            // wrap time.
            String name = listener.m_7812_() + " (" + listener.getClass().getName() + ")";
            // The returned listener forwards to the original with both executors timed. It
            // measures from this call until the listener's future completes, so the elapsed figure
            // includes time spent waiting on the barrier and on other work.
            return (barrier, manager, prepareProfiler, applyProfiler, prepareExecutor, applyExecutor) -> {
                long started = System.nanoTime();
                try {
                    return listener.m_5540_(
                                    barrier,
                                    manager,
                                    prepareProfiler,
                                    applyProfiler,
                                    timed(prepareExecutor, "PREPARE tasks " + name),
                                    timed(applyExecutor, "APPLY tasks " + name))
                            .whenComplete((ignored, listenerError) -> {
                                record("LISTENER elapsed incl. waits " + name, System.nanoTime() - started);
                                if (listenerError != null) {
                                    Fastlate.LOGGER.warn("[Fastlate timing #{}] Listener failed: {}",
                                            id, name, listenerError);
                                }
                            });
                } catch (RuntimeException | Error error) {
                    record("LISTENER synchronous failure " + name, System.nanoTime() - started);
                    throw error;
                }
            };
        }

        private Executor timed(Executor executor, String name) {
            // The clock starts inside the submitted runnable, so time spent queued in the executor
            // is not counted; the finally block records the time even when the task throws.
            return task -> executor.execute(() -> {
                runningTasks.incrementAndGet();
                long started = System.nanoTime();
                try {
                    task.run();
                } finally {
                    record(name, System.nanoTime() - started);
                    runningTasks.decrementAndGet();
                    // A task that ends after finish was called may be the one that triggers the
                    // report.
                    reportIfReady();
                }
            });
        }

        /**
         * Called once the whole reload future completes or its creation throws; the report may
         * still wait until running tasks drain.
         */
        public void finish(Throwable error) {
            elapsed = System.nanoTime() - start;
            failure = error;
            finished = true;
            reportIfReady();
        }

        private void reportIfReady() {
            // Reports only when the session is finished, no task is running, and this thread wins
            // the compare-and-set. For example, if finish runs while two tasks are still running,
            // the report happens when the second of them ends.
            if (!finished || runningTasks.get() != 0 || !reported.compareAndSet(false, true)) {
                return;
            }

            if (ReloadDiagnostics.active == this) {
                ReloadDiagnostics.active = null;
            }

            Fastlate.LOGGER.info("[Fastlate timing #{}] END status={} total={} ms; task times overlap, include blocking, exclude queue waits; listener elapsed includes waits; ZIP times overlap task times",
                    id,
                    failure == null ? "OK" : "FAILED",
                    elapsed / 1_000_000.0);
            // Lines are sorted by total nanoseconds, largest first; dividing by 1_000_000.0 turns
            // 2_500_000 ns into 2.5 ms.
            metrics.entrySet().stream()
                    .sorted(Comparator.comparingLong((Map.Entry<String, Metric> entry) -> entry.getValue().nanos.sum()).reversed())
                    .forEach(entry -> Fastlate.LOGGER.info("[Fastlate timing #{}] {}: {} ms, calls={}",
                            id,
                            entry.getKey(),
                            entry.getValue().nanos.sum() / 1_000_000.0,
                            entry.getValue().calls.sum()));
            if (failure != null) {
                Fastlate.LOGGER.warn("[Fastlate timing #{}] Reload failed", id, failure);
            }
        }
    }

    private static final class Metric {
        final LongAdder calls = new LongAdder();
        final LongAdder nanos = new LongAdder();
    }
}
