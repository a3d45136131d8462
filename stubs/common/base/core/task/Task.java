/*
 * Stand-in for the shared library's task (common.*), which is not available to this build.
 */
package common.base.core.task;

public abstract class Task {
    final String key;

    public Task(String key) {
        this.key = key;
    }

    protected abstract void execute();
}
