package cn.com.privobex.scheduler;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.privobex.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class PcgroupSchedulerTest {

    /**
     * Static, because the scheduler is one shared instance and start() is kept to a single call.
     */
    private static boolean started;

    private final PcgroupScheduler scheduler = PcgroupScheduler.getInstence();
    // the tasks that reached doTask, on the main looper
    private final List<Task> done = new ArrayList<Task>();
    private final TaskListener listener = new TaskListener() {
        @Override
        public void doTask(Task task) {
            done.add(task);
        }
    };

    private void start(PcgroupArgument.ClearStrategy strategy) {
        scheduler.setClearStrategy(strategy);
        if (!started) {
            scheduler.start();
            started = true;
        }
    }

    private Task add(String id, PcgroupArgument.Type type, String tag) {
        Task task = new Task(id, type, tag, listener);
        scheduler.addTask(task);
        return task;
    }

    private void assertRuns(final Task task) throws Exception {
        TestApplication.idleUntil(() -> done.contains(task));
    }

    /**
     * A task counts as waiting if it has not run within 300 ms of idling the looper.
     */
    private void assertWaits(Task task) throws Exception {
        final long end = System.currentTimeMillis() + 300;
        TestApplication.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(task.getId(), done.contains(task));
    }

    @Test
    public void tasksRunByPriority() throws Exception {
        start(PcgroupArgument.ClearStrategy.MANUAL);
        Task json = add("p-json", PcgroupArgument.Type.JSON, "p");
        Task string = add("p-string", PcgroupArgument.Type.STRING, "p");
        assertRuns(json);
        assertRuns(string);

        Task image = add("p-image", PcgroupArgument.Type.IMAGE, "p");
        Task file = add("p-file", PcgroupArgument.Type.FILE, "p");
        // A FILE task starts even while the JSON and STRING tasks are still running.
        assertRuns(file);
        Task file2 = add("p-file2", PcgroupArgument.Type.FILE, "p");
        Task json2 = add("p-json2", PcgroupArgument.Type.JSON, "p");
        // json2 starts ahead of the IMAGE added before it.
        assertRuns(json2);
        assertWaits(image);
        // Only one FILE runs at a time, so file2 waits for file.
        assertWaits(file2);

        json.finish();
        string.finish();
        // The IMAGE still waits while json2 runs. It needs every JSON and STRING task to finish.
        assertWaits(image);
        json2.finish();
        assertRuns(image);
        Task image2 = add("p-image2", PcgroupArgument.Type.IMAGE, "p");
        // Only one IMAGE runs at a time.
        assertWaits(image2);
        file.finish();
        assertRuns(file2);
        image.finish();
        assertRuns(image2);
        image2.finish();
        file2.finish();
    }

    @Test
    public void clearedTasksNeverRun() throws Exception {
        start(PcgroupArgument.ClearStrategy.MANUAL);
        Task json = add("c-json", PcgroupArgument.Type.JSON, "c");
        Task file = add("c-file", PcgroupArgument.Type.FILE, "c");
        assertRuns(json);
        assertRuns(file);
        Task image = add("c-image", PcgroupArgument.Type.IMAGE, "c");
        Task file2 = add("c-file2", PcgroupArgument.Type.FILE, "gone");

        // Clearing by id or by tag removes waiting tasks, so finishing the running ones starts
        // neither.
        scheduler.clearTaskById(image.getId());
        scheduler.clearTaskByTag("gone");
        json.finish();
        file.finish();
        assertWaits(image);
        assertWaits(file2);
    }

    @Test
    public void autoStrategyDropsWaitingHighAndMiddleOnNewTag() throws Exception {
        start(PcgroupArgument.ClearStrategy.AUTO);
        Task json = add("a-json", PcgroupArgument.Type.JSON, "a");
        Task file = add("a-file", PcgroupArgument.Type.FILE, "a");
        assertRuns(json);
        assertRuns(file);
        Task image = add("a-image", PcgroupArgument.Type.IMAGE, "a");
        Task file2 = add("a-file2", PcgroupArgument.Type.FILE, "a");
        assertWaits(image);

        // a new tag: the old page's waiting HIGH and MIDDLE tasks are given up, its running and LOW ones stay
        Task next = add("b-file", PcgroupArgument.Type.FILE, "b");
        json.finish();
        Task image2 = add("b-image", PcgroupArgument.Type.IMAGE, "b");
        // The new tag's IMAGE runs, while the old tag's waiting IMAGE was dropped.
        assertRuns(image2);
        assertWaits(image);
        image2.finish();
        file.finish();
        // The old tag's waiting FILE was kept and runs once file finishes.
        assertRuns(file2);
        file2.finish();
        // FILE tasks run in the order added, so next follows file2.
        assertRuns(next);
        next.finish();
        // MANUAL is restored because the scheduler is shared with other tests.
        scheduler.setClearStrategy(PcgroupArgument.ClearStrategy.MANUAL);
    }

}
