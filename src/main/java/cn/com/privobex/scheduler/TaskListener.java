/*
 * A Handler whose handleMessage takes the Task posted by the scheduler and passes it to doTask,
 * which subclasses override to do the work.
 */
package cn.com.privobex.scheduler;

import android.os.Handler;
import android.os.Message;

/**
 * 任务监听类，用于提供给客户端处理相关任务的函数。该类继承于Handler。
 */
public abstract class TaskListener extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // The cast requires msg.obj to hold a Task, as the scheduler's messages do.
        doTask((Task)msg.obj);
    }

    /**
     * 执行任务的函数
     */
    public void doTask(Task task) {

    }

}
