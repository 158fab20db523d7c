/*
 * Holds the enums that the scheduler and Task share: a task's priority, content type, lifecycle
 * state and the scheduler's clearing strategy.
 */
package cn.com.privobex.scheduler;

public class PcgroupArgument {

    /**
     * 定义任务优先级
     */
    public enum Priority {
        HIGH, MIDDLE, LOW
    }

    /**
     * 定义任务类型
     */
    public enum Type {
        JSON, STRING, IMAGE, FILE
    }

    /**
     * 定义任务状态
     */
    public enum State {
        WAIT, RUNNING, FINISH
    }

    /**
     * 定义任务清理策略
     */
    public enum ClearStrategy {
        AUTO, MANUAL
    }

}
