/*
 * Statement signatures that the HtH import-file DAO resolves through its session, one for each
 * flag update or filename lookup.
 */
package draritor.avantrade.sinvest.model.dao;

public interface SinvestHtHImportFileMapper {	
	void updateSinvestHtHProcessedFileFlagging(String filename);
	
	String selectNextGeneratedFileName();
	
	void updateSinvestHtHConsumedFileFlagging(String filename);
	
	String selectNextUpdatedFileName();
}
