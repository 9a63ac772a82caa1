/*
 * Converts between annotated objects and dotted property keys, in both directions. The Object
 * constructor walks the source by reflection: it collects PropertyKey-annotated fields as pairs
 * under the class's root name and turns each element of an unannotated List field into a child
 * model. getPropertyContent then flattens this tree into numbered lines. The Properties
 * constructor loads the input into commons-configuration and maps the task, resource and metainfo
 * key prefixes into a DatasyncTaskValue. Each constructor fills only its own group of fields, and
 * the others stay null.
 */
package de.seldelia.datasync.marshal.property.mapper;

import de.seldelia.domain.values.datasync.DatasyncMetainfoValue;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;
import de.seldelia.domain.values.datasync.DatasyncTaskValue;
import de.seldelia.domain.values.datasync.PropertyKey;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Model keeps the structure of given properties for further usage
 * 
 * 
 */
public class PropertyModel {

	/**
	 * Own pairs from annotated fields, in the order getDeclaredFields returns them; marshalling
	 * side only.
	 */
	private ArrayList<Property>				properties			= null;
	/**
	 * One child model per list element, in list order, across all list fields.
	 */
	private ArrayList<PropertyModel>		nestedProperties	= null;
	private DatasyncTaskValue				datasyncTaskValue	= null;
	private Object							source				= null;
	/**
	 * Taken from the class's PropertyKey name; it prefixes every line this model emits and is
	 * compared with metainfo to pick the key/value layout.
	 */
	private String							rootPath			= null;

	/**
	 * Input after convert; the mapping methods take subsets of it by key prefix. Unmarshalling
	 * side only.
	 */
	private PropertiesConfiguration			sourceProperties	= null;


	/**
	 * builds the property structure of the given annotated source object
	 * 
	 * @param src
	 */
	public PropertyModel(Object src) throws Exception {
		// This also fires for a null element inside a list field, because each element is built
		// through this constructor.
		if (src == null) {
			throw new RuntimeException("No source object to marshal");
		}

		source = src;
		properties = new ArrayList<Property>();
		nestedProperties = new ArrayList<PropertyModel>();
		marshalProperties();
	}

	/**
	 * sets values to the relevant representation
	 * 
	 * @param properties
	 */
	public PropertyModel(Properties properties) {
		if (properties == null) {
			throw new RuntimeException("No input properties found.");
		}
		sourceProperties = convert(properties);
		datasyncTaskValue = mapTaskValue();
	}

	private void marshalProperties() throws Exception {
		Class sourceClass = source.getClass();

		if (sourceClass.isAnnotationPresent(PropertyKey.class)) {
			PropertyKey classAnnotation = (PropertyKey) sourceClass.getAnnotation(PropertyKey.class);
			rootPath = classAnnotation.name();
		}

		// A metainfo class contributes exactly one pair, made from its fields named key and value.
		// With root metainfo, key color and value red, the line reads metainfo.color=red.
		if (rootPath.equals("metainfo")) {
			Field keyField = sourceClass.getDeclaredField("key");
			keyField.setAccessible(true);
			Object key = keyField.get(source);
			String ks = String.valueOf(key);

			Field valueField = sourceClass.getDeclaredField("value");
			valueField.setAccessible(true);
			Object value = valueField.get(source);
			String vs = String.valueOf(value);

			Property p = new Property(ks, vs);
			properties.add(p);

		} else {
			// Every declared field is read, static ones included.
			Field[] fields = sourceClass.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];

				f.setAccessible(true);

				Object content = f.get(source);

				if (f.isAnnotationPresent(PropertyKey.class)) {
					PropertyKey fieldAnnotation = f.getAnnotation(PropertyKey.class);
					String fieldPath = fieldAnnotation.name();
					// String.valueOf writes a null field as the text null.
					String fieldValue = String.valueOf(content);
					Property property = new Property(fieldPath, fieldValue);
					properties.add(property);
				} else if (content != null) {
					Class fieldClass = content.getClass();
					// Each element becomes a model with its own root name taken from its own class
					// annotation.
					if (isCollection(fieldClass)) {
						Object[] elements = (Object[]) content.getClass().getMethod("toArray", null).invoke(content, null);

						for (int j = 0; j < elements.length; j++) {
							PropertyModel child = new PropertyModel(elements[j]);
							nestedProperties.add(child);
						}
					}
				}
			}
		}
	}

	public DatasyncTaskValue getObjectContent() {
		return datasyncTaskValue;
	}

	private DatasyncTaskValue mapTaskValue() {

		// subset strips the prefix, so task.clientId is read as clientId. The resource and
		// metainfo keys also fall in this subset but are read by the other methods.
		Configuration config = sourceProperties.subset("task");

		if (config == null || config.isEmpty()) {
			throw new RuntimeException("Wrong properties structure.");
		}
		DatasyncTaskValue taskValue = new DatasyncTaskValue();
		// clientId takes precedence. Without it, the serial number is hwType and hwsn joined by a
		// colon, so hwType=A and hwsn=12 give A:12.
		if (config.containsKey("clientId")) {
			taskValue.setClientId(config.getLong("clientId"));
		} else {
			taskValue.setClientSerialNumber(config.getString("hwType") + ":" + config.getString("hwsn"));
		}
		taskValue.setIdentifier(config.getString("identifier"));
		// Optional keys default to 0 for retry and validity and to null for info. A value that is
		// not a number throws here.
		taskValue.setMaxRetry(config.getInt("retry", 0));
		taskValue.setTaskInfo(config.getString("info", null));
		taskValue.setValidFrom(config.getLong("validfrom", 0));
		taskValue.setValidTill(config.getLong("validtill", 0));
		taskValue.setResources(mapResourceValue());
		taskValue.setMetainfos(mapMetainfos("task"));

		return taskValue;
	}

	/**
	 * Reads task.0.resource, task.1.resource and so on, stopping at the first empty index, so
	 * indices 0, 1 and 3 yield two resources. A resource with an id above 0 gets only the id; its
	 * other keys are ignored.
	 */
	private ArrayList<DatasyncResourceValue> mapResourceValue() {
		ArrayList<DatasyncResourceValue> resources = new ArrayList<DatasyncResourceValue>();

		int resourceCounter = 0;
		boolean nextResource = true;
		while (nextResource) {
			StringBuilder subsetPath = new StringBuilder();
			subsetPath.append("task.");
			subsetPath.append(resourceCounter);
			subsetPath.append(".resource");

			Configuration res = sourceProperties.subset(subsetPath.toString());

			if (res == null || res.isEmpty()) {
				nextResource = false;
			} else {
				DatasyncResourceValue value = new DatasyncResourceValue();
				if (res.getLong("id", 0) > 0) {
					value.setResourceId(res.getLong("id"));
				} else {
					value.setResourceName(res.getString("name"));
					value.setValidFrom(res.getLong("validfrom", 0));
					value.setValidTill(res.getLong("validtill", 0));
					value.setChecksum(res.getString("checksum"));
					// A resource's metainfo sits under task.N.resource.metainfo.
					value.setMetainfos(mapMetainfos(subsetPath.toString()));
				}

				resources.add(value);
				resourceCounter++;
			}
		}

		return resources;
	}

	private ArrayList<DatasyncMetainfoValue> mapMetainfos(String path) {
		ArrayList<DatasyncMetainfoValue> metainfos = new ArrayList<DatasyncMetainfoValue>();

		boolean nextMetainfo = true;
			StringBuilder metaPath = new StringBuilder();
			metaPath.append(path);
			metaPath.append(".");
			metaPath.append("metainfo");

			// Every key under this prefix becomes one entry with the prefix removed:
			// task.metainfo.color=red gives key color and value red. No such keys gives an empty
			// list.
			Configuration meta = sourceProperties.subset(metaPath.toString());

			if (meta == null || meta.isEmpty()) {
				nextMetainfo = false;
			} else {
				Iterator<String> iter = meta.getKeys();
				while (iter.hasNext()) {
					String key = iter.next();
					DatasyncMetainfoValue metainfoValue = new DatasyncMetainfoValue();
					metainfoValue.setKey(key);
					metainfoValue.setValue(meta.getString(key));
					metainfos.add(metainfoValue);
				}
			}
		

		return metainfos;
	}

	/**
	 * Own pairs come first as root.key=value lines, then each child's lines prefixed with the root
	 * and the child's position. For root task with id=7 and two children emitting resource.name=x
	 * and resource.name=y, the result is task.id=7, task.0.resource.name=x and
	 * task.1.resource.name=y. Deeper children are already numbered inside the child's lines.
	 */
	public ArrayList<String> getPropertyContent() {

		// Position of the next numbered child.
		int index = 0;
		ArrayList<String> lines = new ArrayList<String>();
		Iterator<Property> iterator = properties.iterator();
		while (iterator.hasNext()) {
			Property property = iterator.next();
			StringBuilder builder = new StringBuilder();
			builder.append(rootPath);
			builder.append(".");
			builder.append(property);
			builder.append("\n");
			lines.add(builder.toString());
		}

		Iterator<PropertyModel> childIterator = nestedProperties.iterator();
		while (childIterator.hasNext()) {

			PropertyModel propertyModel = childIterator.next();
			ArrayList<String> childLines = propertyModel.getPropertyContent();

			Iterator<String> childLineIter = childLines.iterator();
			while (childLineIter.hasNext()) {
				String childLine = childLineIter.next();
				if (childLine.startsWith("metainfo")) {
					// metainfo children are not numbered, so they do not consume an index
					StringBuilder b = new StringBuilder();
					b.append(rootPath);
					b.append(".");
					b.append(childLine);
					lines.add(b.toString());
					// A metainfo child emits exactly one line, so this decrement and the increment
					// after the child cancel out, and the next numbered child keeps the same
					// index.
					index--;
				} else {
					StringBuilder b = new StringBuilder();
					b.append(rootPath);
					b.append(".");
					b.append(index);
					b.append(".");
					b.append(childLine);
					lines.add(b.toString());
				}
			}

			index++;
		}

		return lines;
	}

	@Override
	public String toString() {
		// Only own pairs, with no root prefix and no separators between them; children are left
		// out.
		StringBuilder builder = new StringBuilder();

		Iterator<Property> iterator = properties.iterator();
		while (iterator.hasNext()) {
			Property property = iterator.next();
			builder.append(property.toString());
		}

		return builder.toString();
	}

	/**
	 * Only interfaces declared directly by the runtime class are checked. A list class that gets
	 * List solely through a superclass is therefore skipped, and so are sets.
	 */
	private boolean isCollection(Class value) {
		Class[] interfaces = value.getInterfaces();

		for (int i = 0; i < interfaces.length; i++) {
			if (interfaces[i].getName().equals("java.util.List")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Round-trips through the stored text so commons-configuration can offer subset() by key
	 * prefix; any failure is wrapped in IllegalArgumentException. Values are not split at commas.
	 */
	protected PropertiesConfiguration convert(Properties properties) {
		try {
			StringWriter writer = new StringWriter();
			// store also writes comment lines, which the load below skips.
			properties.store(writer, "");
			PropertiesConfiguration config = new PropertiesConfiguration();
			config.setDelimiterParsingDisabled(true);
			config.load(new StringReader(writer.toString()));
			return config;
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

}
