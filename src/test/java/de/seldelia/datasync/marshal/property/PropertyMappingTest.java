/*
 * Tests the "text/properties" mapping by calling PropertyWriter.writeTo and
 * PropertyReader.readFrom directly, plus one run of TestMarshalling.main with its standard output
 * captured. The write and read helpers pass null for every JAX-RS argument except the value, its
 * type and the stream. Tests either check the written key=value lines, parse hand-written text, or
 * do a write-then-read round trip.
 */
package de.seldelia.datasync.marshal.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.seldelia.domain.values.datasync.DatasyncMetainfoValue;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;

import test.TestMarshalling;

/**
 * The "text/properties" mapping as the service joins it: PropertyWriter, PropertyReader and the
 * rules of PropertyModel.
 */
public class PropertyMappingTest {

	@Test
	public void testMarshallingPrintsTextThenParsedTask() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer, and finally puts it back even if main throws.
		System.setOut(new PrintStream(buffer));
		try {
			TestMarshalling.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("task.clientId=700\n"));
		assertTrue(printed, printed.contains("task.1.resource.metainfo.panade=true\n"));
		// Everything after the first "DatasyncTaskValue" is the printed parsed value; if that text
		// is missing, substring throws instead of failing an assertion.
		String parsed = printed.substring(printed.indexOf("DatasyncTaskValue"));
		assertTrue(parsed, parsed.contains("clientId=700"));
		assertTrue(parsed, parsed.contains("name=SchniPoSa"));
		assertTrue(parsed, parsed.contains("sosse=nach jeager art"));
		assertTrue(parsed, parsed.contains("salat=mit feta"));
	}

	@Test
	public void writerNumbersResourcesWhileMetainfoTakesNoIndex() throws Exception {
		DatasyncTaskValue task = new DatasyncTaskValue();
		task.getMetainfos().add(metainfo("upload", "log"));
		DatasyncResourceValue first = new DatasyncResourceValue();
		first.setResourceName("a");
		first.getMetainfos().add(metainfo("type", "text"));
		DatasyncResourceValue second = new DatasyncResourceValue();
		second.setResourceName("b");
		task.getResources().add(first);
		task.getResources().add(second);

		String text = write(task);

		// Task metainfos get no index, while resources are numbered from 0 in the order they were
		// added, and their metainfos sit under that index.
		assertTrue(text, text.contains("task.metainfo.upload=log\n"));
		assertTrue(text, text.contains("task.0.resource.name=a\n"));
		assertTrue(text, text.contains("task.0.resource.metainfo.type=text\n"));
		assertTrue(text, text.contains("task.1.resource.name=b\n"));
	}

	@Test
	public void valuesWithCommasSeparatorsLineBreaksAndUmlautsSurviveTheRoundTrip() throws Exception {
		DatasyncTaskValue task = new DatasyncTaskValue();
		task.setClientId(5);
		task.setTaskInfo("Berlin, Mitte");
		// The key holds '=' and the value holds ':', a line break and an umlaut; the list prints
		// each entry as key=value, which gives the expected string below.
		task.getMetainfos().add(metainfo("a=b", "x: y\nM\u00fcnchen"));

		DatasyncTaskValue back = read(write(task));

		assertEquals("Berlin, Mitte", back.getTaskInfo());
		assertEquals("[a=b=x: y\nM\u00fcnchen]", back.getMetainfos().toString());
	}

	@Test
	public void readerTakesClientIdMetainfoKeysAndDefaults() throws Exception {
		DatasyncTaskValue task = read("task.clientId=800\ntask.hwType=A\ntask.identifier=INFO\n"
				+ "task.metainfo.salat=mit feta\ntask.0.resource.name=log.txt\n"
				+ "task.0.resource.metainfo.mode=save log\n");

		// Fields with no key come back as 0 or null. hwType alone, without hwsn, gives no serial
		// number, and the identifier is not checked.
		assertEquals(800L, task.getClientId());
		assertNull(task.getClientSerialNumber());
		assertEquals(0, task.getMaxRetry());
		assertEquals(0L, task.getValidFrom());
		assertEquals(0L, task.getValidTill());
		assertNull(task.getTaskInfo());
		assertEquals("[salat=mit feta]", task.getMetainfos().toString());
		assertEquals("[mode=save log]", task.getResources().get(0).getMetainfos().toString());
		assertEquals(0L, task.getResources().get(0).getValidFrom());
	}

	@Test
	public void readerTakesHardwareSerialWithoutClientId() throws Exception {
		DatasyncTaskValue task = read("task.hwType=A\ntask.hwsn=123\n");

		// hwType and hwsn are joined with a colon, and clientId stays 0 when it is absent.
		assertEquals("A:123", task.getClientSerialNumber());
		assertEquals(0L, task.getClientId());
	}

	@Test
	public void readerStopsAtFirstMissingIndexAndTakesOnlyIdOfStoredResource() throws Exception {
		DatasyncTaskValue task = read("task.clientId=1\ntask.0.resource.id=7\ntask.0.resource.name=ignored\n"
				+ "task.1.resource.name=b\ntask.3.resource.name=d\n");

		// Index 2 is missing, so reading stops there and index 3 is dropped. Index 0 has an id, so
		// its name is not taken.
		assertEquals(2, task.getResources().size());
		assertEquals(7L, task.getResources().get(0).getResourceId());
		assertNull(task.getResources().get(0).getResourceName());
		assertEquals("b", task.getResources().get(1).getResourceName());
	}

	@Test
	public void readerRefusesBodyWithoutTaskSection() throws Exception {
		try {
			read("resource.name=a\n");
			fail("a body without task keys was taken");
		} catch (WebApplicationException e) {
			// The reader signals a body without task keys as HTTP 400 through
			// WebApplicationException.
			assertEquals(400, e.getResponse().getStatus());
		}
	}

	private static DatasyncMetainfoValue metainfo(String key, String value) {
		DatasyncMetainfoValue metainfo = new DatasyncMetainfoValue();
		metainfo.setKey(key);
		metainfo.setValue(value);
		return metainfo;
	}

	private static String write(Object value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PropertyWriter().writeTo(value, value.getClass(), null, null, null, null, out);
		// ByteArrayOutputStream.toString and, in read, String.getBytes both use the platform
		// default charset.
		return out.toString();
	}

	private static DatasyncTaskValue read(String text) throws Exception {
		return (DatasyncTaskValue) new PropertyReader().readFrom(DatasyncTaskValue.class, null, null, null, null,
				new ByteArrayInputStream(text.getBytes()));
	}
}
