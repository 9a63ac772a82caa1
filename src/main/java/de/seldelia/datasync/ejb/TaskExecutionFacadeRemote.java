package de.seldelia.datasync.ejb;

import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;

/**
 * Remote interface of the facade through which clients carry out their tasks.
 */
public interface TaskExecutionFacadeRemote {

	DatasyncTaskValue downloadTaskInstructions(long taskId);

	DatasyncResourceValue downloadResource(long taskId, long resourceId);

	void uploadResource(long taskId, long resourceId, byte[] content);

	void changeTaskStatus(long taskId, int status);

	void finishTask(long taskId, String remark);
}
