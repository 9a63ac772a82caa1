/*
 * Integration tests for the XML and JSON task and resource service. Each test sends plain HTTP
 * requests through the shared call helper under the "/xml" path prefix and checks the reply body
 * with substring or regex matches rather than parsing it. The tests share one running app and its
 * stored data, so each creates fresh tasks and checks only the ids it made itself, never exact
 * list sizes or counts. createTask, resourceId and number chain together: create a task, read it
 * back, then pull the first matching id out of the text.
 */
package de.seldelia.datasync;

import static de.seldelia.datasync.DatasyncWebServiceIT.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.seldelia.util.constants.internalStates.datasync.DataSyncTaskStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The XML/JSON service at /datasync/info/xml against the web app that jetty-maven-plugin starts
 * for the integration tests.
 */
public class DatasyncXMLWebServiceIT {

	private static final String	XML		= "application/xml";
	private static final String	JSON	= "application/json";

	/**
	 * Task body used by createTask: client 5, identifier X1, a task metainfo upload=log and one
	 * resource a.txt carrying metainfo kind=xmlmeta and a payload; later tests look for these
	 * exact values.
	 */
	private static final String	TASK	= "<datasyncXMLTaskValue><clientId>5</clientId><identifier>X1</identifier>"
			+ "<metainfos><key>upload</key><value>log</value></metainfos>"
			+ "<resources><resourceName>a.txt</resourceName><checksum>c1</checksum>"
			+ "<metainfos><key>kind</key><value>xmlmeta</value></metainfos><resource>aGVsbG8=</resource></resources>"
			+ "</datasyncXMLTaskValue>";


	@Test
	public void infoText() throws Exception {
		assertEquals("Datasync REST Interface V1.0 2010", xml("GET", "", null));
	}

	@Test
	public void createAndReadTaskWithoutPayload() throws Exception {
		long taskId = createTask();

		String task = xml("GET", "/task/" + taskId, null);

		assertTrue(task, task.contains("<identifier>X1</identifier>"));
		assertTrue(task, task.contains("<metainfos><key>upload</key><value>log</value></metainfos>"));
		assertTrue(task, task.contains("<resourceName>a.txt</resourceName>"));
		// The match text includes the closing bracket, so it does not match resourceName,
		// resourceId or resources; this checks that reading a task leaves out the payload element.
		assertFalse(task, task.contains("<resource>"));
	}

	@Test
	public void createAndReadTaskInJson() throws Exception {
		String status = json("POST", "/task", "{\"clientId\":6,\"identifier\":\"J1\",\"resources\":[{\"resourceName\":\"j.txt\"}]}");
		long taskId = number(status, "\"taskId\":(\\d+)");

		String task = json("GET", "/task/" + taskId, null);

		assertTrue(task, task.contains("\"identifier\":\"J1\""));
		assertTrue(task, task.contains("\"resourceName\":\"j.txt\""));
	}

	@Test
	public void createBatchSharingOneResource() throws Exception {
		// One resource shared by two tasks in a single request.
		String tasks = xml("POST", "/tasks", "<datasyncXMLTasksResourceValue><resource><resourceName>shared.bin</resourceName>"
				+ "</resource><tasks><identifier>B1</identifier></tasks><tasks><identifier>B2</identifier></tasks>"
				+ "</datasyncXMLTasksResourceValue>");

		long resourceId = number(tasks, "<resourceId>(\\d+)</resourceId>");
		assertTrue(tasks, tasks.matches(".*<identifier>B1</identifier>.*<identifier>B2</identifier>.*"));
		// split drops trailing empty pieces, but the reply ends in closing tags, so two
		// occurrences give three pieces and the count is 2; both tasks must point at the same
		// resource.
		assertEquals(tasks, 2, tasks.split("<resourceId>" + resourceId + "</resourceId>").length - 1);
	}

	@Test
	public void updateTask() throws Exception {
		long taskId = createTask();

		// The update sends only the id and a new identifier; the read-back below checks that the
		// resource list is kept.
		xml("POST", "/task/update", "<datasyncXMLTaskValue><taskId>" + taskId + "</taskId><identifier>X2</identifier>"
				+ "</datasyncXMLTaskValue>");

		String task = xml("GET", "/task/" + taskId, null);
		assertTrue(task, task.contains("<identifier>X2</identifier>"));
		assertTrue(task, task.contains("<resourceName>a.txt</resourceName>"));
	}

	@Test
	public void resourceContentByTaskAndById() throws Exception {
		long taskId = createTask();
		long resourceId = resourceId(taskId);

		// The payload given in TASK must come back as "hello" on both the per-task and the direct
		// resource path.
		assertEquals("hello", xml("GET", "/task/" + taskId + "/resource/" + resourceId, null));
		assertEquals("hello", xml("GET", "/task/resource/" + resourceId, null));
	}

	@Test
	public void uploadResourceContent() throws Exception {
		long taskId = createTask();
		String path = "/task/" + taskId + "/resource/" + resourceId(taskId);

		// Calls call directly because the body is not XML; the PUT expects 204 No Content, and a
		// later GET returns the raw bytes.
		assertEquals(204, call("PUT", "/xml" + path, "image/jpeg", null, "jpeg").statusCode());
		assertEquals("jpeg", xml("GET", path, null));
	}

	@Test
	public void attachResourceToTask() throws Exception {
		long taskId = createTask();

		String resource = xml("PUT", "/task/" + taskId + "/addresource",
				"<datasyncXMLResourceValue><resourceName>b.txt</resourceName></datasyncXMLResourceValue>");

		long resourceId = number(resource, "<resourceId>(\\d+)</resourceId>");
		assertTrue(xml("GET", "/task/" + taskId, null).contains("<resourceId>" + resourceId + "</resourceId>"));
	}

	@Test
	public void updateResourceDataMetainfoAndContent() throws Exception {
		long resourceId = resourceId(createTask());

		String resource = xml("PUT", "/task/updateResource", "<datasyncXMLResourceValue><resourceId>" + resourceId
				+ "</resourceId><resourceName>c.txt</resourceName><metainfos><key>kind</key><value>new</value></metainfos>"
				+ "<resource>bmV3</resource></datasyncXMLResourceValue>");

		assertTrue(resource, resource.contains("<resourceName>c.txt</resourceName>"));
		assertTrue(resource, resource.contains("<metainfos><key>kind</key><value>new</value></metainfos>"));
		assertEquals("new", xml("GET", "/task/resource/" + resourceId, null));
	}

	@Test
	public void createResourceUnderIdentifier() throws Exception {
		String resource = xml("PUT", "/task/createResource/FREE",
				"<datasyncXMLResourceValue><resourceName>free.txt</resourceName><resource>ZnJlZQ==</resource>"
						+ "</datasyncXMLResourceValue>");

		long resourceId = number(resource, "<resourceId>(\\d+)</resourceId>");
		assertEquals("free", xml("GET", "/task/resource/" + resourceId, null));
	}

	@Test
	public void unknownOrStoredIdsAreRefused() throws Exception {
		// Each case uses call directly because text would assert a 2xx status. The three cases are
		// an unknown resource id, an update of an unknown id, and a create that sends an id it
		// already has.
		assertEquals(500, call("GET", "/xml/task/resource/999999", null, XML, null).statusCode());
		assertEquals(500, call("PUT", "/xml/task/updateResource", XML, XML,
				"<datasyncXMLResourceValue><resourceId>999999</resourceId></datasyncXMLResourceValue>").statusCode());
		assertEquals(500, call("PUT", "/xml/task/createResource/FREE", XML, XML,
				"<datasyncXMLResourceValue><resourceId>1</resourceId></datasyncXMLResourceValue>").statusCode());
	}

	@Test
	public void closeCancelStatusAndOpenTasks() throws Exception {
		long open = createTask();
		long closed = createTask();
		long cancelled = createTask();

		// The remark at the end of the close and cancel paths shows up in the status reply, just
		// before the status id.
		xml("PUT", "/task/close/" + closed + "/done", null);
		String status = xml("PUT", "/task/cancel/" + cancelled + "/gone", null);

		assertTrue(status, status.contains("<remark>gone</remark><status>" + DataSyncTaskStatus.CANCELLED.ID + "</status>"));
		status = xml("PUT", "/task/status/" + closed, null);
		assertTrue(status, status.contains("<remark>done</remark><status>" + DataSyncTaskStatus.FINISHED.ID + "</status>"));
		// Only the still-open task may be listed; closed and cancelled ones must be left out.
		String tasks = xml("GET", "/task/getAllOpenTasks", null);
		assertTrue(tasks, tasks.contains("<taskId>" + open + "</taskId>"));
		assertFalse(tasks, tasks.contains("<taskId>" + closed + "</taskId>"));
		assertFalse(tasks, tasks.contains("<taskId>" + cancelled + "</taskId>"));
	}

	@Test
	public void allResourceInfosWithoutPayload() throws Exception {
		long resourceId = resourceId(createTask());

		String infos = xml("GET", "/resource/infos", null);

		assertTrue(infos, infos.contains("<resourceId>" + resourceId + "</resourceId>"));
		assertFalse(infos, infos.contains("<resource>"));
	}

	@Test
	public void resourcesByMetaValue() throws Exception {
		long resourceId = resourceId(createTask());

		// The last path segment is the metainfo value from TASK, so the lookup is by metainfo
		// value.
		String found = xml("GET", "/resource/xmlmeta", null);

		// Checks the exact XML declaration and a collection root element.
		assertTrue(found, found.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><collection>"));
		assertTrue(found, found.contains("<resourceId>" + resourceId + "</resourceId>"));
	}

	@Test
	public void resourceInfoById() throws Exception {
		long resourceId = resourceId(createTask());

		String resource = xml("GET", "/resource/" + resourceId, null);

		assertTrue(resource, resource.contains("<resourceName>a.txt</resourceName>"));
		assertFalse(resource, resource.contains("<resource>"));
	}

	/**
	 * Uses the first taskId in the reply.
	 */
	private static long createTask() throws Exception {
		return number(xml("POST", "/task", TASK), "<taskId>(\\d+)</taskId>");
	}

	private static long resourceId(long taskId) throws Exception {
		// TASK has only one resource, so the first resourceId in the task text is that resource's
		// id.
		return number(xml("GET", "/task/" + taskId, null), "<resourceId>(\\d+)</resourceId>");
	}

	private static long number(String text, String pattern) {
		Matcher matcher = Pattern.compile(pattern).matcher(text);
		// A failed find fails the test with the whole text as the message, before group(1) is
		// read.
		assertTrue(text, matcher.find());
		return Long.parseLong(matcher.group(1));
	}

	/**
	 * Sends body, where one is given, as XML, and answers the body of a 2xx reply.
	 */
	private static String xml(String method, String path, String body) throws Exception {
		return text(method, path, XML, body);
	}

	private static String json(String method, String path, String body) throws Exception {
		return text(method, path, JSON, body);
	}

	private static String text(String method, String path, String type, String body) throws Exception {
		// A content type goes with the request only when there is a body; type is also given as
		// the fourth argument on every call.
		var response = call(method, "/xml" + path, body == null ? null : type, type, body);
		// Integer division accepts any 2xx reply, for example 204 / 100 = 2, and puts the reply
		// body in the failure message.
		assertEquals(new String(response.body()), 2, response.statusCode() / 100);
		return new String(response.body());
	}
}
