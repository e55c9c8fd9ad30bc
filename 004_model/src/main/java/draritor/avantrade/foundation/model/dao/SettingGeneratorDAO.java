/*
 * Reads and writes setting generators, their attached product rows, and the products they can use,
 * through a mapper taken from the inherited session. Every method opens the session, runs its
 * mapper calls, and closes the session in finally, so no session outlives a call. Any failure is
 * logged and rethrown as DataAccessException carrying the database-access return code. Query
 * arguments go to the mapper as positional Object arrays, so their order must match the mapper's
 * statements. The update method loads the stored header and products first, then compares them
 * with the incoming list.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingGeneratorDAO extends DAOHelper {

	private static final Logger log = LogManager.getLogger(SettingGeneratorDAO.class);

	public List<Product> getUTProducts() throws DataAccessException {
		List<Product> lstProduct = null;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			lstProduct = mapper.getUTProducts();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return lstProduct;
	}

	public Product getUTProduct(UUID productCode) throws DataAccessException {
		Product product = null;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			product = mapper.getUTProduct(new Object[] { productCode });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return product;
	}

	/**
	 * Filters by custody, product type and setting generator in that array order; reordering the
	 * array changes which value each position of the statement receives.
	 */
	public List<Product> getUTProducts(UUID custodyId, UUID productTypeId, UUID settingGeneratorId) throws DataAccessException {
		List<Product> products = null;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			products = mapper.listUTProduct(new Object[] { custodyId, productTypeId, settingGeneratorId });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	/**
	 * The return inside try still runs the finally block, so the session is closed before the
	 * caller gets the result.
	 */
	public SettingGenerator getSettingGeneratorProductByProductId(UUID productId) throws DataAccessException {
		SettingGenerator settingGenerator;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			settingGenerator = mapper.selectSettingGeneratorProductByProductId(new Object[] { productId });
			return settingGenerator;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
	}

	public List<SettingGenerator> getUTSettingGenerator(UUID custodyId, UUID productTypeId) throws DataAccessException {
		List<SettingGenerator> lstSettingGenerator = null;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			lstSettingGenerator = mapper.getUTSettingGenerator(new Object[] { custodyId, productTypeId });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return lstSettingGenerator;
	}

	/**
	 * Loads the header first and attaches its product rows only when a header was found; with no
	 * header the method returns null and skips the second query.
	 */
	public SettingGenerator getSettingGeneratorProductById(UUID settingGeneratorId) throws DataAccessException {
		SettingGenerator settingGenerator = null;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			settingGenerator = mapper.selectSettingGeneratorById(new Object[] { settingGeneratorId });
		if (settingGenerator != null) {
			settingGenerator.setProducts(mapper.selectSettingGeneratorProductBySettingGeneratorId(new Object[] { settingGeneratorId }));
		}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return settingGenerator;
	}
	/**
	 * Writes the header and then each attached product row as given, without generating entry ids.
	 * The result sums the counts, e.g. a header with three products that each write one row
	 * returns 4. A null product list writes the header only.
	 */
	public int insertSettingGenerator(SettingGenerator settingGenerator) throws DataAccessException {
		int result = 0;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			result = mapper.insertSettingGenerator(settingGenerator);
			if (settingGenerator.getProducts() != null) {
				for (SettingGeneratorProduct sgp : settingGenerator.getProducts()) {
					result += mapper.insertSettingGeneratorProduct(sgp);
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

	public int updateSettingGenerator(SettingGenerator settingGenerator) throws DataAccessException {
		int result = 0;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			// Loads the stored header and its products before the update so the incoming list can
			// be compared with what was stored.
			SettingGenerator oldSetGen = mapper.selectSettingGeneratorById(new Object[] { settingGenerator.getSettingGeneratorId() });
			if (oldSetGen != null) {
				oldSetGen.setProducts(mapper.selectSettingGeneratorProductBySettingGeneratorId(new Object[] { settingGenerator.getSettingGeneratorId() }));
			}
			// The header update runs whether or not a stored header was found, but the product
			// comparison below only runs when both the incoming list and the stored header exist.
			result = mapper.updateSettingGenerator(settingGenerator);
			List<SettingGeneratorProduct> products = settingGenerator.getProducts();
			if (products != null && oldSetGen != null) {
				List<SettingGeneratorProduct> oldProducts = oldSetGen.getProducts();
				// insert the products that are not stored yet
				for (SettingGeneratorProduct sgp : products) {
					boolean found = false;
					if (oldProducts != null) {
						for (SettingGeneratorProduct oldSgp : oldProducts) {
							// Two entries count as the same only when product id, setting
							// generator id and entry id all match; the getters on the stored entry
							// are dereferenced, so stored entries need all three set.
							if (oldSgp.getProductId().equals(sgp.getProductId()) && oldSgp.getSettingGeneratorId().equals(sgp.getSettingGeneratorId()) && oldSgp.getSettingGeneratorProductId().equals(sgp.getSettingGeneratorProductId())) {
								found = true;
								break;
						}
					}
				} 
				if (!found) {
					// An incoming entry with no match gets a fresh random entry id before insert,
					// e.g. stored {A,B} and incoming {B,C} inserts C under a new id.
					sgp.setSettingGeneratorProductId(UUID.randomUUID());
					result += mapper.insertSettingGeneratorProduct(sgp);
				}
			}
			// delete the stored products that are no longer present
			if (oldProducts != null) {
				for (SettingGeneratorProduct oldSgp : oldProducts) {
					boolean found = false;
					// products is non-null here because this block sits inside the check on the
					// incoming list.
					for (SettingGeneratorProduct sgp : products) {
						if (oldSgp.getProductId().equals(sgp.getProductId()) && oldSgp.getSettingGeneratorId().equals(sgp.getSettingGeneratorId()) && oldSgp.getSettingGeneratorProductId().equals(sgp.getSettingGeneratorProductId())) {
							found = true;
							break;
						}
					}
					if (!found) {
						// Continuing the example, A has no incoming match and is deleted, B with
						// matching ids stays untouched, and the method returns the header count
						// plus 1 insert plus 1 delete.
						result += mapper.deleteSettingGeneratorProductByProductId(oldSgp);
					}
				}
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

	public int deleteSettingGenerator(SettingGenerator settingGenerator) throws DataAccessException {
		int result = 0;
		try {
			SettingGeneratorMapper mapper = getSession().getMapper(SettingGeneratorMapper.class);
			// Removes the header and then its product rows in the same session, returning both
			// counts added together.
			result = mapper.deleteSettingGenerator(settingGenerator);
			result += mapper.deleteSettingGeneratorProduct(settingGenerator);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
