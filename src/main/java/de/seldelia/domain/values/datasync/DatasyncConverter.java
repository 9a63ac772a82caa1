package de.seldelia.domain.values.datasync;

import de.seldelia.domain.values.datasync.xml.DatasyncXMLResourceValue;
import de.seldelia.domain.values.datasync.xml.DatasyncXMLTaskValue;

/**
 * Converts the XML types read by the XML/JSON service to native datasync values.
 */
public class DatasyncConverter {

	public static DatasyncTaskValue convertXMLDatasyncTaskValue(DatasyncXMLTaskValue value) {
		return new DatasyncTaskValue(value);
	}

	public static DatasyncResourceValue convertXMLDatasyncResourceValue(DatasyncXMLResourceValue value) {
		return new DatasyncResourceValue(value);
	}
}
