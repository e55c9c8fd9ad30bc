/*
 * Carries one approval level's link to a domain, together with the level's name, required approval
 * count, rule text and parsed rule expression, and the domain's name and description. The key
 * fields are avmId, levelSequence and domainId, which getId joins into one identifier.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.audit.Traversable;
import draritor.avm.domain.AVMRuleExpression;

import java.io.Serializable;
import java.util.UUID;

public class AVMLevelDomain implements Serializable, Traversable {

	private static final long serialVersionUID = 8145858664165911622L;
	
	private UUID avmId;
	private int levelSequence;
	private String levelName;
	private int requiredApproval;
	/**
	 * Read and written only through getAvmRuleExpression and setAvmRuleExpression.
	 */
	private AVMRuleExpression avmRuleStatement;
	private String rule;
	
	private UUID domainId;
	private String domainName;
	private String domainDescription;
	
	
	public AVMLevelDomain() {

	}
	/**
	 * Sets only the three key fields; the rest stay null or zero until their setters run.
	 */
	public AVMLevelDomain(UUID avmId, int levelSequence, UUID domainId) {
		super();
		this.avmId = avmId;
		this.levelSequence = levelSequence;
		this.domainId = domainId;
	}
	public UUID getAvmId() {
		return avmId;
	}
	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}
	public int getLevelSequence() {
		return levelSequence;
	}
	public void setLevelSequence(int levelSequence) {
		this.levelSequence = levelSequence;
	}
	public UUID getDomainId() {
		return domainId;
	}
	public void setDomainId(UUID domainId) {
		this.domainId = domainId;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainDescription(String domainDescription) {
		this.domainDescription = domainDescription;
	}
	public String getDomainDescription() {
		return domainDescription;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setRequiredApproval(int requiredApproval) {
		this.requiredApproval = requiredApproval;
	}
	public int getRequiredApproval() {
		return requiredApproval;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getRule() {
		return rule;
	}
	public void setAvmRuleExpression(AVMRuleExpression avmRuleStatement) {
		this.avmRuleStatement = avmRuleStatement;
	}
	public AVMRuleExpression getAvmRuleExpression() {
		return avmRuleStatement;
	}
	@Override
	public Object getId() {
		// Joins the key with pipes, so levelSequence 3 gives avmId|3|domainId; a null avmId or
		// domainId throws NullPointerException here.
		return avmId.toString() + "|" + levelSequence + "|" + domainId.toString();
	}
	
	
	
	
	
}
