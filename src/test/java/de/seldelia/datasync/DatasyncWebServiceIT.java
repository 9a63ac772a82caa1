/*
 * Runs integration tests against the service at URL over plain HTTP, so the web app must already
 * be running there. createTask posts TASK in the text/properties form and reads the new task id
 * from the answer. The tests then read the task back, move resource content up and down, and close
 * the task or force an error, checking the resulting status through the XML status call. Two tests
 * also run the client programs and count them as passing when they throw nothing.
 */
package de.seldelia.datasync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.seldelia.util.constants.internalStates.datasync.DataSyncTaskStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Properties;

import org.junit.Test;

import test.HttpTestClient;
import test.JBTestClient;

/**
 * The text/properties service and the client programs against the web app that
 * jetty-maven-plugin starts for the integration tests.
 */
public class DatasyncWebServiceIT {

	static final String	URL		= "http://localhost:8080/datasync/info";

	/**
	 * Declares two resources, indexed 0 and 1, neither with an id, so the server stores both as
	 * new resources of the task. Resource 0 carries a checksum and resource 1 a metainfo, so the
	 * later reads check both kinds of field.
	 */
	private static final String	TASK	= "task.clientId=800\ntask.identifier=INFO\n"
			+ "task.metainfo.salat=mit feta\ntask.0.resource.name=a.jpg\ntask.0.resource.checksum=1\n"
			+ "task.1.resource.name=b.txt\ntask.1.resource.metainfo.type=text\n";


	@Test
	public void infoText() throws Exception {
		// The text must match exactly, with no trailing line break.
		assertEquals("Datasync REST Interface V1.0 2010", new String(call("GET", "", null, null, null).body()));
	}

	@Test
	public void createRefusesBodyWithoutTask() throws Exception {
		// The body has a resource key but no "task" root, which the service must refuse with 400.
		assertEquals(400, call("POST", "/task", "text/properties", null, "resource.name=a\n").statusCode());
	}

	@Test
	public void createReadUploadDownloadAndClose() throws Exception {
		long taskId = createTask();

		Properties task = properties(call("GET", "/task/" + taskId, null, null, null));
		assertEquals("800", task.getProperty("task.clientId"));
		assertEquals("mit feta", task.getProperty("task.metainfo.salat"));
		assertEquals("b.txt", task.getProperty("task.1.resource.name"));
		assertEquals("text", task.getProperty("task.1.resource.metainfo.type"));
		// The server assigned resource 0's id, so the path is built from the value read back.
		String resource = "/task/" + taskId + "/resource/" + task.getProperty("task.0.resource.id");

		// Arbitrary bytes, including a zero byte, to check that binary content comes back
		// unchanged.
		byte[] content = { (byte) 0xFF, (byte) 0xD8, 0, 1 };
		// 204: the upload answers with no body.
		assertEquals(204, call("PUT", resource, "image/jpeg", null, content).statusCode());
		assertArrayEquals(content, call("GET", resource, null, null, null).body());

		// The path carries the task id and then the remark, here "done".
		assertEquals(204, call("PUT", "/task/close/" + taskId + "/done", null, null, null).statusCode());
		// Checks the XML text for the element, e.g. "<status>4</status>" for FINISHED.
		assertTrue(status(taskId).contains("<status>" + DataSyncTaskStatus.FINISHED.ID + "</status>"));
		assertTrue(status(taskId).contains("<remark>done</remark>"));
	}

	@Test
	public void failedUploadLeavesTaskInRetry() throws Exception {
		long taskId = createTask();
		// A second task gives a resource that exists but is not held by taskId, so getTaskResource
		// rejects the upload.
		long otherTasksResource = Long.parseLong(properties(call("GET", "/task/" + createTask(), null, null, null))
				.getProperty("task.0.resource.id"));

		int code = call("PUT", "/task/" + taskId + "/resource/" + otherTasksResource, "image/jpeg", null, "x").statusCode();

		assertEquals(500, code);
		// After the failed upload the task is expected in RETRY, ID 3.
		assertTrue(status(taskId).contains("<status>" + DataSyncTaskStatus.RETRY.ID + "</status>"));
	}

	@Test
	public void jbTestClientRunsThrough() throws Exception {
		// Passes if the client program returns without throwing.
		JBTestClient.main(new String[0]);
	}

	@Test
	public void httpTestClientCreatesAndFinishesTask() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures everything HttpTestClient prints so that the response lines can be checked.
		System.setOut(new PrintStream(buffer));
		try {
			HttpTestClient.main(new String[0]);
			HttpTestClient.finishTask();
		} finally {
			// Restored in finally so that a failure does not leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		String printed = buffer.toString();
		// The printed text is the assertion message, so a failure shows what came back.
		assertTrue(printed, printed.startsWith("HTTP/1.1 200"));
		assertTrue(printed, printed.contains("task.taskId="));
		assertTrue(printed, printed.contains("HTTP/1.1 204"));
	}

	private static long createTask() throws Exception {
		HttpResponse<byte[]> response = call("POST", "/task", "text/properties", null, TASK);
		assertEquals(200, response.statusCode());
		return Long.parseLong(properties(response).getProperty("task.taskId"));
	}

	private static String status(long taskId) throws Exception {
		// Status is fetched with PUT and an Accept of application/xml, so the checks search XML
		// element text.
		return new String(call("PUT", "/xml/task/status/" + taskId, null, "application/xml", null).body());
	}

	private static Properties properties(HttpResponse<byte[]> response) throws Exception {
		Properties properties = new Properties();
		// Properties.load reads the bytes as ISO-8859-1, which is enough for the ASCII values used
		// here.
		properties.load(new ByteArrayInputStream(response.body()));
		return properties;
	}

	/**
	 * Sends a request to the service; body is a String, a byte array or null.
	 */
	static HttpResponse<byte[]> call(String method, String path, String contentType, String accept, Object body)
			throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(URL + path));
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		if (accept != null) {
			request.header("Accept", accept);
		}
		// A String is encoded with the platform default charset. Any other non-null body must be a
		// byte array, or the cast throws ClassCastException.
		byte[] bytes = body instanceof String ? ((String) body).getBytes() : (byte[]) body;
		// A null body sends none at all, as GET needs.
		request.method(method, bytes == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(bytes));
		// A new client is made for each call, and the whole body is read into a byte array.
		return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofByteArray());
	}
}
