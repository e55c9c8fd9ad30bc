/*
 * Declares the branch statements that BranchDAO reaches through getMapper; MyBatis binds each
 * method to the mapped statement of the same name, and most take a positional Object[] whose
 * element order must match what BranchDAO builds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

/**
 * Branch mapper
 */
public interface BranchMapper {

    int insertBranch(Branch branch);

    /**
     * Receives {branchId, addressId} from addBranch.
     */
    int insertBranchAddress(Object[] params);
    
    /**
     * Receives {branchId, Contact} from BranchDAO, the second element being the whole contact
     * object.
     */
    int insertBranchContact(Object[] params);

    int updateBranch(Branch branch);

    int deleteBranch(Branch branch);

    Branch selectBranchById(Object[] params);

    /**
     * The RowBounds argument carries offset and limit for paging and is not part of the statement
     * parameters.
     */
    List<Branch> selectBranchAndClass(Object[] params, RowBounds rowBounds);

    List<Branch> selectBranch(Object[] params, RowBounds rowBounds);

    List<Branch> selectBranchByCodeAndName(Object[] params, RowBounds rowBounds);

    List<Branch> selectBranchByClass(Object[] params);

    long selectCountBranch(Object[] params);

    long selectCountBranchByClass(Object[] params);

    long selectCountBranchByCode(String branchCode);

    Date selectVersionDate(Object[] params);

    long countBranchRefIntegrity(Object[] params);

    long selectCountBranchByCodeOrName(Object[] params);

    Bank selectBank(short bankType);

    List<Branch> selectListBranchPopup(Object[] params, RowBounds rowBounds);

    long countBranchPopup(Object[] params);

    /**
     * Takes a Map whose key nodeIdList holds the list of node ids.
     */
    List<Branch> selectBranchByNodeList(Map<String, Object> params);

    Branch selectBranchByCode(String branchCode);

    /**
     * The integrity counts return int; BranchDAO widens them to long.
     */
    int countUserForIntegrity(Object[] params);

    int countSalesForIntegrity(Object[] params);

    int countCustomerForIntegrity(Object[] params);

    int countUTProductForIntegrity(Object[] params);

    int countFIProductForIntegrity(Object[] params);

    int countBAProductForIntegrity(Object[] params);

    int countSettlementAccountsForIntegrity(Object[] params);

    int countUTTrxForIntegrity(Object[] params);

    int countFITrxForIntegrity(Object[] params);
    
    int countFIIPOForIntegrity(Object[] params);

    int countBATrxForIntegrity(Object[] params);
    
    String getBranchCodeByUserLoginId(String loginId);
    
    Branch getBranchByUserId(Object[] params);
    
    List<Branch> selectBranchByLookupCode(Object[] params);
    
    List<Branch> selectBranchForAffiliateById(Object[] params);
    List<Branch> selectBranchChild(Object[] params);
    
}
