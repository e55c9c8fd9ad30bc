/*
 * Declares the country operations that MyBatis binds to mapped statements by method name, for
 * CountryDAO to call. The Object[] parameters hold filter values in positional order, and
 * RowBounds arguments are used for paging rather than as SQL parameters.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Country;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * 
 * Mapper interface for Country.
 *
 */
public interface CountryMapper {

	public int updateCountry(Country country);

	public Country getCountry(String countryCode);

	public Country getCountryByShortName(String shortName);

	public List<Country> listCountry(RowBounds bounds);

	public long countCountry();

	public Date getCountryVersionDate(String code);

	/**
	 * The array carries a single element, which CountryDAO builds from the wrapped code.
	 */
	public long countCountryByCode(Object[] obj);

	public long countCountryByName(Object[] obj);

	public long countCountryByNameAndCode(Object[] obj);

	public List<Country> searchCountry(Object[] obj, RowBounds bounds);
}
