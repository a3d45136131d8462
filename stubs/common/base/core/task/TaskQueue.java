/*
 * Stand-in for the shared library's task queue (common.*), which is not available to this build.
 * Tasks run on worker threads, in submission order with one worker. The queue signals its workers
 * through a private lock, never through its own monitor: callers wait and notify on the queue itself.
 */
package common.base.core.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskQueue {
    private final Object lock = new Object();
    private final LinkedList<Task> pending = new LinkedList<>();
    private final List<Task> running = new ArrayList<>();

    public TaskQueue(int workerCount) {
        for (int i = 0; i < workerCount; i++) {
            Thread worker = new Thread(this::work, "TaskQueue-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void submit(Task task) {
        synchronized (lock) {
            pending.add(task);
            lock.notifyAll();
        }
    }

    /**
     * The pending or running task with this key, or null.
     */
    public Task getTask(String key) {
        synchronized (lock) {
            for (Task task : pending) {
                if (TextUtils.equals(key, task.key)) {
                    return task;
                }
            }
            for (Task task : running) {
                if (TextUtils.equals(key, task.key)) {
                    return task;
                }
            }
            return null;
        }
    }

    private void work() {
        while (true) {
            Task task;
            synchronized (lock) {
                while (pending.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = pending.removeFirst();
                running.add(task);
            }
            try {
                task.execute();
            } finally {
                synchronized (lock) {
                    running.remove(task);
                }
            }
        }
    }
}
