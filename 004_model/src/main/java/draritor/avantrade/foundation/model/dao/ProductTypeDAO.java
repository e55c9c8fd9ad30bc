/*
 * Stores and reads product types and their certifications through a MyBatis mapper, and keeps
 * holiday links in step with them: adding a product type links it to every listed holiday, and
 * deleting it removes those links. Each public method gets the mapper from the inherited session,
 * runs one or more statements, logs any failure and rethrows it as a DataAccessException carrying
 * the database-access return code, then closes the session in a finally block. Write methods
 * return the sum of the row counts from every statement they run. The list methods and the
 * filtered row-count methods wrap the code and name filters in wildcards through StringUtil, and
 * the list methods page their results with RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductTypeDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(ProductTypeDAO.class);

	// list all holidays
	private List<Holiday> listHolidays() throws DataAccessException{
		List<Holiday> holidays = null;

		try {
			// Closes no session and leaves that to the calling method's finally block, since
			// addProductType calls this in the middle of its own work.
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			holidays = mapper.listHolidays();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		return holidays;
	}

	public int addProductType(ProductType productType) throws DataAccessException {
		// Sums the row counts from every insert. For example, one product type row, two
		// certifications and three holidays give 1 + 2 + 3 = 6.
		int result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			result = mapper.insertProductType(productType);

			// A null certification list makes this loop throw a NullPointerException, which the
			// catch below wraps as a DataAccessException. Each certification is bound together
			// with the product type id, in that array order.
			for (ProductTypeCertification productTypeCertification : productType.getProductTypeCertifications())
				result += mapper.insertProductTypeCertification(new Object[] { productTypeCertification, productType.getProductTypeId() });

			// business additional logic
			// add the product type to every holiday
			List<Holiday> holidays = listHolidays();
			// Guards against a null list so that a product type can still be added when no
			// holidays come back.
			if (holidays != null) {
				for (Holiday holiday : holidays) {
					// Bind order is holiday id first, then product type id, which gives one link
					// row for each holiday.
					result += mapper.insertHolidayProduct(new Object[] {holiday.getHolidayId(), productType.getProductTypeId()});
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public int updateProductType(ProductType productType) throws DataAccessException {
		int result = 0;

		try {
			// The count is one update, plus the deleted certification rows, plus the reinserted
			// ones. For example, 1 + 2 deleted + 3 inserted = 6.
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			result = mapper.updateProductType(productType);
			// Certifications are replaced, not merged. Every stored row for this id is deleted
			// before the current list is inserted, so a certification that has been dropped from
			// the object also disappears from storage.
			result += mapper.deleteProductTypeCertification(new Object[] { productType.getProductTypeId() });

			for (ProductTypeCertification productTypeCertification : productType.getProductTypeCertifications())
				result += mapper.insertProductTypeCertification(new Object[] { productTypeCertification, productType.getProductTypeId() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public int deleteProductType(ProductType productType) throws DataAccessException {
		int result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// The product type row is deleted first and its holiday links second. The result adds
			// both counts, so a type linked to four holidays returns 1 + 4 = 5.
			result = mapper.deleteProductType(productType);

			// business additional logic (delete product type from holidays)
			result += mapper.deleteProductTypeFromHoliday(new Object[] {productType.getProductTypeId()});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public ProductType getProductType(UUID productTypeId) throws DataAccessException {
		ProductType productType = null;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// MyBatis gives null here when no row matches a single-object select, and the method
			// returns that null unchanged.
			productType = mapper.selectProductTypeById(new Object[] { productTypeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return productType;
	}

	public List<ProductType> listProductType(String productTypeCode, String productTypeName, int securityType, int offset, int limit) throws DataAccessException {
		List<ProductType> productTypes = null;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// RowBounds makes MyBatis skip the first offset rows and return at most limit rows.
			// securityType is the third bind value and is passed unwrapped.
			productTypes = mapper.selectProductTypeWithSecurityType(
				new Object[] { StringUtil.wrappedByWildCard(productTypeCode), StringUtil.wrappedByWildCard(productTypeName), securityType }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return productTypes;
	}

	// all product types, without security type filter
	public List<ProductType> listProductTypeAll(String productTypeCode, String productTypeName, int offset, int limit) throws DataAccessException {
		List<ProductType> productTypes = null;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// Uses the same wildcard filtering and paging as listProductType, but with only the
			// two text bind values.
			productTypes = mapper.selectProductType(
				new Object[] { StringUtil.wrappedByWildCard(productTypeCode), StringUtil.wrappedByWildCard(productTypeName) }, new RowBounds(offset, limit)
			);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return productTypes;
	}

	public long countProductType(String productTypeCode, String productTypeName, int securityType) throws DataAccessException {
		long result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// Code and name are passed exactly as given here, without the wildcard wrapping that
			// getRowCountWithSecurityType applies.
			result = mapper.selectCountProductType(new Object[] { productTypeCode, productTypeName, securityType });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countProductTypeByCode(String productTypeCode) throws DataAccessException {
		long result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// The mapper takes the code directly as a String rather than inside a bind array.
			result = mapper.selectCountByProductTypeCode(productTypeCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	// get last version date of the product type
	public Date getProductTypeVersionDate(UUID productTypeId) throws DataAccessException {
		Date date = null;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			date = mapper.selectLastVersionDateById(new Object[] { productTypeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	public List<ProductTypeCertification> getCertifications(UUID productTypeId) throws DataAccessException {
		List<ProductTypeCertification> list = null;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			list = mapper.getCertificationByProductTypeId(new Object[] { productTypeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return list;
	}

	public long getRowCountAll() throws DataAccessException {
		long result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// Counts every product type with no filter at all.
			result = mapper.getRowCountAll();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long getRowCountWithSecurityType(String productTypeCode, String productTypeName, int securityType) throws DataAccessException {
		long result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// Binds the same three values in the same order as listProductType.
			result = mapper.getRowCountWithSecurityType(
				new Object[] { StringUtil.wrappedByWildCard(productTypeCode), StringUtil.wrappedByWildCard(productTypeName), securityType  }
			);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long getRowCountWithoutSecurityType(String productTypeCode, String productTypeName) throws DataAccessException {
		long result = 0;

		try {
			ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);
			// Binds the same two wildcard-wrapped values as listProductTypeAll.
			result = mapper.getRowCountWithoutSecurityType(
				new Object[] { StringUtil.wrappedByWildCard(productTypeCode), StringUtil.wrappedByWildCard(productTypeName)  }
			);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/*
	 * Count dependent data at other tables,
	 * returning the count of the first table
	 * that references the product type
	 */
	public long countProductTypeAvailableIntegrity(UUID productTypeId) throws DataAccessException {
		long result = 0;
		ProductTypeMapper mapper = getSession().getMapper(ProductTypeMapper.class);

		try {
			// check referential integrity at ut_product
			result = mapper.countProductTypeIntegrityInUTProduct(new Object[] { productTypeId });
			// Returning from inside the try still runs the finally block, so the session is closed
			// on these early exits too. For example, 0 rows in ut_product and 3 in banca_product
			// return 3, and fi_product is never queried.
			if (result>0) return result;

			//check referential integrity at banca_product
			result = mapper.countProductTypeIntegrityInBancaProduct(new Object[] { productTypeId });
			if (result>0) return result;

			//check referential integrity at fi_product
			result = mapper.countProductTypeIntegrityInFIProduct(new Object[] { productTypeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Zero means none of the three tables referenced the product type, because fi_product's
		// count is returned only after the first two were zero.
		return result;
	}

}
