package de.seldelia.util.constants.internalStates.datasync;

/**
 * States that a datasync task passes through; ID is the value stored and sent for each.
 */
public enum DataSyncTaskStatus {

	NEW(1), RUNNING(2), RETRY(3), FINISHED(4), CANCELLED(5);

	public final int	ID;


	private DataSyncTaskStatus(int id) {
		ID = id;
	}
}
