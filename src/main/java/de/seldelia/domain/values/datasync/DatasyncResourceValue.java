/*
 * Carries a resource between client and server. The PropertyKey names give the text/properties
 * keys of its scalar fields, for example "resource.name"; metainfos and content carry no key. The
 * copy constructor gives the copy its own metainfo list but shares the content array and the
 * metainfo objects.
 */
package de.seldelia.domain.values.datasync;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource of a task: a file with name, checksum, validity, metainfo and its content.
 */
@PropertyKey(name = "resource")
public class DatasyncResourceValue {

	/**
	 * 0 means not yet stored; attachResourceToTask treats any id above 0 as naming a stored
	 * resource.
	 */
	@PropertyKey(name = "id")
	private long						resourceId		= 0;

	@PropertyKey(name = "name")
	private String						resourceName	= null;

	@PropertyKey(name = "validfrom")
	private long						validFrom		= 0;

	@PropertyKey(name = "validtill")
	private long						validTill		= 0;

	@PropertyKey(name = "checksum")
	private String						checksum		= null;

	private List<DatasyncMetainfoValue>	metainfos		= new ArrayList<DatasyncMetainfoValue>();

	/**
	 * Null stands for no content; the XML converter sets it to null to send a resource without its
	 * payload.
	 */
	private byte[]						resource		= null;


	public DatasyncResourceValue() {
	}

	public DatasyncResourceValue(DatasyncResourceValue other) {
		resourceId = other.resourceId;
		resourceName = other.resourceName;
		validFrom = other.validFrom;
		validTill = other.validTill;
		checksum = other.checksum;
		// Adding to or removing from the copy's list leaves the original's list unchanged.
		metainfos = new ArrayList<DatasyncMetainfoValue>(other.metainfos);
		// Shared, not copied, so a write into the bytes shows in both values.
		resource = other.resource;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public long getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(long validFrom) {
		this.validFrom = validFrom;
	}

	public long getValidTill() {
		return validTill;
	}

	public void setValidTill(long validTill) {
		this.validTill = validTill;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public List<DatasyncMetainfoValue> getMetainfos() {
		return metainfos;
	}

	public void setMetainfos(List<DatasyncMetainfoValue> metainfos) {
		this.metainfos = metainfos;
	}

	public byte[] getResource() {
		return resource;
	}

	public void setResource(byte[] resource) {
		this.resource = resource;
	}

	@Override
	public String toString() {
		// Content is shown by length only: a 4-byte array prints "content=4 bytes", and null
		// prints "none".
		return "DatasyncResourceValue [id=" + resourceId + ", name=" + resourceName + ", validFrom=" + validFrom
				+ ", validTill=" + validTill + ", checksum=" + checksum + ", metainfos=" + metainfos
				+ ", content=" + (resource == null ? "none" : resource.length + " bytes") + "]";
	}
}
