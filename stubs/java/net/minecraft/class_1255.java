// Stand-in for Minecraft 1.21.1 (intermediary names): ThreadExecutor, the task queue of the server and the client. See README "Stand-ins".
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class class_1255 {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread thread;
    private boolean runningTasks;

    /** Runs at once on the game thread, unless queued tasks are running; queued otherwise. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && !runningTasks) task.run();
        else tasks.add(task);
    }

    public void setThread(Thread thread) { this.thread = thread; }

    public void runTasks() {
        runningTasks = true;
        try {
            Runnable task;
            while ((task = tasks.poll()) != null) task.run();
        } finally {
            runningTasks = false;
        }
    }
}
