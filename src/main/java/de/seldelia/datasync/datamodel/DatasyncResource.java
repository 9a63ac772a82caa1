/*
 * Holds one stored resource on the server side. The management facade gives it an id through
 * storeResource, setResourceValue then fills it from a client's value together with the owning
 * task's identifier and id, and getResourceInfo hands it back out as a new value. The byte content
 * is passed by reference both ways. The metainfo list is taken over as it is on the way in and
 * copied only on the way out.
 */
package de.seldelia.datasync.datamodel;

import de.seldelia.domain.values.datasync.DatasyncMetainfoValue;
import de.seldelia.domain.values.datasync.DatasyncResourceValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored resource: its data, metainfo and content, under the id given when it was first stored.
 */
public class DatasyncResource {

	/**
	 * Stays 0 until storeResource assigns the next id, which it does only for an id of 0 or below.
	 */
	private long						resourceId		= 0;
	private String						identifier		= null;
	private long						taskId			= 0;
	private String						resourceName	= null;
	private String						checksum		= null;
	private long						validFrom		= 0;
	private long						validTill		= 0;
	private List<DatasyncMetainfoValue>	metainfoValues	= new ArrayList<DatasyncMetainfoValue>();
	private byte[]						resource		= null;
	/**
	 * Set by setResourceValue from the content it receives, and forced to true by an upload even
	 * when the uploaded array is empty.
	 */
	private boolean						contentPresent	= false;


	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setValidFrom(long validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTill(long validTill) {
		this.validTill = validTill;
	}

	public void setMetainfoValues(List<DatasyncMetainfoValue> metainfoValues) {
		this.metainfoValues = metainfoValues;
	}

	public void setResource(byte[] resource) {
		this.resource = resource;
	}

	public void setContentPresent(boolean contentPresent) {
		this.contentPresent = contentPresent;
	}

	/**
	 * Takes the data, metainfo and content of the value; the resource keeps its own id.
	 */
	public void setResourceValue(DatasyncResourceValue value, String identifier, long taskId) {
		this.identifier = identifier;
		this.taskId = taskId;
		resourceName = value.getResourceName();
		checksum = value.getChecksum();
		validFrom = value.getValidFrom();
		validTill = value.getValidTill();
		// The value's own list is kept, so later changes made through that value's list also show
		// in this resource.
		metainfoValues = value.getMetainfos();
		resource = value.getResource();
		// A null or zero-length array gives false, and a 4-byte array gives true.
		contentPresent = resource != null && resource.length > 0;
	}

	/**
	 * The resource as a value, with its id and content.
	 */
	public DatasyncResourceValue getResourceInfo() {
		DatasyncResourceValue value = new DatasyncResourceValue();
		value.setResourceId(resourceId);
		value.setResourceName(resourceName);
		value.setChecksum(checksum);
		value.setValidFrom(validFrom);
		value.setValidTill(validTill);
		// A new list is made so that adding to the returned value's metainfo leaves the stored
		// list alone, though the metainfo objects themselves are shared.
		value.setMetainfos(new ArrayList<DatasyncMetainfoValue>(metainfoValues));
		// The same array is handed out, so writing into the returned bytes changes the stored
		// content.
		value.setResource(resource);
		return value;
	}
}
