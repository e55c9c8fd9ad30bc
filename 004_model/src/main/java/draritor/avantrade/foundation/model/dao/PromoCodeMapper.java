/*
 * Declares the MyBatis mapper that PromoCodeDAO obtains through getSession().getMapper. Most
 * methods take one Object array of positional values; insertPromoCode, updatePromoCode and
 * deletePromoCode take the PromoCode itself. The list queries used for paging also take a
 * RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface PromoCodeMapper {

    long countPromoCodeByPromoCode(Object[] param);
    long countPromoCodeByPromoCodeName(Object[] param);
    long countPromoCodeIntegrityInTransaction(Object[] param);
    Date getPromoCodeVersionDate(Object[] param);
    /**
     * The write methods return an int row count, which PromoCodeDAO adds up across the header,
     * link and fee-tier statements.
     */
    int insertPromoCode(PromoCode promoCode);
    int insertPromoCodeProduct(Object[] param);
    int deletePromoCodeProduct(Object[] param);
    int insertPromoCodeFeeTier(Object[] param);
    int deletePromoCodeFeeTier(Object[] param);
    int updatePromoCode(PromoCode promoCode);
    int deletePromoCode(PromoCode promoCode);
    List<Product> selectProductLookup(Object[] param);
    Product selectProductLookupById(Object[] param);

    /**
     * The three promo-code list variants share one parameter layout of [code pattern, name
     * pattern, status, date], and searchPromoCode picks among them by status.
     */
    List<PromoCode> selectPromoCode(Object[] param, RowBounds bounds);
    List<PromoCode> selectPromoCodeActive(Object[] param, RowBounds bounds);
    List<PromoCode> selectPromoCodeInactive(Object[] param, RowBounds bounds);
    List<PromoCode> selectPromoCodeTrx(Object[] param);
    List<PromoCodeFeeTier> selectFeeTierByPromoCodeId(Object[] param);
    PromoCode selectPromoCodeById(Object[] param);
    long selectCountPromoCodeForPage(Object[] param);
    List<Product> selectProductByPromoCodeId(Object[] param);
	InvestmentManager selectInvestmentManagerLookupById(Object[] param);
    List<Product> selectProductList(Object[] param, RowBounds bounds);
}
