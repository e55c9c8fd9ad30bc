package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.State;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * <code>StateMapper</code>
 * Mapping a State Entity (also used as pojo domain) with its database view record.
 * 
 */
public interface StateMapper {

	/**
	 * Update a <code>State</code> instance.
	 * 
	 * @param state
	 *            is a <code>State</code> instance
	 * @return int is row count result of the update operation
	 */
	public int updateState(State state);

	/**
	 * Select a <code>State</code> instance.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return State
	 */
	public State selectStateById(String stateCode);
	
	/**
	 * Select <code>State</code> instances.
	 * 
	 * @param country
	 *            is a <code>String</code>
	 * @param rowBounds
	 *            is a <code>RowBounds</code>
	 * @return List<State>
	 */	
	public List<State> selectState(String country,RowBounds rowBounds);
	
	/**
	 * Select <code>State</code> instances.
	 * 
	 * @param stateName
	 *            is a <code>String</code>
	 * @param rowBounds
	 *            is a <code>RowBounds</code>
	 * @return List<State>
	 */
	public List<State> selectStateByName(String stateName,RowBounds rowBounds);	
	
	/**
	 * Count <code>State</code> instances.
	 * 
	 * @return long is count result
	 */
	public long selectCountState();
		
	/**
	 * Get <code>State</code> Version Date.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return Date is <code>Date</code> result
	 */
	public Date selectStateVersionDateById(String stateCode);
	
	/**
	 * Count <code>State</code> Reference Integrity.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return long
	 */
	public long countStateByCode(String stateCode);
	
	/**
	 * Count <code>State</code> instances by state name.
	 * 	
	 * @param objectStr
	 *            is an <code>Object[]</code>		
	 * @return long is a count result
	 */
	public long countStateByStateName(Object[] objectStr);
	
	/**
	 * Count <code>State</code> instances.
	 * 	
	 * @param stateCode
	 *            is a <code>String</code>		
	 * @return long is a count result
	 */
	public long countStateByStateName(String stateCode);
	
	

}
