/*
 * Reads and writes interest benchmarks: insert, update, delete, fetch by id, paged wildcard search
 * with a matching count, a code count, a usage count in products, a list-box name filter, and
 * lookups of product benchmarks and the FI products tied to a benchmark. Each method takes an
 * InterestBenchmarkMapper from the inherited session and makes one mapper call. Inside its try
 * block it logs any failure and rethrows it as DataAccessException with the database-access code,
 * then closes the session in finally. Single-row lookups return what the mapper returns, which
 * MyBatis gives as null when no row matches.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterestBenchmarkDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(InterestBenchmarkDAO.class);

	/**
	 * Returns the mapper's insert count.
	 */
	public int addInterestBenchmark(InterestBenchmark interestBenchmark) throws DataAccessException{
		int result = 0;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.insertInterestBenchmark(interestBenchmark);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the mapper's update count; 0 means no row matched the benchmark passed in.
	 */
	public int updateInterestBenchmark(InterestBenchmark interestBenchmark) throws DataAccessException{
		int result = 0;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.updateInterestBenchmark(interestBenchmark);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the mapper's delete count; 0 means no row matched.
	 */
	public int deleteInterestBenchmark(InterestBenchmark interestBenchmark) throws DataAccessException{
		int result = 0;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.deleteInterestBenchmark(interestBenchmark);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}


	
	/**
	 * The id travels as a one-element Object[], which the mapped statement reads by position.
	 */
	public InterestBenchmark getInterestBenchmark(UUID interestBenchmarkId) throws DataAccessException {
		InterestBenchmark interestBenchmark = null;
		try{
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			interestBenchmark = mapper.selectInterestBenchmarkById(
					new Object[]{
							interestBenchmarkId
					}
					);
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return interestBenchmark;
	}
	
	/**
	 * Both filters are wrapped by StringUtil.wrappedByWildCard; RowBounds makes MyBatis skip
	 * offset rows and return at most limit, so offset 20 and limit 10 give the 21st to 30th match.
	 */
	public List<InterestBenchmark> listInterestBenchmark(String intBenchCode, String intBenchName, int offset, int limit)
			throws DataAccessException{
		List<InterestBenchmark> interestBenchmark = null;
		try{
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			interestBenchmark = mapper.selectInterestBenchmark(
					new Object[]{
							StringUtil.wrappedByWildCard(intBenchCode),
							StringUtil.wrappedByWildCard(intBenchName)
					},
					new RowBounds(offset, limit)
					);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return interestBenchmark;
	}
	
	/**
	 * Wraps both filters the same way as listInterestBenchmark, so the count covers the set that
	 * method pages over.
	 */
	public long countInterestBenchmark(String intBenchCode, String intBenchName)
			throws DataAccessException{
		long result = 0;
		try{
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.countInterestBenchmark(
					new Object[]{
							StringUtil.wrappedByWildCard(intBenchCode),
							StringUtil.wrappedByWildCard(intBenchName)
					}
					);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * The code is passed as given, without the wildcard wrapping the search filters get.
	 */
	public long countInterestBenchmarkByCode(String interestBenchmarkCode)
			throws DataAccessException{
		long result = 0;
		try{
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.countInterestBenchmarkByCode(interestBenchmarkCode);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the date the mapper reads for this benchmark id, or null when no row matches.
	 */
	public Date getInterestBenchmarkVersionDate(UUID interestBenchmarkId) throws DataAccessException{
		Date date = null;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			date = mapper.getInterestBenchmarkVersionDate(new Object[]{interestBenchmarkId});
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return date;
	}
	
	/**
	 * Delegates to countInterestBenchmarkIntegrityInProduct, so the number counts product-side
	 * rows that refer to this benchmark id.
	 */
	public long countInterestBenchmarkAvailableIntegrity(UUID interestBenchmarkId)
			throws DataAccessException{
		long result = 0;
		try{
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.countInterestBenchmarkIntegrityInProduct(
					new Object[]{
							interestBenchmarkId
					}
					);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Only the name is wrapped, and no RowBounds is given, so every match is returned.
	 */
	public List<InterestBenchmark> loadInterestBenchmarkForListBox(String interestBenchmarkName)
			throws DataAccessException{
		List<InterestBenchmark> interestBenchmark = null;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			interestBenchmark = mapper.loadInterestBenchmarkForListBox(
					new Object[]{
							StringUtil.wrappedByWildCard(interestBenchmarkName)
					}
					);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return interestBenchmark;
	}
	
	/**
	 * Reads a product benchmark by its own id, wrapped in a one-element Object[].
	 */
	public ProductBenchmark getProductBenchmarkById(UUID productBenchmarkId) throws DataAccessException{
		ProductBenchmark productBenchmark = null;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			productBenchmark = mapper.getProductBenchmark(new Object[]{productBenchmarkId});
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return productBenchmark;
	}
	
	/**
	 * The caller supplies the date, and offset and limit are sent inside the parameter array
	 * rather than as RowBounds, so the mapped statement itself does the paging.
	 */
	public List<Product> getProduct(UUID productBenchmarkId, Date currentDate, int offset, int limit) throws DataAccessException{
		List<Product> productBenchmark = null;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			productBenchmark = mapper.getProductFIByBenchmarkId(
					new Object[]{
							productBenchmarkId,
							currentDate,
							offset,
							limit
					}
					);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return productBenchmark;
	}
	
	/**
	 * Unlike getProduct, which takes a Date from its caller, this builds today's date itself as a
	 * dd/MM/yyyy string in the JVM default time zone.
	 */
	public long countProductByBenchmarkId(UUID benchmarkId) throws DataAccessException{
		long result = 0;
		try {
			InterestBenchmarkMapper mapper = getSession().getMapper(InterestBenchmarkMapper.class);
			result = mapper.countProductFIByBenchmarkId(
					new Object[]{
							benchmarkId,
							new SimpleDateFormat("dd/MM/yyyy").format(new Date())
					}
					);
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
}
