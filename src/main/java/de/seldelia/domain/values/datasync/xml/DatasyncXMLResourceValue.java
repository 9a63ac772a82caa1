package de.seldelia.domain.values.datasync.xml;

import de.seldelia.domain.values.datasync.DatasyncResourceValue;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML and JSON form of a resource value, with the fields of its native twin.
 */
@XmlRootElement
public class DatasyncXMLResourceValue extends DatasyncResourceValue {

	public DatasyncXMLResourceValue() {
	}

	public DatasyncXMLResourceValue(DatasyncResourceValue value) {
		super(value);
	}
}
