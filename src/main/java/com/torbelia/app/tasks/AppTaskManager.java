/*
 * Lazily created singleton that owns the registry of task handlers and two popup panels shared by
 * those tasks. The constructor builds both panels from AppContextUtil's shared context, so that
 * context must be ready before the first get(). init() clears the map and registers one new
 * instance of each of the six task classes under its static tag. Until init() runs,
 * getTaskTodoByTag returns null for every tag, and running it again replaces each handler with a
 * fresh instance.
 */
package com.torbelia.app.tasks;

import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.view.panel.PopupFullPanel;
import com.torbelia.app.view.panel.PopupPanel;

import java.util.concurrent.ConcurrentHashMap;

public class AppTaskManager {

    protected static final String TAG = AppTaskManager.class.getName();

    private static AppTaskManager instance;

    /**
     * synchronized so two threads calling get() for the first time cannot each create an instance.
     */
    public static synchronized AppTaskManager get() {
        if (null == instance) {
            instance = new AppTaskManager();
        }
        return instance;
    }

    private AppTaskManager() {
        taskToDoHashMap = new ConcurrentHashMap<>();
        taskToDoPopupFullPanel = new PopupFullPanel(AppContextUtil.getSharedContext());
        taskToDoPopupPanel = new PopupPanel(AppContextUtil.getSharedContext());
    }

    /**
     * Keyed by each task class's getTag() string, for example "1" for the avatar task; an unknown
     * tag returns null, and a null tag makes ConcurrentHashMap throw NullPointerException.
     */
    private final ConcurrentHashMap<String, TaskToDo> taskToDoHashMap;

    public TaskToDo getTaskTodoByTag(String taskTag) {
        return taskToDoHashMap.get(taskTag);
    }

    public PopupFullPanel getTaskToDoPopupFullPanel() {
        return taskToDoPopupFullPanel;
    }

    public PopupPanel getTaskToDoPopupPanel() {
        return taskToDoPopupPanel;
    }

    /**
     * One panel of each kind serves every task that asks for it, so tasks replace each other's
     * content.
     */
    private final PopupFullPanel taskToDoPopupFullPanel;
    private final PopupPanel taskToDoPopupPanel;

    public void init() {
        // Clearing first drops handlers from an earlier init along with any per-instance state
        // they held, such as the avatar task's photo Uri.
        taskToDoHashMap.clear();
        taskToDoHashMap.put(NickNameTaskToDo.getTag(), new NickNameTaskToDo());
        taskToDoHashMap.put(BindAliPayTaskToDo.getTag(), new BindAliPayTaskToDo());
        taskToDoHashMap.put(AvatarSetTaskToDo.getTag(), new AvatarSetTaskToDo());
        taskToDoHashMap.put(FinishFirstTaskToDo.getTag(), new FinishFirstTaskToDo());
        taskToDoHashMap.put(PerferenceSetTaskToDo.getTag(), new PerferenceSetTaskToDo());
        taskToDoHashMap.put(DailyAnwserTaskTodo.getTag(), new DailyAnwserTaskTodo());
    }

}
