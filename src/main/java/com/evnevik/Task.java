package com.evnevik;

/**
 * 任务接口
 */
public interface Task {
	/**
	 * 执行该任务
	 */
	void execute() throws Exception;
}
