/*
 * Reads and writes product ratios, each keyed by product and ratio date. The select methods return
 * whatever the DAO gives back. The write methods loop over a list and turn the row count of the
 * last DAO write into a success or failure ReturnCode. Each method fetches its own DAO first, so
 * the methods need no call order between them.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.dao.ProductRatioDAO;
import draritor.avantrade.ut.model.domain.ProductRatio;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thin layer over ProductRatioDAO, which it looks up from the application context on every call,
 * turning DAO failures into DraritorException.
 */
public class ProductRatioEngine {
	/**
	 * Overwritten at the start of every method before use, so no method depends on a DAO set by an
	 * earlier call.
	 */
	private ProductRatioDAO	dao ;
	
	private static final Logger logger = LogManager.getLogger(ProductRatioEngine.class);
		
	public List<ProductRatio> selectProductRatio ()
		throws DraritorException
	{
		List<ProductRatio> products = null;
		try
		{
			dao = (ProductRatioDAO) ContextHelper.getApplicationContext().getBean("ProductRatioDAO");
			products = dao.selectProductRatio ();
		}
		catch (DraritorException e)
		{
			// Rethrown unchanged so the DAO's own return code reaches the caller instead of being
			// replaced by ERROR_MANAGER.
			throw e;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			// Any other failure is logged with its stack trace and wrapped under the ERROR_MANAGER
			// code, with the cause kept.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return products;
	}
	
	public ReturnCode addProductRatio (List<ProductRatio> products)
	throws DraritorException
{
	ReturnCode returnCode = null;
	try
	{
		dao = (ProductRatioDAO) ContextHelper.getApplicationContext().getBean("ProductRatioDAO");
		// Holds only the row count of the last insert, because each pass through the loop
		// overwrites it.
		int result = 0;
		if (products != null)
		{
			for (ProductRatio productRatio : products) {				
				result=dao.insertProductRatio(productRatio);
			}
		}
		
		// Decided by the last row alone: inserts returning 1, 1, 0 give DATA_FAILED_INSERT. A null
		// or empty list leaves result at 0, which also gives DATA_FAILED_INSERT.
		if(result > 0)
		{
			returnCode = ReturnCode.DATA_SUCCESSFULLY_INSERT;
		}
		else
		{
			returnCode = ReturnCode.DATA_FAILED_INSERT;
		}
	}
	catch (Exception e)
	{
		// Unlike the select methods, this also catches a DraritorException from the DAO, so its code
		// is replaced by ERROR_MANAGER.
		logger.error(e.getMessage(), e);
		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
	}
	return returnCode;
}
	
	public List<ProductRatio> selectProductRatioByDate(Date ratioDate) throws DraritorException{
		List<ProductRatio> products = null;
		try
		{
			dao = (ProductRatioDAO) ContextHelper.getApplicationContext().getBean("ProductRatioDAO");
			// ratioDate is passed to the DAO as given, with no check here for null.
			products = dao.selectProductRatioByDate (ratioDate);
		}
		catch (DraritorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return products;
	}
	
	public ReturnCode updateProductRatio (List<ProductRatio> productRatios)
		throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{
			dao = (ProductRatioDAO) ContextHelper.getApplicationContext().getBean("ProductRatioDAO");
			
			// As in addProductRatio, only the last upsert's row count is kept.
			int result = 0;
			if (productRatios != null)
			{
				for (ProductRatio productRatio : productRatios) {
					// update the ratio if one exists for this product and date, otherwise insert it
					if(dao.selectCountProductRatioByProductDate (productRatio.getProductId(), productRatio.getRatioDate())>0)
					{
						result=dao.updateProductRatio(productRatio);
					}
					else
					{
						result=dao.insertProductRatio (productRatio);
					}
				}
			}
			
			// A null or empty list leaves result at 0, so it reports DATA_FAILED_UPDATE. Otherwise
			// only the final element's update or insert decides the code.
			if(result > 0)
			{
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
			}
			else
			{
				returnCode = ReturnCode.DATA_FAILED_UPDATE;
			}
		}
		catch (Exception e)
		{
			// As in addProductRatio, a DraritorException is wrapped here too, not rethrown unchanged.
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}
	
	public long selectCountProductRatioByDate (Date ratioDate)
		throws DraritorException
	{
		// The DAO's count replaces this 0 whenever the call succeeds; a failure throws, so 0 is
		// never returned because of an error.
		long result = 0;
		try
		{
			dao = (ProductRatioDAO) ContextHelper.getApplicationContext().getBean("ProductRatioDAO");
			result = dao.selectCountProductRatioByDate (ratioDate);
		}
		catch (DraritorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}
	
	public List<ProductRatio> selectProductRatioDate ()
	throws DraritorException
	{
		// Null is returned only if the DAO returns null, since every failure throws instead.
		List<ProductRatio> products = null;
		try
		{
			dao = (ProductRatioDAO) ContextHelper.getApplicationContext().getBean("ProductRatioDAO");
			products = dao.selectProductRatioDate ();
		}
		catch (DraritorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return products;
	}
}
