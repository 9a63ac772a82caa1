/*
 * Carries a task with its metainfo and resource values between client and server. Fields with a
 * PropertyKey map to "task.<name>" keys in the text/properties form. createNewTask numbers the
 * task and attaches each value in its resource list, and getTaskById rebuilds that list from the
 * stored resources. The copy constructor copies both lists shallowly.
 */
package de.seldelia.domain.values.datasync;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronisation task of a client, with its resources and metainfo.
 */
@PropertyKey(name = "task")
public class DatasyncTaskValue {

	/**
	 * No PropertyKey; createNewTask assigns it, counting from 1, and it stays 0 before that.
	 */
	private long						taskId				= 0;

	@PropertyKey(name = "clientId")
	private long						clientId			= 0;

	/**
	 * No PropertyKey, so it has no key in the text/properties form.
	 */
	private String						clientSerialNumber	= null;

	/**
	 * attachResourceToTask records this identifier in each new resource it stores for the task.
	 */
	@PropertyKey(name = "identifier")
	private String						identifier			= null;

	/**
	 * Sent under the key "retry", e.g. "task.retry=3".
	 */
	@PropertyKey(name = "retry")
	private int							maxRetry			= 0;

	@PropertyKey(name = "info")
	private String						taskInfo			= null;

	@PropertyKey(name = "validfrom")
	private long						validFrom			= 0;

	@PropertyKey(name = "validtill")
	private long						validTill			= 0;

	private List<DatasyncMetainfoValue>	metainfos			= new ArrayList<DatasyncMetainfoValue>();

	/**
	 * On creation, a value with id 0 here becomes a new stored resource, while a value with an id
	 * above 0 attaches the stored resource of that id.
	 */
	private List<DatasyncResourceValue>	resources			= new ArrayList<DatasyncResourceValue>();


	public DatasyncTaskValue() {
	}

	public DatasyncTaskValue(DatasyncTaskValue other) {
		taskId = other.taskId;
		clientId = other.clientId;
		clientSerialNumber = other.clientSerialNumber;
		identifier = other.identifier;
		maxRetry = other.maxRetry;
		taskInfo = other.taskInfo;
		validFrom = other.validFrom;
		validTill = other.validTill;
		metainfos = new ArrayList<DatasyncMetainfoValue>(other.metainfos);
		// The copy's resource values are the same objects as the original's, so the XML converter
		// copies each one before it clears the content.
		resources = new ArrayList<DatasyncResourceValue>(other.resources);
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public String getClientSerialNumber() {
		return clientSerialNumber;
	}

	public void setClientSerialNumber(String clientSerialNumber) {
		this.clientSerialNumber = clientSerialNumber;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public String getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(String taskInfo) {
		this.taskInfo = taskInfo;
	}

	public long getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(long validFrom) {
		this.validFrom = validFrom;
	}

	public long getValidTill() {
		return validTill;
	}

	public void setValidTill(long validTill) {
		this.validTill = validTill;
	}

	public List<DatasyncResourceValue> getResources() {
		return resources;
	}

	public void setResources(List<DatasyncResourceValue> resources) {
		// getTaskById replaces the list with fresh values of the stored resources, so stale data
		// in the stored task value is not handed out.
		this.resources = resources;
	}

	public List<DatasyncMetainfoValue> getMetainfos() {
		return metainfos;
	}

	public void setMetainfos(List<DatasyncMetainfoValue> metainfos) {
		this.metainfos = metainfos;
	}

	@Override
	public String toString() {
		return "DatasyncTaskValue [taskId=" + taskId + ", clientId=" + clientId + ", clientSerialNumber="
				+ clientSerialNumber + ", identifier=" + identifier + ", retry=" + maxRetry + ", info=" + taskInfo
				+ ", validFrom=" + validFrom + ", validTill=" + validTill + ", metainfos=" + metainfos
				+ ", resources=" + resources + "]";
	}
}
