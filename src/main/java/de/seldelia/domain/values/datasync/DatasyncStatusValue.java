/*
 * Carries the status of a task under the "task" root, e.g. "task.taskId". The management facade
 * always answers with copies made through the copy constructor, so changing a returned status
 * leaves the stored one alone.
 */
package de.seldelia.domain.values.datasync;

/**
 * Status of a stored task: its id, its state (a DataSyncTaskStatus ID) and the remark.
 */
@PropertyKey(name = "task")
public class DatasyncStatusValue {

	@PropertyKey(name = "taskId")
	private long	taskId	= 0;

	/**
	 * Stays 0 until set; createNewTask sets NEW's ID, 1.
	 */
	@PropertyKey(name = "status")
	private int		status	= 0;

	@PropertyKey(name = "remark")
	private String	remark	= null;


	public DatasyncStatusValue() {
	}

	public DatasyncStatusValue(DatasyncStatusValue other) {
		taskId = other.taskId;
		status = other.status;
		remark = other.remark;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		return "DatasyncStatusValue [taskId=" + taskId + ", status=" + status + ", remark=" + remark + "]";
	}
}
