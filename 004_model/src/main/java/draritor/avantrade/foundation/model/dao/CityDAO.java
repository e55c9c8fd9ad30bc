/*
 * Wraps CityMapper calls for city records. Each public method gets the mapper from getSession(),
 * runs one query or update, and calls closeSession() in a finally block. Any exception raised
 * inside the try is logged and rethrown as DataAccessException carrying the ERROR_DATABASE_ACCESS
 * code. Name searches pass the name through StringUtil.wrappedByWildCard, and paged lists turn
 * offset and limit into a MyBatis RowBounds. countCityAvailableIntegrity checks referring tables
 * in a fixed order and stops at the first non-zero count.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CityFullData;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CityDAO extends CommonDAO {
	
	private static final Logger log = LogManager.getLogger(CityDAO.class);
	
	/**
	 * Returns the affected-row count from mapper.addCity. The initial 0 never reaches the caller
	 * on failure, because every exception is rethrown.
	 */
	public int addCity(City city) throws DataAccessException {
		int result = 0;
		try {
			CityMapper mapper = this.getSession().getMapper(CityMapper.class);
			result = mapper.addCity(city);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// The caught exception stays as the cause, so callers get the ERROR_DATABASE_ACCESS
			// code while the log keeps the full stack trace.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs on both success and failure, after the result has been read from the mapper.
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Returns the count from updateCityById as it is, without checking it for zero.
	 */
	public int updateCity(City city) throws DataAccessException {
		int result = 0;
		try {
			CityMapper mapper = this.getSession().getMapper(CityMapper.class);
			result = mapper.updateCityById(city);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	public int deleteCity(City city) throws DataAccessException {
		int result = 0;
		try {
			CityMapper mapper = this.getSession().getMapper(CityMapper.class);
			result = mapper.deleteCityById(city);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * The UUID is wrapped in a one-element Object array because selectCityById takes its keys as
	 * an array. The result is null when the single-row select finds no match.
	 */
	public CityFullData getCity(UUID cityId) throws DataAccessException {
		CityFullData cityFullData = null;
		
		try {
			CityMapper mapper = this.getSession().getMapper(CityMapper.class);
			
			Object[] selectKeys = new Object[] {
					cityId
			};
			
			cityFullData = mapper.selectCityById(selectKeys);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return cityFullData;
	}
	
	/**
	 * The name is wrapped with wildcards before matching, and offset/limit become RowBounds. For
	 * example, offset 20 and limit 10 skip 20 rows and return at most the next 10. The mapper is
	 * fetched before the try, so an exception from getSession or getMapper is not converted to
	 * DataAccessException.
	 */
	public List<City> selectCityDetailByName(String cityName,int offset,int limit) throws DataAccessException{
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		List<City> city = null;
		
		 try {
		        city = mapper.selectCityDetailByName(StringUtil.wrappedByWildCard(cityName),new RowBounds(offset,limit));
		      
		  } catch(Exception ex) {
		        log.error(ex.getMessage(), ex);
				throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		  } finally {
		        closeSession();
		  }
		    return city;
	}
	
	
	public List<CityFullData> listCity(String countryCode , String stateCode, int offset, int limit) throws DataAccessException {
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);

		  List<CityFullData> listCity = null;
		  try {
			  // countryCode and stateCode go in by position, country first, in a two-element
			  // array.
			  listCity = mapper.selectCity(new String[]{countryCode, stateCode} , new RowBounds(offset,limit));
		  } catch(Exception ex) {
		        log.error(ex.getMessage(), ex);
				throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		  } finally {
		        closeSession();
		  }
		  return listCity;
	}
	

	
	public long countCity(String countryCode , String stateCode) throws DataAccessException {
		long result = 0;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		try {
			// Uses the same country-then-state array layout as listCity, so a paged list and its
			// total are built from the same filter values.
			result = mapper.selectCountCity(new String[]{countryCode, stateCode});
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public long countCityByState(String stateCode) throws DataAccessException {
		long result = 0;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		try {
			result = mapper.countCityByState(stateCode);
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
	public long countCityByCode(String cityCode) throws DataAccessException {
		long result = 0;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		try {
			result = mapper.countCityByCode(cityCode);
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Reads only the version date for the id, wrapped in a one-element array like getCity. Returns
	 * null when the mapper yields none.
	 */
	public Date getCityVersionDate(UUID cityId) throws DataAccessException {
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		Date date = null;
		try {
			date = mapper.selectCityVersionDateById(new Object[] {
				cityId
			});
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
			
		return date;
	}
	
	
	/**
	 * Counts references to this city in other tables, returning the count
	 * of the first table that has any.
	 */
	public long countCityAvailableIntegrity(String cityCode) throws DataAccessException {
		long result = 0;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		try {
			// Tables are checked in this order: branch, customer, investment manager, bond issuer,
			// custody, counterparty, insurance partner. For example, with 0 branch and 3 customer
			// references the method returns 3 and never queries the other five tables.
			result = mapper.countCityIntegrityInBranch(cityCode);
			if(result>0){
				// An early return still runs the finally block, so closeSession is called on this
				// path too.
				return result;
			}
			else {
				result = mapper.countCityIntegrityInCustomer(cityCode);
				if(result>0){
					return result;
				}
				else{
					result = mapper.countCityIntegrityInInvestmentManager(cityCode);
					if(result>0){
						return result;
					}
					else{
						result = mapper.countCityIntegrityInBondIssuer(cityCode);
						if(result>0){
							return result;
						}
						else{
							result = mapper.countCityIntegrityInCustody(cityCode);
							if(result>0){
								return result;
							}
							else{
								result = mapper.countCityIntegrityInCounterParty(cityCode);
								if(result>0){
									return result;
								}
								else{
									// The last table's count is returned whatever its value, so 0
									// here means none of the seven tables refers to the code.
									result = mapper.countCityIntegrityInInsurancePartner(cityCode);
								}
							}
						}
					}
				}
			}
			
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
			
		return result;
	}
	
	
	/**
	 * Unpaged, unlike listCity: returns every city the mapper finds for the state code.
	 */
	public List<City> selectCityByStateCode (String stateCode) throws DataAccessException{
		List<City> listCity = null;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		
		try {
			listCity = mapper.selectCityByStateCode(stateCode);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		
		return listCity;
	}
	
	public long countCityAll() throws DataAccessException {
		long result = 0;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		try {
			result = mapper.countCityAll();
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public long countCityByName(String cityName) throws DataAccessException {
		long result = 0;
		CityMapper mapper = this.getSession().getMapper(CityMapper.class);
		try {
			// The wildcard-wrapped name goes in a one-element array. selectCityDetailByName passes
			// the wrapped string directly, but both use the same StringUtil call.
			result = mapper.countCityByName(new Object[]{StringUtil.wrappedByWildCard(cityName)});
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
