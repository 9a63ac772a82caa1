package de.seldelia.datasync.marshal.property.mapper;

/**
 * One key/value pair, rendered as "key=value", e.g. "id=7", escaped so that Properties.load reads
 * it back unchanged.
 */
public class Property {

	private String	propertyKey		= null;
	private String	propertyValue	= null;


	public Property(String key, String value) {
		propertyKey = key;
		propertyValue = value;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(escape(propertyKey, true));
		builder.append("=");
		builder.append(escape(propertyValue, false));

		return builder.toString();
	}

	/**
	 * Escapes as Properties.store does: a backslash, "=", ":", "#" and "!", spaces in a key and a
	 * leading space in a value, and every character outside printable ASCII, a line break among
	 * them, as a Unicode escape: a backslash, "u" and four hex digits. The text is then plain ASCII.
	 */
	private static String escape(String text, boolean key) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' && (key || i == 0) || "\\=:#!".indexOf(c) >= 0) {
				builder.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				builder.append(String.format("\\u%04x", (int) c));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

}
