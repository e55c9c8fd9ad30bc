/*
 * Mapper for combined-statement processing: six parameterless int calls plus insertDpkData, which
 * takes an object array.
 */
package draritor.avantrade.foundation.model.dao;

public interface CombinedStatementMapper {
	int processCustomerRiskProfile();
	int processCustomerData();
	int processFIPortfolioData();
	int processUTPortfolioData();
	int processBAPortfolioData();
	int processCurrencyData();
	int insertDpkData(Object[] domain);
}
