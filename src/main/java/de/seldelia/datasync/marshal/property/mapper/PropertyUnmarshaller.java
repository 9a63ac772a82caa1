/*
 * Maps parsed properties to a DatasyncTaskValue. PropertyModel does all of the mapping in its
 * constructor, so structure or number errors propagate from here as exceptions.
 */
package de.seldelia.datasync.marshal.property.mapper;

import de.seldelia.domain.values.datasync.DatasyncTaskValue;

import java.util.Properties;

public class PropertyUnmarshaller {
	
	protected PropertyUnmarshaller() {
	}
	
	public DatasyncTaskValue getPropertyContent(Properties request) throws Exception{
		
		PropertyModel propertyModel = new PropertyModel(request);
		DatasyncTaskValue datasyncTaskValue = propertyModel.getObjectContent();
		
		return datasyncTaskValue;
	}

}
