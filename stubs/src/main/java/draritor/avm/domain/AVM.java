// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * An approval model: a name and a threshold; its levels and approvers are kept apart.
 */
public class AVM implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmId;
	private String avmName;
	private long threshold;
	private int thresholdType;

	public UUID getAvmId() {
		return avmId;
	}

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public String getAvmName() {
		return avmName;
	}

	public void setAvmName(String avmName) {
		this.avmName = avmName;
	}

	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

	public int getThresholdType() {
		return thresholdType;
	}

	public void setThresholdType(int thresholdType) {
		this.thresholdType = thresholdType;
	}
}
