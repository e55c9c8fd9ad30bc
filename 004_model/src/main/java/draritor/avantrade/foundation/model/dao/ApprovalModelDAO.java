package draritor.avantrade.foundation.model.dao;

/**
 * ApprovalModelDAO untuk menangani objek approval model di dalam
 * database
 */
public class ApprovalModelDAO extends CommonDAO {

}
