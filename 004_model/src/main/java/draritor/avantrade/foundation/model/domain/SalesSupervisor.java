/*
 * Links a sales record to a supervisor by holding the supervisor's sales UUID and a seq for
 * ordering, both stored as given.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.UUID;

public class SalesSupervisor implements Serializable, Traversable{
	
	private static final long serialVersionUID = 1L;

	private UUID supervisorSalesId;
	
	private Long seq;
	
	public UUID getSupervisorSalesId() {
		return supervisorSalesId;
	}

	public void setSupervisorSalesId(UUID supervisorSalesId) {
		this.supervisorSalesId = supervisorSalesId;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	@Override
	public String toString() {
		return "SalesSupervisor [supervisorSalesId=" + supervisorSalesId + ", seq=" + seq + "]";
	}

	/**
	 * getId returns supervisorSalesId, so two entries naming the same supervisor share one id
	 * whatever their seq.
	 */
	@Override
	public Object getId() {
		return supervisorSalesId;
	}

}
