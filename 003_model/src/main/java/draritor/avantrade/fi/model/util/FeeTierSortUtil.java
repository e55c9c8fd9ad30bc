package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.domain.FeeTier;
import draritor.infinity.util.SerializableComparator;

import java.math.BigDecimal;

/**
 * Orders fee tiers by ascending upper bound amount. Neither bound may be null.
 */
public class FeeTierSortUtil implements SerializableComparator<FeeTier> {
	private static final long serialVersionUID = -6673134866318656961L;

	@Override
	public int compare(FeeTier o1, FeeTier o2) {
		FeeTier feeTier1 = o1;
		FeeTier feeTier2 = o2;
		BigDecimal value1 = feeTier1.getUpperBoundAmount();
		BigDecimal value2 = feeTier2.getUpperBoundAmount();
		// The amounts are compared exactly, so tiers differing by any fraction are ordered
		// consistently.
		return value1.compareTo(value2);
	}
}
