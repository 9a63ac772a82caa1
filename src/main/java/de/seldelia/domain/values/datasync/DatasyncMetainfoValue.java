package de.seldelia.domain.values.datasync;

/**
 * One metainfo key/value pair of a task or a resource.
 */
@PropertyKey(name = "metainfo")
public class DatasyncMetainfoValue {

	private String	key		= null;
	private String	value	= null;


	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
