/*
 * Wraps native status, task and resource values in their XML subclasses through the copy
 * constructors. Two variants strip the byte content so that only the descriptive data is written.
 */
package de.seldelia.domain.values.datasync.xml;

import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncStatusValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts native datasync values to the XML types written by the XML/JSON service.
 */
public class DatasyncXMLConverter {

	public static DatasyncXMLStatusValue convertDatasyncStatusValue(DatasyncStatusValue value) {
		return new DatasyncXMLStatusValue(value);
	}

	public static DatasyncXMLTaskValue convertDatasyncTaskValue(DatasyncTaskValue value) {
		return new DatasyncXMLTaskValue(value);
	}

	/**
	 * The task with copies of its resources that carry no content.
	 */
	public static DatasyncXMLTaskValue convertDatasyncTaskValueWithoutResourcePayload(DatasyncTaskValue value) {
		DatasyncXMLTaskValue task = new DatasyncXMLTaskValue(value);
		List<DatasyncResourceValue> resources = new ArrayList<DatasyncResourceValue>();
		for (DatasyncResourceValue resource : value.getResources()) {
			// The copy is what loses its content; the caller's resource value keeps its bytes.
			DatasyncResourceValue info = new DatasyncResourceValue(resource);
			info.setResource(null);
			resources.add(info);
		}
		// Replaces the list copied by the constructor, whose elements still carry content.
		task.setResources(resources);
		return task;
	}

	public static DatasyncXMLResourceValue convertDatasyncResourceValueWithoutPayload(DatasyncResourceValue value) {
		DatasyncXMLResourceValue resource = new DatasyncXMLResourceValue(value);
		// The copy constructor shares the array, but this replaces only the new value's field,
		// leaving the given value's content in place.
		resource.setResource(null);
		return resource;
	}
}
