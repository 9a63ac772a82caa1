/*
 * Tests a round trip through the property mapping by hand. main builds a task value with two
 * resources, each holding two metainfo entries, plus two task-level metainfo entries. It turns the
 * value into property text with the marshaller, parses that text into Properties, and maps it back
 * to a task value with the unmarshaller. The marshaller is obtained from the factory for this
 * specific value, while the unmarshaller accepts any Properties passed to it. Both the text and
 * the rebuilt value are printed so they can be compared with the input, and any failure prints its
 * stack trace.
 */
package test;

import de.seldelia.datasync.marshal.property.mapper.PropertyMappingFactory;
import de.seldelia.datasync.marshal.property.mapper.PropertyMarshaller;
import de.seldelia.datasync.marshal.property.mapper.PropertyUnmarshaller;
import de.seldelia.domain.values.datasync.DatasyncMetainfoValue;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TestMarshalling {

	public static void main(String[] args) {
		DatasyncTaskValue value = new DatasyncTaskValue();
		
		value.setClientId(700L);
		value.setIdentifier("INFO");
		value.setMaxRetry(5);
		value.setTaskInfo("update");
		value.setValidFrom(10000000L);
		value.setValidTill(20000000L);
		
		DatasyncResourceValue resourceValue = new DatasyncResourceValue();
		
		resourceValue.setChecksum("123456789");
		// Both resources carry the same byte content, so only name, checksum, validity and
		// metainfo tell them apart after the round trip.
		resourceValue.setResource("Test update content".getBytes());
		resourceValue.setResourceName("new value");
		resourceValue.setValidFrom(10000000L);
		resourceValue.setValidTill(20000000L);
		
		DatasyncResourceValue resourceValue2 = new DatasyncResourceValue();
		resourceValue2.setChecksum("0101010101");
		resourceValue2.setResource("Test update content".getBytes());
		resourceValue2.setResourceName("SchniPoSa");
		resourceValue2.setValidFrom(20000000L);
		resourceValue2.setValidTill(30000000L);
		
		List<DatasyncResourceValue> resourceValues = new ArrayList<DatasyncResourceValue>();
		resourceValues.add(resourceValue);
		resourceValues.add(resourceValue2);
		
		value.setResources(resourceValues);
		
		DatasyncMetainfoValue metainfoValue = new DatasyncMetainfoValue();
		metainfoValue.setKey("task");
		metainfoValue.setValue("update");
		
		DatasyncMetainfoValue metainfoValue2 = new DatasyncMetainfoValue();
		metainfoValue2.setKey("mode");
		metainfoValue2.setValue("save log");
		
		DatasyncMetainfoValue metainfoValue3 = new DatasyncMetainfoValue();
		metainfoValue3.setKey("panade");
		metainfoValue3.setValue("true");
		
		DatasyncMetainfoValue metainfoValue4 = new DatasyncMetainfoValue();
		metainfoValue4.setKey("sosse");
		metainfoValue4.setValue("nach jeager art");
		
		DatasyncMetainfoValue metainfoValue5  = new DatasyncMetainfoValue();
		metainfoValue5.setKey("spaetzle");
		metainfoValue5.setValue("true");
		
		DatasyncMetainfoValue metainfoValue6  = new DatasyncMetainfoValue();
		metainfoValue6.setKey("salat");
		metainfoValue6.setValue("mit feta");
		
		List<DatasyncMetainfoValue> metaList = new ArrayList<DatasyncMetainfoValue>();
		metaList.add(metainfoValue);
		metaList.add(metainfoValue2);
		// The first two metainfo lists are attached to the two resources and the third to the task
		// itself, so the mapping is tested at both levels.
		resourceValue.setMetainfos(metaList);
		
		List<DatasyncMetainfoValue> metaList2 = new ArrayList<DatasyncMetainfoValue>();
		metaList2.add(metainfoValue3);
		metaList2.add(metainfoValue4);
		resourceValue2.setMetainfos(metaList2);
		
		List<DatasyncMetainfoValue> metaList3 = new ArrayList<DatasyncMetainfoValue>();
		metaList3.add(metainfoValue5);
		metaList3.add(metainfoValue6);
		
		value.setMetainfos(metaList3);
		
		PropertyMappingFactory factory = PropertyMappingFactory.getInstance();
		
		// The marshaller is bound to value at creation time, so any change to value has to be made
		// before this point.
		PropertyMarshaller marshaller = factory.getPropertyMarshaller(value);
		PropertyUnmarshaller unmarshaller = factory.getPropertyUnmarshaller();
		
		
		try {
			String response = marshaller.getPropertyStream();
			System.out.println(response);
			
			Properties p = readProperties(response);
			
			DatasyncTaskValue datasyncTaskValue = unmarshaller.getPropertyContent(p);
			System.out.println(datasyncTaskValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Parses the marshalled text with Properties.load, which splits each line into key and value
	 * at the first = or :, and returns the result for the unmarshaller.
	 */
	private static Properties readProperties(String properties) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(properties.getBytes());
		Properties p = new Properties();
		p.load(in);
		return p;
	}
	
}
