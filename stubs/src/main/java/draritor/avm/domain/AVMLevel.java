// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * One level of an AVM (levelSequence counts from 0); rule may be empty or null (always applies).
 */
public class AVMLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmId;
	private String levelName;
	private int levelSequence;
	private int numberOfApprovals;
	private String rule;

	public UUID getAvmId() {
		return avmId;
	}

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getLevelSequence() {
		return levelSequence;
	}

	public void setLevelSequence(int levelSequence) {
		this.levelSequence = levelSequence;
	}

	public int getNumberOfApprovals() {
		return numberOfApprovals;
	}

	public void setNumberOfApprovals(int numberOfApprovals) {
		this.numberOfApprovals = numberOfApprovals;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}
