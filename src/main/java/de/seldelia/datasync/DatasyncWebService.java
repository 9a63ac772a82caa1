/*
 * Exposes the Datasync task operations over REST under "info", reading and writing
 * "text/properties" bodies, by forwarding each HTTP call to one of two remote EJB facades that the
 * constructor looks up by JNDI name. Task creation goes to the management facade. Downloading
 * instructions or resources, uploading content and finishing a task go to the execution facade.
 * Most handlers unwrap an EJBException so that the client sees the underlying cause.
 */
package de.seldelia.datasync;

import de.seldelia.datasync.ejb.TaskExecutionFacadeRemote;
import de.seldelia.datasync.ejb.TaskManagementFacadeRemote;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncStatusValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;
import de.seldelia.util.constants.internalStates.datasync.DataSyncTaskStatus;

import java.io.InputStream;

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

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Representation of the Web service interface for the Datasync
 * sub-component.
 */
@Path(value="info")
@Consumes("text/properties")
@Produces("text/properties")
public class DatasyncWebService {

	/** 
	 * Logging component.
	 */
	private static final Log log = LogFactory.getLog(DatasyncWebService.class);
	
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
	public DatasyncWebService() throws NamingException {
		log.info("Construct new DatasyncWebService");
		
		// The InitialContext has no explicit environment, so the container's JNDI settings decide
		// where the names resolve. A failed lookup ends construction with a NamingException, and
		// then no instance of this resource can serve requests.
		InitialContext context = new InitialContext();
		executionFacade = (TaskExecutionFacadeRemote) context.lookup(
				"datasync/TaskExecutionFacade/remote");
		managementFacade = (TaskManagementFacadeRemote) context.lookup(
				"datasync/TaskManagementFacade/remote");
	}

	@GET
	public String getInfo() {
		log.info("Retrieving Info message ");
		return INFO;
	}

	@POST
	@Path("/task")
	public DatasyncStatusValue createDatasyncTask(DatasyncTaskValue value) {
		log.info("Received new DatasyncTask value:");
		log.info(value);
		
		// The incoming value goes to the facade unchanged, and the status that createNewTask
		// returns is sent back as the response body.
		DatasyncStatusValue status = managementFacade.createNewTask(value);
		
		log.info("Task stored - got status:");
		log.info(status);
		
		return status;
	}
	
	@GET
	@Path("/task/{id}")
	public DatasyncTaskValue getTask(@PathParam("id") long taskId) throws Exception{
		try {
			return executionFacade.downloadTaskInstructions(taskId);
		} catch(EJBException e) {
			// The caller gets the wrapped exception rather than the EJB wrapper. If the
			// EJBException wraps nothing, getCausedByException returns null, and throwing null
			// raises a NullPointerException instead.
			throw e.getCausedByException();
		}
	}
	
	@GET
	@Path("/task/{tid}/resource/{rid}")
	public byte[] getResourceContent(@PathParam("tid") long taskId,
			@PathParam("rid") long resourceId) throws Exception{
		
		try {
			DatasyncResourceValue datasyncResourceValue = executionFacade.downloadResource(taskId, resourceId);
			return datasyncResourceValue.getResource();
		} catch(EJBException e) {
			throw e.getCausedByException();
		}
	}
	
	@PUT
	@Path("/task/{tid}/resource/{rid}")
	@Consumes("*/*")
	public void putResourceContent(@PathParam("tid") long taskId, 
			@PathParam("rid") long resourceId, InputStream stream) throws Exception {

		try {
			// The task is marked RUNNING before the body is read. Only an EJBException moves it to
			// RETRY, so an IOException from reading the stream leaves it RUNNING.
			executionFacade.changeTaskStatus(taskId, DataSyncTaskStatus.RUNNING.ID);
			
			byte[] content = IOUtils.toByteArray(stream);
			executionFacade.uploadResource(taskId, resourceId, content);
		} catch(EJBException e) {
			// If this status change itself throws, its exception replaces the original cause.
			executionFacade.changeTaskStatus(taskId, DataSyncTaskStatus.RETRY.ID);
			throw e.getCausedByException();
		}
	}
	
	@PUT
	@Path("/task/close/{tid}/{remark}")
	public void closeTask(@PathParam("tid") long taskId, 
			@PathParam("remark") String remark) throws Exception {
		try {
			executionFacade.finishTask(taskId, remark);
		} catch(EJBException e) {
			throw e.getCausedByException();
		}
	}
}
