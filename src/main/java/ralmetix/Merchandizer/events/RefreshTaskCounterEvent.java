package ralmetix.Merchandizer.events;

/**
 * Posted on the EventBus when the number of tasks shown has changed.
 */
public class RefreshTaskCounterEvent {

    private final int tasksCount;

    public RefreshTaskCounterEvent(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public int getTasksCount() {
        return tasksCount;
    }
}
