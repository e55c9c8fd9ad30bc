/*
 * Declares the MyBatis statements IPOOrderDAO calls for orders, documents, product search and
 * counters; the Object[] parameters are positional, so element order must stay as the DAO builds
 * it.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface IPOOrderMapper {
	public IPOOrder selectIpoOrderById(Object[] params);
	public int insertIpoOrder(IPOOrder ipoOrder);
	public int updateIpoOrder(IPOOrder ipoOrder);
	public int insertIpoDocument(IPODocument ipoDocument);
	public int insertIpoDocument(Object[] params);
	public List<IPOOrder> selectIPOOrderList(Object[] params);
	/**
	 * Returns the current counter; the DAO adds one.
	 */
	public long getIPOBidNumNextCounter(Object[] params);
	public long getIPOSecurityAccountNextCounter(Object[] params);
	public long countProductForIPO(Object[] params);
	public List<Product> selectProductForIPO(Object[] params, RowBounds rowbounds);
	public int updateIpoOrderForResubmit(IPOOrder ipoOrder);
}
