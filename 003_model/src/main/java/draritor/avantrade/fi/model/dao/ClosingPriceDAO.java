package draritor.avantrade.fi.model.dao;

import draritor.DraritorException;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ClosingPriceDAO provides persistence for ClosingPrice to the database
 * 
 */
public class ClosingPriceDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(ClosingPriceDAO.class);

	public ClosingPriceDAO() {

	}

	/**
	 * Inserts every ClosingPrice of the group into database.
	 * 
	 * @param closingPriceGroup
	 * @return the number of rows affected
	 * @throws DraritorException
	 */
	public int insertClosingPrice(ClosingPriceGroup closingPriceGroup) throws DraritorException {
		int result = 0;
		// The mapper is fetched before the try, so an exception from getSession or getMapper
		// leaves this method as is, without the log or the wrap below.
		ClosingPriceMapper mapper = this.getSession().getMapper(
				ClosingPriceMapper.class);
		try {
			// Inserts run one at a time in list order. An empty group inserts nothing and returns
			// 0. The result is the sum of rows reported by each insert.
			for(ClosingPrice closingPrice : closingPriceGroup.getClosingPrices()) {
				result += mapper.insertClosingPrice(closingPrice);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any failure, including a null group, is logged and rethrown with the manager error
			// code.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Selects ClosingPrice from database by PriceDate
	 * 
	 * @param priceDate
	 * @param offset
	 * @param limit
	 * @return List of ClosingPrice
	 * @throws DraritorException
	 */
	public List<ClosingPrice> selectClosingPriceByPriceDate(Date priceDate, int offset, int limit)
			throws DraritorException {
		List<ClosingPrice> closingPrices = null;
		ClosingPriceMapper mapper = this.getSession().getMapper(
				ClosingPriceMapper.class);
		try {
			// RowBounds skips offset rows and returns at most limit rows, e.g. offset 20 and limit
			// 10 give rows 21 to 30.
			closingPrices = mapper.listClosingPricesByPriceDate(new Object[] { priceDate }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return closingPrices;
	}

	/**
	 * Count ClosingPrice in database by PriceDate
	 * 
	 * @param date
	 * @return the number of ClosingPrice on the date
	 * @throws DraritorException
	 */
	public long countClosingPriceByPriceDate(Date date) throws DraritorException {
		long result = 0;
		try {
			ClosingPriceMapper mapper = this.getSession().getMapper(
					ClosingPriceMapper.class);
			result = mapper.countClosingPriceByPriceDate(new Object[] { date });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Unlike the other two methods here, this one reports failure as DataAccessException
			// with the database access code.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

}
