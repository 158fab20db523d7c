/*
 * Describes one request: its id, tag, type, priority, lifecycle state, the TaskListener that
 * receives it, and request data such as url, method, headers and parameters. The scheduler moves
 * the state from WAIT to RUNNING when it dispatches the task. It moves the state to FINISH when
 * finish() is called, which also removes the task from the shared pool. Equality and hash code
 * depend on the id alone.
 */
package cn.com.privobex.scheduler;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 任务类型，该类型用以定义任务的优先级。在进行接口调用时，需要传入本类的对象，在对返回结果进行处理时，需要注意对象的特点。
 */
public class Task {

    /**
     * 请求ID，用以取消任务用
     */
    private String id = UUID.randomUUID().toString();

    /**
     * 请求类型
     */
    private PcgroupArgument.Type type;

    /**
     * Starts as WAIT, and the scheduler is shown setting RUNNING at dispatch and FINISH in
     * finishTask.
     */
    private PcgroupArgument.State state = PcgroupArgument.State.WAIT;

    /**
     * 请求加载优先级
     */
    private PcgroupArgument.Priority priority;

    /**
     * 请求任务
     */
    private TaskListener taskListener;

    /**
     * Request details for the listener, which it can read back through the getters when doTask
     * receives this task.
     */
    private String url;
    private int method;
    private Map<String,String> head;
    private List<Map<String,String>> heads;
    private Map<String,String> parameter;
    private List<Map<String,String>> parameters;


    /**
     * 请求标签，用于区分请求是否是相同请求。使用同一Tag的任务将被归类为同一任务动作。
     */
    public String tag;

    /**
     * 根据任务类型自动设定优先级：JSON、STRING为高，IMAGE为中，FILE为低
     */
    public Task(String id, PcgroupArgument.Type type, String tag, TaskListener taskListener) {
        // Replaces the random UUID default with the caller's id, which must not be null because
        // equals and hashCode call methods on it.
        this.id = id;
        this.type = type;
        this.tag = tag;
        this.taskListener = taskListener;
        // Switching on a null type throws NullPointerException. For example, JSON or STRING gives
        // HIGH, IMAGE gives MIDDLE and FILE gives LOW.
        switch ( type ) {
            case JSON:
                priority = PcgroupArgument.Priority.HIGH;
                break;
            case STRING:
                priority = PcgroupArgument.Priority.HIGH;
                break;
            case IMAGE:
                priority = PcgroupArgument.Priority.MIDDLE;
                break;
            case FILE:
                priority = PcgroupArgument.Priority.LOW;
                break;
            default:
                break;
        }
    }

    /**
     * 用户主动选择定义任务类型和优先级，可自行选择任务类型，不推荐
     *
     * @param type
     * @param priority
     * @param taskListener
     */
    public Task(PcgroupArgument.Type type, PcgroupArgument.Priority priority,String tag, TaskListener taskListener) {
        // This constructor keeps the random UUID id, so each such task has its own id unless setId
        // changes it.
        this.type = type;
        this.priority = priority;
        this.tag = tag;
        this.taskListener = taskListener;
    }

    /**
     * 用户选择结束该任务，该处提供用户主动结束使用者认为已经完成的任务，以实现任务的管理。
     */
    public void finish() {
        // Goes through the singleton, which sets FINISH, deletes the task from the pool and wakes
        // the dispatch thread.
        PcgroupScheduler.getInstence().finishTask(this);
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if ( !(o instanceof Task) ) return false;

        Task task = (Task) o;

        // Only the id is compared, so tasks that differ in type, tag or state but share an id
        // count as equal.
        if ( !id.equals(task.id) ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id also changes the results of equals and hashCode, which matters for any
     * collection that already holds this task.
     */
    public void setId(String id) {
        this.id = id;
    }

    public PcgroupArgument.Type getType() {
        return type;
    }

    public void setType(PcgroupArgument.Type type) {
        this.type = type;
    }

    public PcgroupArgument.State getState() {
        return state;
    }

    public void setState(PcgroupArgument.State state) {
        this.state = state;
    }

    public PcgroupArgument.Priority getPriority() {
        return priority;
    }

    public void setPriority(PcgroupArgument.Priority priority) {
        this.priority = priority;
    }

    public TaskListener getTaskListener() {

        return taskListener;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Map<String, String> getHead() {
        return head;
    }

    public void setHead(Map<String, String> head) {
        this.head = head;
    }

    public List<Map<String, String>> getHeads() {
        return heads;
    }

    public void setHeads(List<Map<String, String>> heads) {
        this.heads = heads;
    }

    public Map<String, String> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, String> parameter) {
        this.parameter = parameter;
    }

    public List<Map<String, String>> getParameters() {
        return parameters;
    }

    public void setParameters(List<Map<String, String>> parameters) {
        this.parameters = parameters;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
