/*
 * Collects timing for a resource reload and logs one summary after the reload and all its timed
 * tasks have ended. begin opens a Session and makes it the active one. The session wraps listeners
 * and their executors, summing named metrics of call counts and nanoseconds. ZIP work is timed on
 * a per-thread stack between startZip and endZip and credited to the session that was active when
 * the sample started.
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

import net.minecraft.class_3302;

/** Optional timing instrumentation enabled by default; disable with -Dfastlate.diagnostics=false. */
public final class ReloadDiagnostics {
    /**
     * Only the value false, in any case, disables it; leaving it unset or setting it to no keeps
     * timing on.
     */
    public static final boolean ENABLED = !"false".equalsIgnoreCase(
            System.getProperty("fastlate.diagnostics"));
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Latest begun session; its own report clears it unless a newer begin has already replaced it.
     */
    private static volatile Session active;
    /**
     * Per-thread stack, so nested startZip/endZip pairs match last-in first-out and threads never
     * mix samples.
     */
    private static final ThreadLocal<Deque<Sample>> ZIP_SAMPLES =
            ThreadLocal.withInitial(ArrayDeque::new);

    private ReloadDiagnostics() {
    }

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
        while (!samples.isEmpty() && samples.peek().session != active) samples.pop();
        // Captures active as it is now, possibly null.
        samples.push(new Sample(active, System.nanoTime(), operation));
    }

    public static void endZip(String pack) {
        Deque<Sample> samples = ZIP_SAMPLES.get();
        Sample sample = samples.poll();
        // Frees the thread's deque once it is empty; the next get builds a new one.
        if (samples.isEmpty()) ZIP_SAMPLES.remove();
        if (sample == null) return;
        // Samples begun with no active session are dropped. For example, a start at 1_000_000 ns
        // and an end at 4_000_000 ns adds 3_000_000 ns.
        if (sample.session != null) {
            sample.session.record("ZIP " + pack + " " + sample.operation,
                    System.nanoTime() - sample.start);
        }
    }

    private record Sample(Session session, long start, String operation) {
    }

    public static final class Session {
        private final long id = IDS.incrementAndGet();
        private final long start = System.nanoTime();
        private final ConcurrentHashMap<String, Metric> metrics = new ConcurrentHashMap<>();
        private final AtomicInteger runningTasks = new AtomicInteger();
        private final AtomicBoolean reported = new AtomicBoolean();
        private volatile boolean finished;
        private Throwable failure;
        private long elapsed;

        public void record(String name, long nanos) {
            // computeIfAbsent keeps one Metric per name under concurrent calls; the LongAdders
            // then add without locking.
            Metric metric = this.metrics.computeIfAbsent(name, ignored -> new Metric());
            metric.calls.increment();
            metric.nanos.add(nanos);
        }

        /**
         * Delegates to the listener with the same arguments, except that timed wraps both
         * executors. It records wall time from the call until the listener's future completes, so
         * waits are included.
         */
        public class_3302 wrap(class_3302 listener) {
            String name = listener.method_22322() + " ("
                    + listener.getClass().getName() + ")";
            return (barrier, manager, prepareProfiler, applyProfiler,
                    prepareExecutor, applyExecutor) -> {
                long started = System.nanoTime();
                try {
                    return listener.method_25931(barrier, manager, prepareProfiler, applyProfiler,
                            timed(prepareExecutor, "PREPARE tasks " + name),
                            timed(applyExecutor, "APPLY tasks " + name))
                            .whenComplete((ignored, error) -> {
                                record("LISTENER elapsed incl. waits " + name,
                                        System.nanoTime() - started);
                                if (error != null) {
                                    Fastlate.LOGGER.warn(
                                            "[Fastlate timing #{}] Listener failed: {}", this.id,
                                            name, error);
                                }
                            });
                } catch (RuntimeException | Error error) {
                    record("LISTENER synchronous failure " + name, System.nanoTime() - started);
                    throw error;
                }
            };
        }

        private Executor timed(Executor executor, String name) {
            // The clock starts inside the queued runnable, so time spent waiting in the executor's
            // queue is excluded.
            return task -> executor.execute(() -> {
                this.runningTasks.incrementAndGet();
                long started = System.nanoTime();
                try {
                    task.run();
                } finally {
                    record(name, System.nanoTime() - started);
                    this.runningTasks.decrementAndGet();
                    reportIfReady();
                }
            });
        }

        public void finish(Throwable error) {
            this.elapsed = System.nanoTime() - this.start;
            this.failure = error;
            // Written after elapsed and failure, so a task thread that reads it as true also sees
            // both values.
            this.finished = true;
            reportIfReady();
        }

        private void reportIfReady() {
            // finish must have run and no task may be running; the compareAndSet lets only one
            // caller log.
            if (!this.finished || this.runningTasks.get() != 0
                    || !this.reported.compareAndSet(false, true)) return;
            // Leaves a newer session active.
            if (active == this) active = null;
            Fastlate.LOGGER.info(
                    "[Fastlate timing #{}] END status={} total={} ms; task times overlap, "
                            + "include blocking, exclude queue waits; listener elapsed includes "
                            + "waits; ZIP times overlap task times", this.id,
                    this.failure == null ? "OK" : "FAILED", this.elapsed / 1_000_000.0);
            // Sorted by summed time, largest first; 2_500_000 ns prints as 2.5 ms.
            this.metrics.entrySet().stream()
                    .sorted(Comparator.comparingLong(
                            (Map.Entry<String, Metric> entry) -> entry.getValue().nanos.sum())
                            .reversed())
                    .forEach(entry -> Fastlate.LOGGER.info(
                            "[Fastlate timing #{}] {}: {} ms, calls={}", this.id, entry.getKey(),
                            entry.getValue().nanos.sum() / 1_000_000.0,
                            entry.getValue().calls.sum()));
            if (this.failure != null) {
                Fastlate.LOGGER.warn("[Fastlate timing #{}] Reload failed", this.id, this.failure);
            }
        }
    }

    private static final class Metric {
        final LongAdder calls = new LongAdder();
        final LongAdder nanos = new LongAdder();
    }
}
