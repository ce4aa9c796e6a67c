package com.jalnovel.fireflydevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one task at a time: the one of highest priority, the earliest added among equals. A task
 * added with a higher priority than the running one suspends it; the suspended task is resumed
 * once it is again the highest. A task ends by calling complete.
 */
public class FDExecutor {

    public interface Task {
        int getPriority();

        void executorTaskStarted(FDExecutor executor);

        void executorTaskSuspended(FDExecutor executor);

        void executorTaskResumed(FDExecutor executor);
    }

    List<Task> tasks = new ArrayList<Task>();
    List<Task> started = new ArrayList<Task>();
    Task current;

    public void execute(Task task) {
        tasks.add(task);
        schedule();
    }

    public void complete(Task task) {
        tasks.remove(task);
        started.remove(task);
        if (current == task) {
            current = null;
        }
        schedule();
    }

    void schedule() {
        Task next = null;
        for (Task task : tasks) {
            if (next == null || task.getPriority() > next.getPriority()) {
                next = task;
            }
        }
        if (next == current) {
            return;
        }
        if (current != null) {
            current.executorTaskSuspended(this);
        }
        current = next;
        if (current == null) {
            return;
        }
        if (started.contains(current)) {
            current.executorTaskResumed(this);
        } else {
            started.add(current);
            current.executorTaskStarted(this);
        }
    }
}
