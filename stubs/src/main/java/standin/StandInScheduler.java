/* Stand-in for a Minecraft server's scheduler (the server is not rebuilt here): ticks pass only while the server works off a console line. */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final ExecutorService async = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "standin-async");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> timed = new ArrayList<>();
    private int runningAsync;
    private long tick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    @Override
    public synchronized BukkitTask runTask(Plugin plugin, Runnable runnable) {
        // The plugin argument is ignored here, while Paper's scheduler throws for a null plugin or
        // one that is not enabled.
        Task task = new Task(runnable, tick + 1, 0L, false);
        timed.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(runnable, tick, 0L, true);
        submit(task, true);
        return task;
    }

    @Override
    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, tick + Math.max(1L, delay), Math.max(1L, period), true);
        timed.add(task);
        return task;
    }

    /** Runs ticks on this, the main thread, until no one-off task (sync or async) is left; repeating tasks run as ticks pass. */
    void runUntilIdle() {
        while (true) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                timed.removeIf(task -> task.cancelled);
                // Ticks stop as soon as no one-off task is queued or running, so repeating tasks
                // stand still between console lines; a real server ticks every 50 ms whatever is
                // queued.
                if (timed.stream().noneMatch(task -> task.period == 0L)) {
                    if (runningAsync == 0) {
                        return;
                    }
                    try {
                        wait(50L);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    continue;
                }
                tick++;
                for (Iterator<Task> iterator = timed.iterator(); iterator.hasNext(); ) {
                    Task task = iterator.next();
                    if (task.due <= tick) {
                        due.add(task);
                        if (task.period == 0L) {
                            iterator.remove();
                        } else {
                            task.due += task.period;
                        }
                    }
                }
            }
            for (Task task : due) {
                if (task.async) {
                    submit(task, false);
                } else {
                    run(task);
                }
            }
        }
    }

    void shutdown() {
        async.shutdownNow();
    }

    private void submit(Task task, boolean oneOff) {
        if (oneOff) {
            synchronized (this) {
                runningAsync++;
            }
        }
        async.execute(() -> {
            try {
                run(task);
            } finally {
                if (oneOff) {
                    synchronized (this) {
                        runningAsync--;
                        notifyAll();
                    }
                }
            }
        });
    }

    private void run(Task task) {
        if (task.cancelled) {
            return;
        }
        try {
            task.runnable.run();
        } catch (RuntimeException exception) {
            server.report("a task failed", exception);
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private long due;
        private volatile boolean cancelled;

        private Task(Runnable runnable, long due, long period, boolean async) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
            this.async = async;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
