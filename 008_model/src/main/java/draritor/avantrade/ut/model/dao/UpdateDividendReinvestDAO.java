/*
 * Reads a customer's investment balances, saves edited reinvest setups, and looks up the last
 * version date of each reinvest setup, each time through a mapper taken from the inherited
 * session. Every method closes the session in a finally block, so no session outlives a single
 * call. Every failure is logged and rethrown as a DataAccessException carrying the database-access
 * return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateDividendReinvestDAO extends CommonDAO {

	private static final Logger logger = LogManager.getLogger(UpdateDividendReinvestDAO.class);

	public List<InvestmentBalance> listInvestmentBalance(UUID customerId) throws DataAccessException {

		List<InvestmentBalance> result = null;

		try {			
			UpdateDividendReinvestMapper udrMapper = getSession()
					.getMapper(UpdateDividendReinvestMapper.class);			
			// The customer id is wrapped as the only element of a positional parameter array.
			result = udrMapper.listInvestmentBalance(new Object[]{customerId});

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Updates each setup in the group one at a time and adds up the ints the mapper returns. For
	 * example, three setups that each update one row give 3, and an empty group gives 0.
	 */
	public int updateReinvestSetups(ReinvestSetupGroup group) throws DataAccessException {

		int result = 0;
		try {
			UpdateDividendReinvestMapper mapper = getSession()
					.getMapper(UpdateDividendReinvestMapper.class);
			// All updates run on the one session fetched above, and that session is closed after
			// the last update or the first failure.
			List<ReinvestSetup> reinvestSetups = group.getReinvestSetups();
			for (ReinvestSetup reinvest : reinvestSetups)
				result += (mapper.updateReinvestSetup(reinvest));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Converts the mapper rows into a map from reinvest id to last version date. No rows give an
	 * empty map, never null, and if two rows share an id, put keeps the later one.
	 */
	public Map<UUID, Date> listLastVersionDateByReinvestId(List<UUID> reinvestIds) throws DataAccessException {
		Map<UUID, Date> result = new HashMap<>();
		try {
			UpdateDividendReinvestMapper mapper = getSession()
					.getMapper(UpdateDividendReinvestMapper.class);
			List<ReinvestSetup> tmp = mapper.listLastVersionDateByReinvestId(reinvestIds);
			for(ReinvestSetup reinvest : tmp)
				result.put(reinvest.getReinvestId(), reinvest.getLastVersionDate());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

}
