/*
 * Describes one user task: its progress counts, reward and status. It also carries selected and
 * position fields that no JSON key fills. The JSON constructor reads every key with the strict
 * getters and logs any failure instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

public class UserTask {

	private long taskId;

	private String taskName;
	private String taskDescription;
	private int finishedNum;
	private int sumNum;
	private int reward;
	private int status;

	/**
	 * Neither constructor sets this; only setSelected changes it.
	 */
	private boolean selected;
	private int position;

	public UserTask() {

	}

	public UserTask(JSONObject obj, int position) {
		// Keys are read in order, so the first missing or mistyped key stops the reads. That
		// field, every field after it and position then stay at their defaults. For example, a
		// missing reward leaves reward, taskName, taskDescription, status and position unset.
		try {
			this.taskId = obj.getLong("task_id");
			this.finishedNum = obj.getInt("finished_num");
			this.sumNum = obj.getInt("sum_num");
			this.reward = obj.getInt("reward");
			this.taskName = obj.getString("task_name");
			this.taskDescription = obj.getString("task_description");
			this.status = obj.getInt("status");
			this.position = position;

		} catch (Exception e) {
			Log2.verbose("UserTask", "constructor, error: "+e.toString());
		}
	}

	/**
	 * With forTest true this fills fixed sample values, leaving taskId 0 and taskDescription null.
	 * With false every field keeps its default.
	 */
	public UserTask(boolean forTest) {
		if (forTest) {

			this.taskName = "测试一下啊哈哈哈";
			this.reward = 10;
			this.finishedNum = 2;
			this.sumNum = 5;
			this.status = 2;
			this.position = 0;
		}
	}

	public long getTaskId() {
		return taskId;
	}

	public void setSumNum(int sumNum) {
		this.sumNum = sumNum;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setFinishedNum(int finishedNum) {
		this.finishedNum = finishedNum;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getSumNum() {
		return sumNum;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFinishedNum() {
		return finishedNum;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public int getPosition() {
		return position;
	}
	
	public int getStatus() {
		return status;
	}

	public int getReward() {
		return reward;
	}

	public boolean isSelected() {
		return selected;
	}
}
