package com.zenderex.client.streamlink;

import com.zenderex.media.MediaUrls;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Partage un même processus Streamlink entre tous les affichages qui demandent le même
 *  flux (chaîne, qualité). Un compte de références ferme le processus quand le dernier
 *  accès est libéré. */
public final class StreamlinkPool {

    private static final Object LOCK = new Object();
    /**
     * Daemon threads keep a start that is still waiting from holding the JVM open. The cached pool
     * adds a thread for each start running at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MyDisplay-Streamlink");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * SHARED holds running processes and PENDING holds starts still in progress, both by key. Both
     * are changed only under LOCK.
     */
    private static final ConcurrentHashMap<String, Shared> SHARED = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, CompletableFuture<Optional<Shared>>> PENDING
            = new ConcurrentHashMap<>();

    private StreamlinkPool() {}

    /** Obtient un accès au flux. Non bloquant : le lancement s'exécute sur un fil démon.
     *  Les demandes simultanées pour un même couple attendent la même tentative. */
    public static CompletableFuture<Optional<Lease>> acquire(String sourceUrl, String quality) {
        Optional<String> channel = MediaUrls.twitchChannel(sourceUrl);
        if (channel.isEmpty()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        // Le couple (chaîne, qualité) désigne un flux unique. Une même chaîne à deux
        // qualités donne donc deux processus, comme le feraient deux chaînes.
        String key = channel.get() + "|" + StreamlinkLocator.streamName(quality);
        CompletableFuture<Optional<Shared>> pending;
        synchronized (LOCK) {
            Shared existing = SHARED.get(key);
            if (existing != null) {
                if (existing.process.alive()) {
                    existing.refs.incrementAndGet();
                    return CompletableFuture.completedFuture(Optional.of(new Lease(existing)));
                }
                // The two-argument remove only drops the entry if it is still this dead instance.
                SHARED.remove(key, existing);
            }
            pending = PENDING.get(key);
            if (pending == null) {
                // Les demandeurs simultanés attendent un lancement unique.
                pending = CompletableFuture.supplyAsync(() -> StreamlinkProcess.start(sourceUrl, quality), EXECUTOR)
                        .thenApply(started -> {
                            synchronized (LOCK) {
                                PENDING.remove(key);
                                if (started.isEmpty() || !started.get().alive()) {
                                    return Optional.empty();
                                }
                                // Starts with zero references; each waiting caller adds its own
                                // below.
                                Shared shared = new Shared(key, started.get());
                                SHARED.put(key, shared);
                                return Optional.of(shared);
                            }
                        });
                PENDING.put(key, pending);
            }
        }
        // Every caller, first or joining, takes exactly one reference here, so refs equals the
        // number of open leases.
        return pending.thenApply(shared -> {
            if (shared.isEmpty()) {
                return Optional.empty();
            }
            Shared value = shared.get();
            synchronized (LOCK) {
                // Le processus peut s'être arrêté entre son lancement et ce retour.
                if (!value.process.alive()) {
                    SHARED.remove(key, value);
                    return Optional.<Lease>empty();
                }
                value.refs.incrementAndGet();
                return Optional.of(new Lease(value));
            }
        });
    }

    /** Libère un accès ; le dernier ferme le processus partagé. */
    static void release(Lease lease) {
        // The closed flag makes a second close() of the same lease do nothing, so it cannot
        // decrement twice.
        if (lease == null || lease.closed) {
            return;
        }
        lease.closed = true;
        Shared shared = lease.shared;
        synchronized (LOCK) {
            // Runs under LOCK, so acquire either sees the entry with references left or finds it
            // gone and starts a new process.
            if (shared.refs.decrementAndGet() > 0) {
                return;
            }
            SHARED.remove(shared.key, shared);
            shared.process.close();
        }
    }

    /** Accès client à un flux diffusé, avec le décompte de références correspondant. */
    public static final class Lease implements AutoCloseable {
        private final Shared shared;
        private boolean closed;

        private Lease(Shared shared) {
            this.shared = shared;
        }

        public String playUrl() {
            return shared.process.playUrl();
        }

        /** Vrai tant que l'accès n'est pas fermé et que le processus tourne. */
        public boolean alive() {
            // Turns false once this lease is closed, even if other leases keep the process
            // running.
            return !closed && shared.process.alive();
        }

        @Override
        public void close() {
            StreamlinkPool.release(this);
        }
    }

    private static final class Shared {
        private final String key;
        private final StreamlinkProcess process;
        /**
         * Starts at 0 and is raised only when a Lease is created.
         */
        private final AtomicInteger refs = new AtomicInteger();

        private Shared(String key, StreamlinkProcess process) {
            this.key = key;
            this.process = process;
        }
    }
}
