package de.seldelia.datasync;

import de.seldelia.datasync.marshal.property.PropertyReader;
import de.seldelia.datasync.marshal.property.PropertyWriter;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Application Class needed to register application specific classes
 * to configure the Providers and readers/writers for the REST service.
 */
public class DatasyncApplication extends Application {

	/** For logging. */
	private static final Log log = LogFactory.getLog(DatasyncApplication.class);
	
	private Set<Object> singletons = new HashSet<Object>();
	
	/**
	 * Constructor, only logs information.
	 */
	public DatasyncApplication() {
		log.info("Initialize DataSync REST application.");
	}
	
	/**
	 * Method to register the application-specific classes to the
	 * REST container.
	 *
	 * @return the requested (custom) implementations
	 */
	@Override
	public Set<Class<?>> getClasses() {
		Set<Class<?>> services = new HashSet<Class<?>>();
		
		services.add(DatasyncWebService.class);
		services.add(DatasyncXMLWebService.class);
		services.add(PropertyReader.class);
		services.add(PropertyWriter.class);		
		
		return services;
	}
	
	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}
}
