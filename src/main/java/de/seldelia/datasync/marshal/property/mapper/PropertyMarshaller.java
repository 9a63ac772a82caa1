package de.seldelia.datasync.marshal.property.mapper;

import java.util.ArrayList;
import java.util.Iterator;

public class PropertyMarshaller {

	private Object	source	= null;


	protected PropertyMarshaller(Object src) {
		source = src;
	}

	/**
	 * Each line from the model already ends in "\n", so the lines are joined without a separator.
	 */
	public String getPropertyStream() throws Exception {

		PropertyModel model = new PropertyModel(source);
		ArrayList<String> tmp = model.getPropertyContent();
		StringBuilder builder = new StringBuilder();
		Iterator<String> iterator = tmp.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			builder.append(string);
		}
		
		return builder.toString();
	}
}
