package de.seldelia.domain.values.datasync.xml;

import de.seldelia.domain.values.datasync.DatasyncTaskValue;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML and JSON form of a task value, with the fields of its native twin.
 */
@XmlRootElement
public class DatasyncXMLTaskValue extends DatasyncTaskValue {

	public DatasyncXMLTaskValue() {
	}

	public DatasyncXMLTaskValue(DatasyncTaskValue value) {
		super(value);
	}
}
