package de.seldelia.datasync.marshal.property.mapper;

/**
 * One key/value pair, rendered as "key=value" with no escaping, e.g. "id=7".
 */
public class Property {

	private String	propertyKey		= null;
	private String	propertyValue	= null;


	public Property(String key, String v) {
		propertyKey = key;
		propertyValue = v;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(propertyKey);
		builder.append("=");
		builder.append(propertyValue);

		return builder.toString();
	}

}
