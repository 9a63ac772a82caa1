/*
 * Declares the calls a client makes on the XML/JSON datasync service, passing the XML value types.
 * Methods that may fail on the wire declare Exception, while getInfo, createDatasyncTask,
 * getTaskStatus and the listing calls do not.
 */
package de.seldelia.util.rest.interfaces;

import de.seldelia.domain.values.datasync.xml.DatasyncXMLResourceValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLStatusValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLTaskValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLTasksResourceValue;

import java.io.InputStream;
import java.util.List;

/**
 * Calls of the XML/JSON datasync Web service.
 */
public interface DatasyncWebServiceClient {

	String getInfo();

	DatasyncXMLStatusValue createDatasyncTask(DatasyncXMLTaskValue value);

	/**
	 * Sends the tasks and the shared resource in one body and answers with task values rather than
	 * status values.
	 */
	List<DatasyncXMLTaskValue> createBatchDatasyncTask(DatasyncXMLTasksResourceValue tasksAndResource) throws Exception;

	void updateTask(DatasyncXMLTaskValue value) throws Exception;

	DatasyncXMLTaskValue getTask(long taskId) throws Exception;

	/**
	 * Reads the content of a resource through the task that holds it.
	 */
	byte[] getResourceContent(long taskId, long resourceId) throws Exception;

	/**
	 * Reads the content by the resource's id alone, without naming a task.
	 */
	byte[] getResourceContent(long resourceId) throws Exception;

	/**
	 * The content is read from the stream, so it need not be held as a byte array first.
	 */
	void putResourceContent(long taskId, long resourceId, InputStream stream) throws Exception;

	DatasyncXMLResourceValue attachResourceContent(long taskId, DatasyncXMLResourceValue value) throws Exception;

	DatasyncXMLResourceValue updateResource(DatasyncXMLResourceValue xmlValue) throws Exception;

	DatasyncXMLResourceValue createResource(String identifier, DatasyncXMLResourceValue value) throws Exception;

	/**
	 * Answers nothing, whereas cancelTask answers the resulting status.
	 */
	void closeTask(long taskId, String remark) throws Exception;

	DatasyncXMLStatusValue cancelTask(long taskId, String remark) throws Exception;

	DatasyncXMLStatusValue getTaskStatus(long taskId);

	List<DatasyncXMLTaskValue> getAllOpenTasks();

	List<DatasyncXMLResourceValue> getAllResourceInfos();

	List<DatasyncXMLResourceValue> getAllResourceInfos(String value);

	DatasyncXMLResourceValue getResourceById(long resourceId) throws Exception;
}
