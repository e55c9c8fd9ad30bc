package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.UUID;

/**
 * Array-taking methods read their arguments by position. The comments above say trx ids go in as
 * bytes, not as UUID.
 */
public interface CancellationMapper {

    /**
    * Fetch {@link Cancellation} according to given id 
    * 
    * @param cancellationId a cancellation id that used to fetch {@link Cancellation}
    * @return Cancellation {@link Cancellation} according to given id
    */
    public Cancellation selectCancellationById(UUID cancellationId);

    /**
    * Fetch {@link Cancellation} according to given trx id 
    * 
    * @param params an array of length 1 that contains trx id bytes
    * @return Cancellation {@link Cancellation} according to given trx id
    */
    public Cancellation selectCancellationByTrxId(Object[] params);

    /**
    * Insert {@link Cancellation} 
    * 
    * @param cancellation a cancellation to insert
    * @return int 1 if success and 0 if failed  
    */
    public int insertCancellation(Cancellation cancellation);

    /**
    * Update {@link Cancellation} 
    * 
    * @param cancellation a cancellation to update
    * @return int 1 if success and 0 if failed   
    */
    public int updateCancellation(Cancellation cancellation);

    /**
    * Update dependency amount to UT Cancellations 
    * 
    * @param params an array of length 1 that contains trx id bytes
    * @return int 1 if success and 0 if failed   
    */
    public int addTrxToUTCancellations(Object[] params);
    
	/**
	 * Returns a count as long, not the 1-or-0 int that the insert and update methods return.
	 */
	public long countRejectSettlementByTrxId(Object[] params);

    public int updateTransaction(Transaction transaction);
    
    /**
     * Like the count above, this takes its trx id by position in the array.
     */
    public long countRejectBatchByTrxId(Object[] params);
    
    public long countRejectCancellationByTrxId(Object[] params);

    /**
     * This overloads insertCancellation(Cancellation). An Object[] argument picks this variant,
     * and a Cancellation argument picks the other.
     */
    public int insertCancellation(Object[] params);
    
    /**
     * The name implies trx id and status are both passed in the array, in that order.
     */
    public int updateCancellationByTrxIdAndStatus(Object[] params);
}
