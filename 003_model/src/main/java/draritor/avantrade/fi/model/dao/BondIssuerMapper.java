/*
 * MyBatis mapper interface behind BondIssuerDAO; most methods take an Object[] of positional
 * parameters, and the int results are affected-row counts that the DAO sums.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BondIssuerSearchResult;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface BondIssuerMapper {
	int insertBondIssuer(BondIssuer bondIssuer);
	int insertBondIssuerAddress(Object[] params);
	int insertBondIssuerContact(Object [] params);
	int updateBondIssuer(BondIssuer bondIssuer);
	int deleteBondIssuer(BondIssuer bondIssuer);
	BondIssuer selectBondIssuerById(Object [] params);
	/**
	 * Paged variant used by listBondIssuer; getAllBondIssuer uses the overload without RowBounds
	 * declared below.
	 */
	List<BondIssuerSearchResult> selectBondIssuers(Object [] params, RowBounds rowBounds);
	long countBondIssuerForPaging(Object [] params);
	long countBondIssuerByCode(String bondIssuerCode);
	Date getBondIssuerVersionDate(Object[] params );
	public long countBondIssuerAvailableIntegrity(Object [] params);
	public List<BondIssuerSearchResult> selectBondIssuers(Object [] params);
}
