package com.torbelia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The task list (Static/Ts): each task's tag with its name (sign) and experience (source), also
 * kept in tb_task_cached_info. Unset strings hold the text "null", as the table's columns do.
 */
public class TaskCacheBean {

	private String code = "0";
	private String msg = "";
	private final Data data = new Data();

	public String getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static class Data {
		public String version = "null";
		private final List<TaskCache> taskCacheList = new ArrayList<TaskCache>();

		public List<TaskCache> getTaskCacheList() {
			return taskCacheList;
		}

		public static class TaskCache {
			public String tag = "null";
			public String sign = "null";
			public String source = "null";
		}
	}
}
