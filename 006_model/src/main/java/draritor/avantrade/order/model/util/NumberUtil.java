/*
 * Formats a BigDecimal through a new DecimalFormat on each call; CURRENCY_PATTERN groups thousands
 * and shows at most four decimals.
 */
package draritor.avantrade.order.model.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtil {
	public static final String CURRENCY_PATTERN = "###,###.####"; 
	
	public static String decimalFormat(String pattern, BigDecimal value) {

		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
	}

}
