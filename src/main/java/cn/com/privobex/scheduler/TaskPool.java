package cn.com.privobex.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 任务队列，此处用于存储对应优先级的任务，按照先进先出的方式对队列中的数据进行读写。
 */
public class TaskPool {

    /**
     * 存放优先级为高的任务
     */
    private Queue<Task> queueHigh = new LinkedList<Task>();
    /**
     * 存放优先级为中等的任务
     */
    private Queue<Task> queueMiddle = new LinkedList<Task>();
    /**
     * 存放优先级为低的任务
     */
    private Queue<Task> queueLow = new LinkedList<Task>();
    /**
     * 该次任务集合类型
     */
    private String tag;
    /**
     * 等待中的任务数
     */
    private int waitCount;

    /**
     * 执行中的任务数（按优先级区分）
     */
    private int highExeCount;
    private int middleExeCount;
    private int lowExeCount;


    /**
     * 将任务入列
     *
     * @param task
     */
    public void addTask(Task task) {
        // Under AUTO, a task whose non-null tag differs from the last added tag discards the
        // waiting HIGH and MIDDLE tasks. LOW tasks and running tasks are kept.
        if ( PcgroupScheduler.getInstence().getClearStrategy() == PcgroupArgument.ClearStrategy.AUTO ) {
            if ( task.getTag() != null && !task.getTag().equals(tag) ) {
                queueHigh.clear();
                queueMiddle.clear();
                waitCount = 0;
            }
        }
        // The tag is stored even when it is null. A null-tag task followed by a tagged one
        // therefore triggers the AUTO clear.
        tag = task.getTag();
        // A null priority throws NullPointerException in this switch.
        switch ( task.getPriority() ) {
            case HIGH:
                // Equality is by id, so re-adding a queued task moves it to the tail instead of
                // adding a second copy.
                if ( queueHigh.contains(task) ) {
                    queueHigh.remove(task);
                }
                queueHigh.add(task);
                break;
            case MIDDLE:
                if ( queueMiddle.contains(task) ) {
                    queueMiddle.remove(task);
                }
                queueMiddle.add(task);
                break;
            case LOW:
            if ( queueLow.contains(task) ) {
                queueLow.remove(task);
            }
            queueLow.add(task);
            break;
        }
        waitCount++;
    }

    protected void clearTaskById(String id) {
        clearTask(queueHigh, id, false);
        clearTask(queueMiddle, id, false);
        clearTask(queueLow, id, false);
    }

    protected void clearTaskByTag(String tag) {
        clearTask(queueHigh, tag, true);
        clearTask(queueMiddle, tag, true);
        clearTask(queueLow, tag, true);
    }

    /**
     * 移除队列中ID（byTag为true时为tag）与s相同的任务
     */
    private void clearTask(Queue<Task> queue, String s, boolean byTag) {
        // Removal goes through the iterator, so the queue can be changed while it is being walked.
        for ( Iterator<Task> it = queue.iterator(); it.hasNext(); ) {
            Task task = it.next();
            String key = byTag ? task.getTag() : task.getId();
            if ( key != null && key.equals(s) ) {
                it.remove();
            }
        }
    }

    /**
     * 取消已完成的任务
     *
     * @param task
     */
    protected void delTask(Task task) {
        // Any priority other than HIGH or MIDDLE, including null, decrements lowExeCount.
        if ( task.getPriority() == PcgroupArgument.Priority.HIGH ) {
            highExeCount--;
        } else if ( task.getPriority() == PcgroupArgument.Priority.MIDDLE ) {
            middleExeCount--;
        } else {
            lowExeCount--;
        }
    }

    /**
     * 暂未使用，始终返回null
     *
     * @return null
     */
    public Task getTask() {
        return null;
    }

    /**
     * 根据优先级规则获取任务队列：分配高优先级任务；没有执行中的高、中优先级任务时分配一个中优先级任务；没有执行中的低优先级任务时分配一个低优先级任务
     *
     * @return 任务
     */
    public List<Task> getTaskList() {
        List<Task> taskList = new ArrayList<Task>();
        for ( int i = 0; i < queueHigh.size(); i++ ) {
            taskList.add(queueHigh.poll());
            waitCount--;
            highExeCount++;
        }
        // HIGH tasks taken above already count as running here, so a batch that contains HIGH
        // tasks never contains a MIDDLE one. At most one MIDDLE task is handed out.
        for ( int i = 0; i < queueMiddle.size(); i++ ) {
            if ( highExeCount == 0 && middleExeCount == 0 ) {
                taskList.add(queueMiddle.poll());
                waitCount--;
                middleExeCount++;
                break;
            }
        }
        // LOW tasks run one at a time, whatever the HIGH or MIDDLE load.
        for ( int i = 0; i < queueLow.size(); i++ ) {
            if ( lowExeCount == 0 ) {
                taskList.add(queueLow.poll());
                waitCount--;
                lowExeCount++;
                break;
            }
        }
        return taskList;
    }

    /**
     * This must match the gating in getTaskList. If it returned true while getTaskList handed out
     * nothing, the dispatch thread would loop without waiting.
     */
    public boolean hasPollTask() {
        if ( queueHigh.size() > 0 ) {
            return true;
        } else if ( queueMiddle.size() > 0 && middleExeCount == 0 && highExeCount == 0 ) {
            return true;
        } else if ( queueLow.size() > 0 && lowExeCount == 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public int getWaitCount() {
        return waitCount;
    }

    public Queue<Task> getQueueHigh() {
        return queueHigh;
    }

    public Queue<Task> getQueueMiddle() {
        return queueMiddle;
    }

    public Queue<Task> getQueueLow() {
        return queueLow;
    }

    public int getHighExeCount() {
        return highExeCount;
    }

    public int getMiddleExeCount() {
        return middleExeCount;
    }

    public int getLowExeCount() {
        return lowExeCount;
    }

}
