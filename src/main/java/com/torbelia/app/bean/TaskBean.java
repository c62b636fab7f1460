package com.torbelia.app.bean;

import java.io.Serializable;

public class TaskBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String tag;
	private String taskName;
	private String taskExperience;
	/**
	 * taskTodoTag and taskTodoValue are set separately, and nothing here keeps the pair
	 * consistent.
	 */
	private String taskTodoTag;
	private String taskTodoValue;
	public String getTag() {
		return tag;
	}
	public String getTaskExperience() {
		return taskExperience;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getTaskTodoTag() {
		return taskTodoTag;
	}
	public String getTaskTodoValue() {
		return taskTodoValue;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setTaskExperience(String taskExperience) {
		this.taskExperience = taskExperience;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setTaskTodoTag(String taskTodoTag) {
		this.taskTodoTag = taskTodoTag;
	}
	public void setTaskTodoValue(String taskTodoValue) {
		this.taskTodoValue = taskTodoValue;
	}
	
}
