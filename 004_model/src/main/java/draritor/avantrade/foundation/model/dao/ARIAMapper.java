/*
 * MyBatis mapper behind ARIADAO; each query takes positional parameters packed in an Object array.
 */
package draritor.avantrade.foundation.model.dao;

import java.util.List;
import java.util.Map;

public interface ARIAMapper {
	List<Map<String, Object>> loadTransactionList(Object[] params);
	List<Map<String, Object>> loadAumList(Object[] params);
	List<Map<String, Object>> loadWaperdList(Object[] params);
}
