package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SysParam;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * <code>SysParamMapper</code>
 * 
 */
public interface SysParamMapper {
	
	/**
     * This method is to update instances of <code>SysParam</code>.
     * <br>server sent data
     *      @param sysParam an <code>SysParam</code>
     *      @return Integer
    */
	public int updateSysParam(SysParam sysParam);
	
	/**
     * This method is to retrieve instances of <code>SysParam</code>.
     * <br>server received data
     *      @param sysParamId an <code>SysParam</code>
     *      @return SysParam
    */
	public SysParam selectSysParamById(SysParam sysParamId);
	
	/**
     * This method is to list instances of <code>SysParam</code>'s list by its Category (Security/Common Param) 
	 * and Paging mechanism.
     * <br>server received data
     *      @param category a <code>String</code> object
     *      @param rowBounds a <code>RowBounds</code> object      
     *      @return List of <code>SysParam</code> objects
    */
	public List<SysParam> selectSysParam(
			String category, RowBounds rowBounds);
	
	/**
     * This method is to list instances of <code>SysParam</code>'s list 
	 * with Paging mechanism.
     * <br>server received data
     *      @param category a <code>String</code> object
     *      @param rowBounds a <code>RowBounds</code> object      
     *      @return List of <code>SysParam</code> objects
    */
	public List<SysParam> selectSysParams(
			String category, RowBounds rowBounds);
	
	/**
	 * This method is used to list '<code>sysparam</code>' table's 
	 * <code>category</code> field, and put it in <code>List</code>.
	 * 
	 * @return a <code>List</code> of <code>category</code> field of table
	 *         'sysparam', that has type of <code>SysParam</code>
	 */
	public List<SysParam> selectSysParamCategory();	
	
	/**
	 * This method is used to count number of <code>SysParam</code>'s parameter
	 * that has the same category.
	 * 
	 *      @param category a <code>String</code> object
	 * @return a <code>long</code> of numbers of a same category <code>SysParam</code>
	 */
	public long selectCountSysParamByCategory(String category);
	
	/**
	 * This method is used to count all of the <code>SysParam</code>'s parameters,
	 * regardless of its category.
	 * @return a <code>long</code> of numbers of <code>SysParam</code>
	 */
	public long selectCountSysParam();
	
	/**	    	
	 * This method is to retrieve version date of an <code>SysParam</code>' body.
	 *     <br>server received data
	 * @param sysParamId is a <code>SysParam</code> instance
	 * @return Date of sysparam's version date
	*/
	public Date selectSysParamVersionDateById(SysParam sysParamId);
	
	/**
     * This method is to retrieve instances of <code>SysParam</code> by category.
     * <br>server received data
     *      @param category a <code>String</code> object
     *      @return List of <code>SysParam</code> objects
    */
	public List<SysParam> selectSysParamByCategory(String category);	
	
}
