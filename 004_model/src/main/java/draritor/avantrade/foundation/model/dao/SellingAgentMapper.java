package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SellingAgent;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis mapper used by SellingAgentDAO. Object[] arguments are positional. The DAO passes
 * {addressId, sellingAgentId} for the address link and {contact, sellingAgentId} for the contact
 * link. It passes {code, name} for the two-term counts and selects, and a single agent id for the
 * by-id, version-date and integrity methods.
 */
public interface SellingAgentMapper {
	/**
	 * Insert Selling Agent
	 */
	public int insertSellingAgent(SellingAgent sellingAgent);

	/**
	 * Insert Selling Agent Address
	 */
	public int insertSellingAgentAddress(Object[] obj);

	/**
	 * Insert Selling Agent Contact
	 */
	public int insertSellingAgentContact(Object[] obj);

	/** Get Selling Agent version date */
	public Date getSellingAgentVersionDate(Object[] sellingAgentId);

	/** Count Selling Agent Referential Integrity */
	public long countSellingAgentRefIntegrity(Object[] sellingAgentId);

	/**
	 * Delete Selling Agent
	 */
	public int deleteSellingAgent(SellingAgent sellingAgent);

	/**
	 * Update Selling Agent
	 */
	public int updateSellingAgent(SellingAgent sellingAgent);

	/**
	 * Count Selling Agent By Code
	 */
	public long countSellingAgentByCode(String code);

	/**
	 * Select Selling Agent
	 */
	public List<SellingAgent> selectSellingAgents(Object[] obj, RowBounds rowBounds);

	/**
	 * Select Selling Agent By Id
	 */
	public SellingAgent selectSellingAgentById(Object[] obj);

	/** Count Selling Agent */
	public long countSellingAgent(Object[] obj);

	/** Count Selling Agent By Code For Paging */
	public long countSellingAgentByCodeForPaging(Object[] obj);

	/** Count Selling Agent By Name For Paging */
	public long countSellingAgentByNameForPaging(Object[] obj);

	/** Count Selling Agent For paging */
	public long countSellingAgentForPaging(Object[] obj);

	/** Selling Agent referential integrity */
	public long countSellingAgentInCustomer(Object[] obj);

	/** Selling Agent referential integrity */
	public long countSellingAgentInInvAcct(Object[] obj);

	/** Selling Agent referential integrity */
	public long countSellingAgentInCashAcct(Object[] obj);

	/** Selling Agent referential integrity */
	public long countSellingAgentInUtTrx(Object[] obj);

}
