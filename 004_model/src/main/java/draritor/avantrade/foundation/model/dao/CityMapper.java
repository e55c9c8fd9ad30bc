/*
 * MyBatis mapper that CityDAO fetches from the session on each call, wrapping every failure. Id
 * lookups take their keys as an Object array, list and count filters take a country/state array,
 * and pages arrive as RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CityFullData;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface CityMapper{

	CityFullData selectCityById(Object[] selectKeys);
	List<City> selectCityDetailByName(String name,RowBounds rows);
	List<CityFullData> selectCity(Object[] params, RowBounds rowBounds);
	int deleteCityById(City city);
	int addCity(City city);
	int updateCityById(City city);
	Date selectCityVersionDateById(Object[] selectKeys);

	long selectCountCity(Object[] selectKeys);

	long countCityByCode(String cityCode);
	/**
	 * Each returns a count of rows in one referring table that use the city code. CityDAO checks
	 * them in turn and stops at the first non-zero result.
	 */
	long countCityIntegrityInBranch(String cityCode);
	long countCityIntegrityInCustomer(String cityCode);
	long countCityIntegrityInInvestmentManager(String cityCode);
	long countCityIntegrityInBondIssuer(String cityCode);
	long countCityIntegrityInCustody(String cityCode);
	long countCityIntegrityInCounterParty(String cityCode);
	long countCityIntegrityInInsurancePartner(String cityCode);

	List<City> selectCityByStateCode(String stateCode);

	long countCityByState(String stateCode);

	long countCityAll();

	long countCityByName(Object[] objects);
}
