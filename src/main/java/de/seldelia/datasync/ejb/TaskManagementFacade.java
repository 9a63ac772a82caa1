package de.seldelia.datasync.ejb;

import de.seldelia.datasync.datamodel.DatasyncResource;
import de.seldelia.domain.values.datasync.DatasyncMetainfoValue;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncStatusValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;
import de.seldelia.util.constants.internalStates.datasync.DataSyncTaskStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps tasks, their status and the resources in memory. Task and resource ids start at 1, so an
 * id above 0 names a stored one. An unknown task or resource throws an EJBException around an
 * IllegalArgumentException.
 */
public class TaskManagementFacade implements TaskManagementFacadeRemote {

	private static final Log						log				= LogFactory.getLog(TaskManagementFacade.class);

	private final Map<Long, DatasyncTaskValue>		tasks			= new LinkedHashMap<Long, DatasyncTaskValue>();
	private final Map<Long, DatasyncStatusValue>	states			= new LinkedHashMap<Long, DatasyncStatusValue>();
	private final Map<Long, List<DatasyncResource>>	taskResources	= new LinkedHashMap<Long, List<DatasyncResource>>();
	private final Map<Long, DatasyncResource>		resources		= new LinkedHashMap<Long, DatasyncResource>();

	private long									lastTaskId		= 0;
	private long									lastResourceId	= 0;


	public synchronized DatasyncStatusValue createNewTask(DatasyncTaskValue value) {
		long taskId = ++lastTaskId;
		value.setTaskId(taskId);
		tasks.put(taskId, value);
		taskResources.put(taskId, new ArrayList<DatasyncResource>());
		for (DatasyncResourceValue resource : value.getResources()) {
			attachResourceToTask(taskId, resource);
		}

		DatasyncStatusValue status = new DatasyncStatusValue();
		status.setTaskId(taskId);
		status.setStatus(DataSyncTaskStatus.NEW.ID);
		states.put(taskId, status);
		log.info("Stored task " + taskId);
		return new DatasyncStatusValue(status);
	}

	/**
	 * The shared resource, where one is given, belongs to every task: it is stored with the first
	 * one and attached by its id to the others.
	 */
	public synchronized List<DatasyncStatusValue> createBatchTask(List<DatasyncTaskValue> tasks,
			DatasyncResourceValue resource) {
		List<DatasyncStatusValue> status = new ArrayList<DatasyncStatusValue>();
		for (DatasyncTaskValue task : tasks) {
			DatasyncStatusValue taskStatus = createNewTask(task);
			if (resource != null) {
				resource = attachResourceToTask(taskStatus.getTaskId(), resource);
			}
			status.add(taskStatus);
		}
		return status;
	}

	/**
	 * The task with the current data of its resources.
	 */
	public synchronized DatasyncTaskValue getTaskById(long taskId) {
		DatasyncTaskValue task = new DatasyncTaskValue(task(taskId));
		List<DatasyncResourceValue> values = new ArrayList<DatasyncResourceValue>();
		for (DatasyncResource resource : taskResources.get(taskId)) {
			values.add(resource.getResourceInfo());
		}
		task.setResources(values);
		return task;
	}

	/**
	 * Replaces the data and metainfo of the task of the value's id; its resources stay.
	 */
	public synchronized void updateTask(DatasyncTaskValue value) {
		task(value.getTaskId());
		tasks.put(value.getTaskId(), value);
	}

	public DatasyncStatusValue cancelTask(long taskId, String remark) {
		return changeTaskStatus(taskId, DataSyncTaskStatus.CANCELLED.ID, remark);
	}

	public synchronized DatasyncStatusValue getStatusInformationForTask(long taskId) {
		task(taskId);
		return new DatasyncStatusValue(states.get(taskId));
	}

	/**
	 * The tasks that are neither finished nor cancelled.
	 */
	public synchronized List<DatasyncTaskValue> getAllOpenTaskDescriptions() {
		List<DatasyncTaskValue> open = new ArrayList<DatasyncTaskValue>();
		for (DatasyncStatusValue status : states.values()) {
			if (status.getStatus() != DataSyncTaskStatus.FINISHED.ID
					&& status.getStatus() != DataSyncTaskStatus.CANCELLED.ID) {
				open.add(getTaskById(status.getTaskId()));
			}
		}
		return open;
	}

	public synchronized List<DatasyncResourceValue> getAllResourceInformation() {
		List<DatasyncResourceValue> values = new ArrayList<DatasyncResourceValue>();
		for (DatasyncResource resource : resources.values()) {
			values.add(resource.getResourceInfo());
		}
		return values;
	}

	/**
	 * The resources with a metainfo of the given value, whatever its key.
	 */
	public synchronized List<DatasyncResourceValue> findAllResourcesByMetaValue(String value) {
		List<DatasyncResourceValue> found = new ArrayList<DatasyncResourceValue>();
		for (DatasyncResourceValue resource : getAllResourceInformation()) {
			for (DatasyncMetainfoValue metainfo : resource.getMetainfos()) {
				if (value.equals(metainfo.getValue())) {
					found.add(resource);
					break;
				}
			}
		}
		return found;
	}

	public synchronized DatasyncResourceValue findResourceValue(long resourceId) {
		DatasyncResource resource = resources.get(resourceId);
		return resource == null ? null : resource.getResourceInfo();
	}

	public synchronized DatasyncResource getResourceWithMetaById(long resourceId) {
		return resources.get(resourceId);
	}

	/**
	 * Gives a new resource its id and stores it. The stored resource is the one that every task
	 * holding it reads, so its changes reach them whether propagate is set or not.
	 */
	public synchronized DatasyncResource storeResource(DatasyncResource resource, boolean propagate) {
		if (resource.getResourceId() <= 0) {
			resource.setResourceId(++lastResourceId);
		}
		resources.put(resource.getResourceId(), resource);
		return resource;
	}

	/**
	 * Adds the stored resource of the value's id to the task, or stores the value as a new
	 * resource of the task first, and answers it with its id.
	 */
	public synchronized DatasyncResourceValue attachResourceToTask(long taskId, DatasyncResourceValue value) {
		DatasyncTaskValue task = task(taskId);
		DatasyncResource resource;
		if (value.getResourceId() > 0) {
			resource = resource(value.getResourceId());
		} else {
			resource = storeResource(new DatasyncResource(), false);
			resource.setResourceValue(value, task.getIdentifier(), taskId);
		}
		taskResources.get(taskId).add(resource);
		return resource.getResourceInfo();
	}

	/**
	 * Sets the state of the task, and the remark where one is given, and answers its status.
	 */
	synchronized DatasyncStatusValue changeTaskStatus(long taskId, int state, String remark) {
		task(taskId);
		DatasyncStatusValue status = states.get(taskId);
		status.setStatus(state);
		if (remark != null) {
			status.setRemark(remark);
		}
		return new DatasyncStatusValue(status);
	}

	/**
	 * The stored resource of that id, where the task holds it.
	 */
	synchronized DatasyncResource getTaskResource(long taskId, long resourceId) {
		task(taskId);
		DatasyncResource resource = resource(resourceId);
		if (!taskResources.get(taskId).contains(resource)) {
			throw new EJBException(new IllegalArgumentException("Resource with ID '" + resourceId
					+ "' is not a resource of task '" + taskId + "'!"));
		}
		return resource;
	}

	private DatasyncTaskValue task(long taskId) {
		DatasyncTaskValue task = tasks.get(taskId);
		if (task == null) {
			throw new EJBException(new IllegalArgumentException("Task with ID '" + taskId + "' not found!"));
		}
		return task;
	}

	private DatasyncResource resource(long resourceId) {
		DatasyncResource resource = resources.get(resourceId);
		if (resource == null) {
			throw new EJBException(new IllegalArgumentException("Resource with ID '" + resourceId + "' not found!"));
		}
		return resource;
	}
}
