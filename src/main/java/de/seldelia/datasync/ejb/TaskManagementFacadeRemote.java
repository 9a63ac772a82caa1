/*
 * Declares the calls of the management facade: creating tasks singly or in a batch, reading and
 * updating them, changing their status, and storing, attaching and finding resources.
 */
package de.seldelia.datasync.ejb;

import de.seldelia.datasync.datamodel.DatasyncResource;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncStatusValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;

import java.util.List;

/**
 * Remote interface of the facade that creates, changes and finds tasks and resources.
 */
public interface TaskManagementFacadeRemote {

	DatasyncStatusValue createNewTask(DatasyncTaskValue value);

	/**
	 * The shared resource, where given, is stored with the first task and attached by its id to
	 * the rest. The answer holds one status per task, in the list's order.
	 */
	List<DatasyncStatusValue> createBatchTask(List<DatasyncTaskValue> tasks, DatasyncResourceValue resource);

	DatasyncTaskValue getTaskById(long taskId);

	void updateTask(DatasyncTaskValue value);

	DatasyncStatusValue cancelTask(long taskId, String remark);

	DatasyncStatusValue getStatusInformationForTask(long taskId);

	List<DatasyncTaskValue> getAllOpenTaskDescriptions();

	List<DatasyncResourceValue> getAllResourceInformation();

	List<DatasyncResourceValue> findAllResourcesByMetaValue(String value);

	DatasyncResourceValue findResourceValue(long resourceId);

	DatasyncResource getResourceWithMetaById(long resourceId);

	/**
	 * An id is assigned only where the resource has none (id 0 or below). The propagate flag does
	 * not change the outcome in the implementation shown.
	 */
	DatasyncResource storeResource(DatasyncResource resource, boolean propagate);

	/**
	 * A value with an id above 0 attaches that stored resource. Any other value is stored as a new
	 * resource first. The answer carries the id in both cases.
	 */
	DatasyncResourceValue attachResourceToTask(long taskId, DatasyncResourceValue value);
}
