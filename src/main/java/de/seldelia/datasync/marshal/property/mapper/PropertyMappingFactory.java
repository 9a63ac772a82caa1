/*
 * A single lazily created instance that holds no state of its own. Each call hands out a new
 * marshaller for the given object or a new unmarshaller.
 */
package de.seldelia.datasync.marshal.property.mapper;

public class PropertyMappingFactory {

	private static PropertyMappingFactory	factory	= null;

	private PropertyMappingFactory() {
	}

	public static PropertyMappingFactory getInstance() {
		if (factory == null) {
			factory = new PropertyMappingFactory();
		}

		return factory;
	}

	public PropertyMarshaller getPropertyMarshaller(Object src) {
		return new PropertyMarshaller(src);
	}

	public PropertyUnmarshaller getPropertyUnmarshaller() {
		return new PropertyUnmarshaller();
	}

}
