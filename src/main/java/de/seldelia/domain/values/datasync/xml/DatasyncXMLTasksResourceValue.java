/*
 * Holds the body of a batch creation: a list of tasks and, optionally, one resource that all of
 * them share.
 */
package de.seldelia.domain.values.datasync.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A batch of tasks that share one resource.
 */
@XmlRootElement
public class DatasyncXMLTasksResourceValue {

	/**
	 * May stay null, in which case the batch carries no shared resource.
	 */
	private DatasyncXMLResourceValue	resource	= null;

	private List<DatasyncXMLTaskValue>	tasks		= new ArrayList<DatasyncXMLTaskValue>();


	public DatasyncXMLResourceValue getResource() {
		return resource;
	}

	public void setResource(DatasyncXMLResourceValue resource) {
		this.resource = resource;
	}

	public List<DatasyncXMLTaskValue> getTasks() {
		return tasks;
	}

	public void setTasks(List<DatasyncXMLTaskValue> tasks) {
		this.tasks = tasks;
	}
}
