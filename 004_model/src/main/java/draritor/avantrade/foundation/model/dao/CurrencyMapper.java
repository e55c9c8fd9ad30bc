/*
 * Declares the currency operations that MyBatis binds to mapped statements by method name, for
 * CurrencyDAO to call. Filter values arrive positionally in Object[] parameters, and RowBounds
 * arguments drive paging instead of binding into SQL.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Currency;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * 
 * Mapper interface for Currency.
 *
 */
public interface CurrencyMapper {

	public int updateCurrency(Currency currency);

	/**
	 * The argument is the currency code that CurrencyDAO.getCurrency passes in.
	 */
	public Currency selectCurrencyById(String currencyCode);

	public List<Currency> selectCurrency(RowBounds bounds);

	public List<Currency> selectActiveCurrency();

	public long selectCountCurrency();

	public Date selectCurrencyVersionDateById(String currencyCode);

	public long countCurrencyByCode(Object[] obj);

	public long countCurrencyByName(Object[] obj);

	public long countCurrencyByNameAndCode(Object[] obj);

	/**
	 * The array holds the wrapped code at index 0 and the wrapped name at index 1.
	 */
	public List<Currency> searchCurrency(Object[] objs, RowBounds bounds);

        public Currency selectCurrencyByNumericCode(String numericCode);
}
