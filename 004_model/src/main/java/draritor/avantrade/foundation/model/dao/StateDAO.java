/*
 * Wraps each State query and update in the same steps: get a session from CommonDAO's getSession,
 * obtain a StateMapper bound to it, make one mapper call, and always call closeSession in finally.
 * Any failure is logged and rethrown as DataAccessException carrying
 * ReturnCode.ERROR_DATABASE_ACCESS, with the original exception as its cause. No state is kept
 * between calls, and each method opens and closes its own session, so two calls never share a
 * session. Paging reaches MyBatis as RowBounds, and name searches go through
 * StringUtil.wrappedByWildCard before they reach the mapper.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>StateDAO</code> provides database access methods to manage State table
 * 
 */
public class StateDAO extends CommonDAO {
	
	/** log4j logger object */
    private static final Logger log = LogManager.getLogger(StateDAO.class);

    /**
	 * Update a <code>State</code> instance.
	 * 
	 * @param state
	 *            is a <code>State</code> instance
	 * @return int is row count result of the update operation
	 * @exception DataAccessException
	 */
	public int updateState(State state) throws DataAccessException {
		// The value returned is the mapper's row count. A failure throws instead of returning, so
		// 0 means the update matched no row.
		int result = 0;
		try {
			// The mapper is tied to this session, which finally closes on every path, so the
			// mapper must not be kept past the method.
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			result = mapper.updateState(state);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Get a <code>State</code> instance.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return State is a <code>pojo State</code>
	 * @exception DataAccessException
	 */
	public State getState(String stateCode) throws DataAccessException {
		// Stays null and is returned as null when no row has the given code, because the mapper's
		// result is passed back unchanged.
		State state = null;
		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			state = mapper.selectStateById(stateCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return state;
	}
	
	/**
	 * List <code>State</code> instances.
	 * 
	 * @param countryCode
	 *            is a <code>String</code>
	 * @param offset
	 *            is a <code>int</code>
	 * @param limit
	 *            is a <code>int</code>
	 * @return List<State> is a <code>List</code> of State
	 * @exception DataAccessException
	 */
	public List<State> listState(String countryCode, int offset, int limit)
			throws DataAccessException {
		List<State> stateList = null;

		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// RowBounds makes MyBatis skip offset rows and return at most limit rows. For example,
			// offset 20 and limit 10 give rows 21 to 30 of that country's result.
			stateList = mapper.selectState(countryCode, new RowBounds(offset, 
					limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return stateList;
	}
	
	/**
	 * List <code>State</code> instances.
	 * 
	 * @param stateName
	 *            is a <code>String</code>
	 * @param offset
	 *            is a <code>int</code>
	 * @param limit
	 *            is a <code>int</code>
	 * @return List<State> is a <code>List</code> of State
	 * @exception DataAccessException
	 */
	public List<State> selectStateByName(String stateName, int offset, int limit)
			throws DataAccessException {
		List<State> lstState = null;

		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// The mapper gets the name after StringUtil.wrappedByWildCard has changed it, not the
			// exact name the caller passed.
			lstState = mapper.selectStateByName(StringUtil.wrappedByWildCard(stateName), 
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return lstState;
	}
	
	/**
	 * Count number of <code>State</code> instances.
	 * 
	 * @return long is a count result
	 * @exception DataAccessException
	 */
	public long countState() throws DataAccessException {
		long result = 0;		
		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// Counts every row with no filter. It takes no country code or name, so it does not
			// give the total for a filtered listState or selectStateByName page.
			result = mapper.selectCountState();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Get version date of an <code>State</code> instance.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return Date is a <code>Date</code>
	 * @exception DataAccessException
	 */
	public Date getStateVersionDate(String stateCode) throws DataAccessException {		
		Date date = null;
		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// Reads only the version date of one row, and returns null when no row has the code.
			date = mapper.selectStateVersionDateById(stateCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}
	
	/**
	 * Get <code>State</code> Reference Integrity count.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return long is a <code>number of state</code> instance
	 * @exception DataAccessException
	 */
	public long countStateRefIntegrity(String stateCode) throws DataAccessException {
		
		long result = 0;
		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// Calls the mapper's countStateByCode. This class's own countStateByCode method calls
			// a different mapper method.
			result = mapper.countStateByCode(stateCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Count <code>State</code> instances whose name matches the given name.
	 * 
	 * @param stateName
	 *            is a <code>String</code>
	 * @return long is a count result
	 * @exception DataAccessException
	 */
	public long countStateByStateName(String stateName) throws DataAccessException {
		long result = 0;
		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// Wrapping the pattern in a one-element Object array selects the Object[] overload of
			// countStateByStateName, not the String overload used by countStateByCode below.
			result = mapper.countStateByStateName(new Object[]{StringUtil.wrappedByWildCard(stateName)});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS
					.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Count <code>State</code> instances by state code.
	 * 
	 * @param stateCode
	 *            is a <code>String</code>
	 * @return long is a count result
	 * @exception DataAccessException
	 */
	public long countStateByCode(String stateCode) throws DataAccessException {
		long result = 0;
		try {
			StateMapper mapper = getSession().getMapper(StateMapper.class);
			// A plain String selects the String overload of the mapper's countStateByStateName.
			// The code is passed without wildcard wrapping.
			result = mapper.countStateByStateName(stateCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS
					.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	

}
