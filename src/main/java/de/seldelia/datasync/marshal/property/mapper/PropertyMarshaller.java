/*
 * Renders one object as properties text. A new PropertyModel is built from the source on each
 * call, and its lines, which already end in a newline, are joined unchanged; reflection errors
 * propagate.
 */
package de.seldelia.datasync.marshal.property.mapper;

import java.util.ArrayList;
import java.util.Iterator;

public class PropertyMarshaller {

	private Object	source	= null;


	protected PropertyMarshaller(Object src) {
		source = src;
	}

	public String getPropertyStream() throws Exception {

		PropertyModel model = new PropertyModel(source);
		ArrayList<String> lines = model.getPropertyContent();
		StringBuilder builder = new StringBuilder();
		Iterator<String> iterator = lines.iterator();
		while (iterator.hasNext()) {
			String line = iterator.next();
			builder.append(line);
		}
		
		return builder.toString();
	}
}
