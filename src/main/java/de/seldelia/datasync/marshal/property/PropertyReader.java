/*
 * JAX-RS body reader for text/properties requests. For a target class carrying PropertyKey, it
 * parses the body into java.util.Properties and lets a new PropertyUnmarshaller build a
 * DatasyncTaskValue from it. That value is returned whatever the requested class is.
 */
package de.seldelia.datasync.marshal.property;

import de.seldelia.datasync.marshal.property.mapper.PropertyMappingFactory;
import de.seldelia.datasync.marshal.property.mapper.PropertyUnmarshaller;
import de.seldelia.domain.values.datasync.PropertyKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Provider
@Consumes("text/properties")
public class PropertyReader implements MessageBodyReader {

	private static final Log		log						= LogFactory.getLog(PropertyReader.class);

	private PropertyMappingFactory	mappingFactory			= null;


	public PropertyReader() {
		mappingFactory = PropertyMappingFactory.getInstance();
	}

	public boolean isReadable(Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Only the class annotation is checked; the media type is already limited by Consumes.
		return type.isAnnotationPresent(PropertyKey.class);
	}

	public Object readFrom(Class type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap map,
			InputStream inputStream) throws IOException, WebApplicationException {

		PropertyUnmarshaller propertyUnmarshaller = mappingFactory.getPropertyUnmarshaller();

		// The whole body is buffered in memory, and Properties.load then decodes backslash
		// escapes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtils.copy(inputStream, out);
		ByteArrayInputStream propertyIn = new ByteArrayInputStream(out.toByteArray());

		Properties properties = new Properties();
		properties.load(propertyIn);

		Object obj = null;
		// Any mapping failure, such as a missing task section or a clientId that is not a number,
		// becomes HTTP 400; an IOException from load passes through unchanged.
		try {
			obj = propertyUnmarshaller.getPropertyContent(properties);
		} catch (Exception e) {
			throw new WebApplicationException(400);
		}

		return obj;
	}
}
