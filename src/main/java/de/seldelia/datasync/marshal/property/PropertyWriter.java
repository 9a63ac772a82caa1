/*
 * JAX-RS body writer for text/properties responses. For an object whose class carries PropertyKey,
 * it has a new PropertyMarshaller render the object and its nested list elements as dotted
 * key=value lines, then writes that text. The text is built in full before any byte is written.
 */
package de.seldelia.datasync.marshal.property;

import de.seldelia.datasync.marshal.property.mapper.PropertyMappingFactory;
import de.seldelia.datasync.marshal.property.mapper.PropertyMarshaller;
import de.seldelia.domain.values.datasync.PropertyKey;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Provider
@Produces("text/properties")
public class PropertyWriter implements MessageBodyWriter {

	private static final Log		log						= LogFactory.getLog(PropertyWriter.class);

	private PropertyMappingFactory	mappingFactory			= null;


	public PropertyWriter() {
		mappingFactory = PropertyMappingFactory.getInstance();
	}

	public long getSize(Object object, Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// -1 tells JAX-RS that the length is not known in advance.
		return -1;
	}

	public boolean isWriteable(Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return type.isAnnotationPresent(PropertyKey.class);
	}

	public void writeTo(Object obj, Class type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap map,
			OutputStream output) throws IOException, WebApplicationException {

		// A new marshaller is bound to this object on each call.
		PropertyMarshaller marshaller = mappingFactory.getPropertyMarshaller(obj);

		String response = null;
		try {
			// Reflection failures, such as a metainfo class without key or value fields, become
			// HTTP 400 while nothing has been written yet; the full body is logged at info level.
			response = marshaller.getPropertyStream();
			log.info(response);
		} catch (Exception e) {
			throw new WebApplicationException(400);
		}

		// The escaped text is plain ASCII, and PropertyReader decodes ISO 8859-1.
		output.write(response.getBytes(StandardCharsets.ISO_8859_1));
		
	}
}
