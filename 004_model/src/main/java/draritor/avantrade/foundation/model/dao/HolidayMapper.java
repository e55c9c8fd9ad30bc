/*
 * Defines the MyBatis mapper that HolidayDAO obtains with getMapper for holiday rows and their
 * product and religion link rows. Parameters travel as Object[] arrays of positional values.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Holiday;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface HolidayMapper {
	
	public int insertHoliday(Holiday holiday);
	
	/**
	 * Takes the holiday id and then a ProductType object.
	 */
	public int insertHolidayProduct(Object[] obj);
	
	/**
	 * Takes the holiday id and then a religion lookup detail id.
	 */
	public int insertHolidayReligion(Object[] obj);
	
	public int updateHoliday(Holiday holiday);

	public int deleteHolidayProduct(Object[] obj);
	
	public int deleteHolidayReligion(Object[] obj);
	
	public int deleteHoliday(Holiday holiday);
	
	public Holiday selectHolidayById(Object[] obj);
	
	/**
	 * Paged by the RowBounds argument, with the year and the wrapped description in the array.
	 */
	public List<Holiday> selectHolidays(Object[] obj, RowBounds rb);
	
	public List<Holiday> selectHolidayAll(Object[] obj, RowBounds rb);
	
	public long countHoliday(Object[] obj);
	
	public long countHolidayAll(Object[] obj);
	
	public long countHolidayByCode(Object[] obj);
	
	public Date getHolidayVersionDate(Object[] obj);
	
	public long countHolidayRefIntegrity(Object[] obj);
	
	public long countProductTypeRefIntegrity(Object[] obj);
	
	public long countReligionRefIntegrity(Object[] obj);
}
