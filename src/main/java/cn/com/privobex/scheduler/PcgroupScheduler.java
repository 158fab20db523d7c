/*
 * Runs one shared scheduler that hands pooled tasks to their listeners from a background thread.
 * Callers add, clear and finish tasks inside blocks synchronized on the static task pool. addTask
 * and finishTask also call notifyAll on the pool, which wakes the dispatch thread parked in wait()
 * so it checks the pool again. When the pool reports pollable tasks, the thread marks each
 * returned task RUNNING and posts it to that task's own TaskListener. getInstence must be called
 * first because it creates the pool, and start launches the dispatch loop.
 */
package cn.com.privobex.scheduler;

import android.os.Message;

import java.util.List;

/**
 * 请求调度类，该类为单例模式，统一管理所有请求，并根据优先级进行分配，同时根据不同请求的tag对前次尚未执行的请求进行清理。
 */
public class PcgroupScheduler {

    private static PcgroupScheduler pcgroupScheduler = null;

    private static TaskPool taskPool;

    private PcgroupArgument.ClearStrategy clearStrategy;
    private PcgroupScheduler() {
    }

    /**
     * The first call creates the instance and the pool together, and later calls return the same
     * instance.
     */
    public static PcgroupScheduler getInstence() {
        if ( pcgroupScheduler == null ) {
            pcgroupScheduler = new PcgroupScheduler();
            taskPool = new TaskPool();
        }
        return pcgroupScheduler;
    }

    /**
     * 开始进行任务调度，必须在设定策略后执行。
     *
     */
    public void start() {
        // Each call starts one more dispatch thread, and that thread's loop has no exit condition.
        pcgroupScheduler.sendTask();
    }

    /**
     * 添加任务，并唤醒调度线程
     *
     * @param task 任务
     */
    public void addTask(Task task) {
        synchronized ( taskPool ) {
            taskPool.addTask(task);
            taskPool.notifyAll();
        }
    }

    /**
     * 通过任务ID，取消该任务，该处用于应对使用者对该任务取消的情况。
     *
     * @param id 任务名称（ID）
     */
    public void clearTaskById(String id) {
        synchronized ( taskPool ) {
            taskPool.clearTaskById(id);
        }
    }

    /**
     * 通过任务TAG，取消同类型的所有未请求的任务
     *
     * @param tag 任务TAG
     */
    public void clearTaskByTag(String tag) {
        synchronized ( taskPool ) {
            taskPool.clearTaskByTag(tag);
        }
    }

    private void sendTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while ( true ) {
                    synchronized ( taskPool ) {
                        if ( taskPool.hasPollTask() ) {
                            List<Task> taskList = taskPool.getTaskList();
                            for ( int i = 0; i < taskList.size(); i++ ) {
                                Task task = taskList.get(i);
                                task.setState(PcgroupArgument.State.RUNNING);
                                // The Message carries the task in obj, and
                                // TaskListener.handleMessage casts it back and runs doTask on the
                                // thread whose Looper that Handler is bound to.
                                Message msg = new Message();
                                msg.obj = task;
                                task.getTaskListener().sendMessage(msg);
                            }
                        } else {
                            try {
                                // wait() releases the pool lock until a notifyAll arrives, and an
                                // interrupt is only printed before the loop checks the pool again.
                                taskPool.wait();
                            } catch ( InterruptedException e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    protected void finishTask(Task task) {
        synchronized ( taskPool ) {
            // The state change and the removal happen together under the pool lock, and notifyAll
            // then wakes the dispatcher so it checks the pool again.
            task.setState(PcgroupArgument.State.FINISH);
            taskPool.delTask(task);
            taskPool.notifyAll();
        }
    }

    public PcgroupArgument.ClearStrategy getClearStrategy() {
        return clearStrategy;
    }

    /**
     * 设定任务清理策略；
     * MANUAL：用户手动结束任务；
     * AUTO：自动清理，添加tag与上一任务不同的任务时，清空尚未执行的高、中优先级任务
     *
     * @param clearStrategy 任务清理策略
     */
    public void setClearStrategy(PcgroupArgument.ClearStrategy clearStrategy) {
        this.clearStrategy = clearStrategy;
    }

}
