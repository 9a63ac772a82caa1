/*
 * Provides the XML/JSON REST variant of the Datasync interface under "info/xml", implementing
 * DatasyncWebServiceClient and looking up the same two remote EJB facades by JNDI name in its
 * constructor. Each handler converts incoming XML value objects to native values with
 * DatasyncConverter, calls a facade, and converts the results back with DatasyncXMLConverter. Most
 * responses are built with the converters' "without payload" methods, while the raw bytes are
 * served by the byte[] resource endpoints. Resource creation and update work directly on the
 * DatasyncResource entity and persist it through storeResource.
 */
package de.seldelia.datasync;

import de.seldelia.datasync.datamodel.DatasyncResource;
import de.seldelia.datasync.ejb.TaskExecutionFacadeRemote;
import de.seldelia.datasync.ejb.TaskManagementFacadeRemote;
import de.seldelia.domain.values.datasync.DatasyncConverter;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncStatusValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLConverter;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLResourceValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLStatusValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLTaskValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLTasksResourceValue;
import de.seldelia.util.constants.internalStates.datasync.DataSyncTaskStatus;
import de.seldelia.util.rest.interfaces.DatasyncWebServiceClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Representation of the Web service interface for the Datasync
 * sub-component.
 */
@Path(value = "info/xml")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class DatasyncXMLWebService implements DatasyncWebServiceClient {

	/**
	 * Logging component.
	 */
	private static final Log log = LogFactory.getLog(DatasyncXMLWebService.class);

	/** Information string. */
	private static final String INFO = "Datasync REST Interface V1.0 2010";

	/**
	 * Remote interface to the execution facade.
	 */
	private TaskExecutionFacadeRemote executionFacade = null;

	/**
	 * Remote interface to the management facade.
	 */
	private TaskManagementFacadeRemote managementFacade = null;

	/**
	 * Constructor. Initializes the EJB facades.
	 *
	 * @throws NamingException if the facades cannot be found
	 */
	public DatasyncXMLWebService() throws NamingException {
		log.trace("Construct new DatasyncWebService");

		// Lookup failures surface as a NamingException from the constructor, so the resource
		// cannot be instantiated. The same JNDI names are used as in the "text/properties"
		// service.
		InitialContext context = new InitialContext();
		executionFacade = (TaskExecutionFacadeRemote) context.lookup(
				"datasync/TaskExecutionFacade/remote");
		managementFacade = (TaskManagementFacadeRemote) context.lookup(
				"datasync/TaskManagementFacade/remote");
	}

	@Override
	@GET
	public String getInfo() {
		log.trace("Retrieving Info message ");
		return INFO;
	}

	@Override
	@POST
	@Path("/task")
	public DatasyncXMLStatusValue createDatasyncTask(DatasyncXMLTaskValue value) {
		log.trace("Received new DatasyncTask value:");
		log.trace(value);

		//Convert to native datasync task value
		DatasyncTaskValue task = DatasyncConverter.convertXMLDatasyncTaskValue(value);

		// The converted native value is what gets stored, and the returned status is converted
		// back to its XML form.
		DatasyncStatusValue status = managementFacade.createNewTask(task);

		log.trace("Task stored - got status:");
		log.trace(status);

		return DatasyncXMLConverter.convertDatasyncStatusValue(status);
	}

	@Override
	@POST
	@Path("/tasks")
	public List<DatasyncXMLTaskValue> createBatchDatasyncTask(DatasyncXMLTasksResourceValue tasksAndResource) throws Exception {

		// The shared resource is optional: when it is null, the tasks are created with a null
		// resource. A null task list makes the for-each loop throw a NullPointerException.
		DatasyncXMLResourceValue xmlResource = tasksAndResource.getResource();
		List<DatasyncXMLTaskValue> xmlTasks = tasksAndResource.getTasks();

		DatasyncResourceValue resource = null;
		if (xmlResource != null) {
			resource = DatasyncConverter.convertXMLDatasyncResourceValue(xmlResource);
		}

		List<DatasyncTaskValue> tasks = new ArrayList<DatasyncTaskValue>();
		for (DatasyncXMLTaskValue xmlTask : xmlTasks) {
			tasks.add(DatasyncConverter.convertXMLDatasyncTaskValue(xmlTask));
		}

		log.trace("Received new DatasyncTask values:");
		log.trace(tasks);

		// The statuses returned here are used only for their task IDs, which are resolved to full
		// task values below.
		List<DatasyncStatusValue> status = managementFacade.createBatchTask(tasks, resource);

		log.trace("Tasks stored - got status:");
		log.trace(status);

		//Resolve IDs and return corresponding tasks
		List<DatasyncXMLTaskValue> ret = new ArrayList<DatasyncXMLTaskValue>();
		for (DatasyncStatusValue s : status) {
			// Each status triggers a separate getTaskById call. Tasks that come back null are
			// skipped, so the result can hold fewer entries than the status list: for example, 3
			// statuses with one unknown ID yield 2 tasks.
			DatasyncTaskValue task = managementFacade.getTaskById(s.getTaskId());

			if (task != null) {
				ret.add(DatasyncXMLConverter.convertDatasyncTaskValue(task));
			}
		}
		return ret;
	}

	@Override
	@POST
	@Path("/task/update")
	public void updateTask(DatasyncXMLTaskValue value) throws Exception {
		log.trace("Received update DatasyncTask value:");
		log.trace(value);

		//Convert to native datasync task value
		DatasyncTaskValue task = DatasyncConverter.convertXMLDatasyncTaskValue(value);

		managementFacade.updateTask(task);

		log.trace("Task updated");
	}

	@Override
	@GET
	@Path("/task/{id}")
	public DatasyncXMLTaskValue getTask(@PathParam("id") long taskId) throws Exception {
		try {
			DatasyncTaskValue task = executionFacade.downloadTaskInstructions(taskId);
			// The instructions are returned without resource payloads, and a client fetches the
			// content separately through the resource endpoints.
			return DatasyncXMLConverter.convertDatasyncTaskValueWithoutResourcePayload(task);
		} catch (EJBException e) {
			throw e.getCausedByException();
		}
	}

	@Override
	@GET
	@Path("/task/{tid}/resource/{rid}")
	public byte[] getResourceContent(@PathParam("tid") long taskId,
			@PathParam("rid") long resourceId) throws Exception {

		try {
			DatasyncResourceValue datasyncResourceValue = executionFacade.downloadResource(taskId, resourceId);
			return datasyncResourceValue.getResource();
		} catch (EJBException e) {
			throw e.getCausedByException();
		}
	}

	@Override
	@GET
	@Path("/task/resource/{rid}")
	public byte[] getResourceContent(@PathParam("rid") long resourceId) throws Exception {
		// This overload reads by resource ID alone through the management facade, without any task
		// context. An unknown ID ends in an IllegalArgumentException rather than a null body.
		DatasyncResourceValue value = managementFacade.findResourceValue(resourceId);
		if (value == null) {
			throw new IllegalArgumentException("Resource with ID '"
					+ resourceId + "' not found!");
		}

		return value.getResource();
	}

	@Override
	@PUT
	@Path("/task/{tid}/resource/{rid}")
	@Consumes("*/*")
	public void putResourceContent(@PathParam("tid") long taskId,
			@PathParam("rid") long resourceId, InputStream stream) throws Exception {

		try {
			// Unlike the "text/properties" variant, no RUNNING status is set before the upload.
			// Only an EJBException moves the task to RETRY.
			byte[] content = IOUtils.toByteArray(stream);
			executionFacade.uploadResource(taskId, resourceId, content);
		} catch (EJBException e) {
			executionFacade.changeTaskStatus(taskId, DataSyncTaskStatus.RETRY.ID);
			throw e.getCausedByException();
		}
	}

	@Override
	@PUT
	@Path("/task/{tid}/addresource")
	public DatasyncXMLResourceValue attachResourceContent(@PathParam("tid") long taskId,
			DatasyncXMLResourceValue value) throws Exception {
		
		//Convert from XML
		DatasyncResourceValue datasyncResourceValue = DatasyncConverter.convertXMLDatasyncResourceValue(value);
		// The facade returns the stored resource, which is converted without payload, so the
		// response carries its metadata but not the uploaded bytes.
		DatasyncResourceValue resourceValue = managementFacade.attachResourceToTask(taskId, datasyncResourceValue);
		
		//Convert to XML for return
		DatasyncXMLResourceValue response = DatasyncXMLConverter.convertDatasyncResourceValueWithoutPayload(resourceValue);
		return response;
	}
	
	@Override
	@PUT
	@Path("/task/updateResource")
	public DatasyncXMLResourceValue updateResource(DatasyncXMLResourceValue xmlValue) throws Exception {

		//Convert from XML
		DatasyncResourceValue value = DatasyncConverter.convertXMLDatasyncResourceValue(xmlValue);

		// The stored entity is loaded and updated in place, so any field not copied below keeps
		// its persisted value. An unknown ID is rejected before anything is written.
		DatasyncResource resource = managementFacade.getResourceWithMetaById(value.getResourceId());
		if (resource == null) {
			throw new IllegalArgumentException("The given resource ID wasn't found: " + value.getResourceId());
		}

		//Write new values
		resource.setChecksum(value.getChecksum());
		// Checksum, name and both validity bounds are always overwritten with the request's
		// values, even when those are null.
		resource.setResourceName(value.getResourceName());
		resource.setValidFrom(value.getValidFrom());
		resource.setValidTill(value.getValidTill());

		//Re-Add metainfo of resource (fully overwritten)
		resource.setMetainfoValues(new ArrayList<>());
		resource.setMetainfoValues(value.getMetainfos());
		
		//Set payload if needed
		byte[] content = value.getResource();
		// A null payload keeps the stored content and its flag unchanged. An empty array replaces
		// the content and sets contentPresent to false, and a 10-byte array sets it to true.
		if (content != null) {
			resource.setResource(value.getResource());

			//Update flag depending on content
			if (value.getResource() != null && value.getResource().length > 0) {
				resource.setContentPresent(true);
			} else {
				resource.setContentPresent(false);
			}
		}

		//Store resource - and propagate changes
		resource = managementFacade.storeResource(resource, true);

		//return xml value
		return DatasyncXMLConverter.convertDatasyncResourceValueWithoutPayload(resource.getResourceInfo());
	}

	@Override
	@PUT
	@Path("/task/createResource/{identifier}")
	public DatasyncXMLResourceValue createResource(@PathParam("identifier") String identifier,
			DatasyncXMLResourceValue value) throws Exception {

		//Convert from XML
		DatasyncResourceValue datasyncResourceValue = DatasyncConverter.convertXMLDatasyncResourceValue(value);

		// Only IDs of 0 or below count as new, so a value with ID 5 is rejected while one with ID
		// 0 or -1 is created.
		if (datasyncResourceValue.getResourceId() > 0) {
			throw new IllegalArgumentException("Resource already exists! ID was " + datasyncResourceValue.getResourceId());
		}

		//Process value
		DatasyncResource res = new DatasyncResource();
		// An empty entity is stored first with the flag false, and the instance that comes back is
		// filled with the request value and the path identifier. It is then stored again with the
		// flag true, and the second call's return value supplies the resource info for the
		// response.
		res = managementFacade.storeResource(res, false);
		res.setResourceValue(datasyncResourceValue, identifier, -1L);

		//Store resource
		res = managementFacade.storeResource(res, true);

		//return xml value
		return DatasyncXMLConverter.convertDatasyncResourceValueWithoutPayload(res.getResourceInfo());

	}

	@Override
	@PUT
	@Path("/task/close/{tid}/{remark}")
	public void closeTask(@PathParam("tid") long taskId,
			@PathParam("remark") String remark) throws Exception {
		try {
			// As in the other handlers, the EJB wrapper is stripped so that the client sees the
			// facade's own exception.
			executionFacade.finishTask(taskId, remark);
		} catch (EJBException e) {
			throw e.getCausedByException();
		}
	}

	@Override
	@PUT
	@Path("/task/cancel/{tid}/{remark}")
	public DatasyncXMLStatusValue cancelTask(@PathParam("tid") long taskId,
			@PathParam("remark") String remark) throws Exception {

		// No EJBException unwrapping happens here, so facade failures reach the caller in their
		// wrapped form.
		DatasyncStatusValue statusValue = managementFacade.cancelTask(taskId, remark);
		return DatasyncXMLConverter.convertDatasyncStatusValue(statusValue);
	}

	@Override
	@PUT
	@Path("/task/status/{tid}")
	public DatasyncXMLStatusValue getTaskStatus(@PathParam("tid") long taskId) {

		// This endpoint is mapped to PUT with no request body. The facade's status is only
		// converted to XML and returned.
		DatasyncStatusValue statusValue = managementFacade.getStatusInformationForTask(taskId);
		return DatasyncXMLConverter.convertDatasyncStatusValue(statusValue);
	}

	@Override
	@GET
	@Path("/task/getAllOpenTasks")
	public List<DatasyncXMLTaskValue> getAllOpenTasks() {

		// A null list from the facade yields an empty response list rather than null.
		List<DatasyncTaskValue> tasks = managementFacade.getAllOpenTaskDescriptions();

		List<DatasyncXMLTaskValue> xmlTasks = new ArrayList<DatasyncXMLTaskValue>();
		if (tasks != null) {
			for (DatasyncTaskValue task : tasks) {
				xmlTasks.add(DatasyncXMLConverter.convertDatasyncTaskValueWithoutResourcePayload(task));
			}
		}

		return xmlTasks;
	}

	@Override
	@GET
	@Path("/resource/infos")
	public List<DatasyncXMLResourceValue> getAllResourceInfos() {

		// A null or empty list from the facade produces an empty result. Each entry is converted
		// without its payload.
		List<DatasyncResourceValue> resourceValues = managementFacade.getAllResourceInformation();

		List<DatasyncXMLResourceValue> xmlResourceValues = new ArrayList<DatasyncXMLResourceValue>();
		if (resourceValues != null && resourceValues.size() > 0) {
			for (DatasyncResourceValue resourceValue : resourceValues) {
				xmlResourceValues.add(DatasyncXMLConverter.convertDatasyncResourceValueWithoutPayload(resourceValue));
			}
		}

		return xmlResourceValues;
	}

	@Override
	@GET
	@Path("/resource/{metavalue}")
	public List<DatasyncXMLResourceValue> getAllResourceInfos(@PathParam("metavalue") String value) {

		log.trace("Searching resources for: " + value);

		// The path segment is passed to the facade unchanged as the search value. Matching is done
		// by findAllResourcesByMetaValue, and a null result gives an empty list.
		List<DatasyncResourceValue> resourceValues = managementFacade.findAllResourcesByMetaValue(value);

		log.trace("Amount of search results: " + (resourceValues != null ? resourceValues.size() : 0));

		List<DatasyncXMLResourceValue> xmlResourceValues = new ArrayList<DatasyncXMLResourceValue>();
		if (resourceValues != null && resourceValues.size() > 0) {
			for (DatasyncResourceValue resourceValue : resourceValues) {
				xmlResourceValues.add(DatasyncXMLConverter.convertDatasyncResourceValueWithoutPayload(resourceValue));
			}
		}

		return xmlResourceValues;
	}

	// Both this path and "/resource/{metavalue}" have one template variable and the same literal
	// text. Under JAX-RS matching, the template with a regular expression ranks first, so
	// all-digit segments such as "/resource/42" reach this method and other segments fall through
	// to the metavalue search.
	@Override
	@GET
	@Path("/resource/{rid:\\d+}")
	public DatasyncXMLResourceValue getResourceById(@PathParam("rid") long resourceId) throws Exception {

		//Convert to XML
		DatasyncResourceValue resourceValue = managementFacade.findResourceValue(resourceId);
		// The resource is returned as metadata only, and its bytes must be fetched through the
		// getResourceContent endpoints.
		return DatasyncXMLConverter.convertDatasyncResourceValueWithoutPayload(resourceValue);
	}
}
