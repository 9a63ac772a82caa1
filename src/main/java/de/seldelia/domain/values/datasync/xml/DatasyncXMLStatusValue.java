package de.seldelia.domain.values.datasync.xml;

import de.seldelia.domain.values.datasync.DatasyncStatusValue;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML and JSON form of a status value, with the fields of its native twin.
 */
@XmlRootElement
public class DatasyncXMLStatusValue extends DatasyncStatusValue {

	public DatasyncXMLStatusValue() {
	}

	public DatasyncXMLStatusValue(DatasyncStatusValue value) {
		super(value);
	}
}
