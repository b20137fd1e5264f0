/*
 * Callback through which a task processor reports a finished task and its result.
 */
package ralmetix.Merchandizer.tasks;

import ralmetix.Merchandizer.model.TaskInfo;

public interface OnFinishTaskListener {
    void  onFinish(TaskResult taskResult, TaskInfo taskInfo);
}
