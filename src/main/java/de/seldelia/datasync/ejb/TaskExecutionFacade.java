/*
 * Forwards each client call to the management facade given to the constructor, so both facades
 * work on the same in-memory tasks and resources. An unknown task or resource id reaches the
 * caller as the EJBException raised there.
 */
package de.seldelia.datasync.ejb;

import de.seldelia.datasync.datamodel.DatasyncResource;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;
import de.seldelia.util.constants.internalStates.datasync.DataSyncTaskStatus;

/**
 * Carries out the clients' calls on the tasks and resources that the management facade keeps.
 */
public class TaskExecutionFacade implements TaskExecutionFacadeRemote {

	private TaskManagementFacade	managementFacade	= null;


	public TaskExecutionFacade(TaskManagementFacade managementFacade) {
		this.managementFacade = managementFacade;
	}

	public DatasyncTaskValue downloadTaskInstructions(long taskId) {
		return managementFacade.getTaskById(taskId);
	}

	public DatasyncResourceValue downloadResource(long taskId, long resourceId) {
		// getTaskResource also rejects a resource that the task does not hold.
		return managementFacade.getTaskResource(taskId, resourceId).getResourceInfo();
	}

	public void uploadResource(long taskId, long resourceId, byte[] content) {
		DatasyncResource resource = managementFacade.getTaskResource(taskId, resourceId);
		// The stored resource is shared by every task that holds it, so the new content shows in
		// all of them.
		resource.setResource(content);
		resource.setContentPresent(true);
	}

	public void changeTaskStatus(long taskId, int status) {
		// A null remark keeps whatever remark the status already has.
		managementFacade.changeTaskStatus(taskId, status, null);
	}

	public void finishTask(long taskId, String remark) {
		managementFacade.changeTaskStatus(taskId, DataSyncTaskStatus.FINISHED.ID, remark);
	}
}
