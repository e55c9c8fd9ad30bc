/*
 * Reads and writes bank branch records, their address and contacts, and several related lookups
 * through MyBatis mapper interfaces taken from the session that CommonDAO supplies. Methods that
 * touch the database share one shape: get a mapper from getSession(), make one or more mapper
 * calls inside a try that logs any exception and rethrows it as DataAccessException carrying
 * ReturnCode.ERROR_DATABASE_ACCESS, then call closeSession() in finally. The write methods chain
 * the branch, address and contact mappers and return the sum of the row counts they report. The
 * filtered list and count methods wrap code and name with StringUtil.wrappedByWildCard and pass
 * filters as positional Object[] arrays whose order must match the mapped statements, with
 * RowBounds for paging.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO for bank branch
 */
public class BranchDAO extends CommonDAO {
    /**
     * Used only to log the exception with its stack trace just before it is wrapped in
     * DataAccessException.
     */
    private static final Logger log = LogManager.getLogger(BranchDAO.class);

    /**
     * add a new branch record
     *
     * @param branch branch object
     * @return number of inserted record
     * @throws DataAccessException
     */
    public int addBranch(Branch branch) throws DataAccessException {
        // Inserts the branch, then its address, then the branch-address link, then each contact
        // followed by its branch-contact link, so each link row is written after the rows it
        // points to. The return value is the sum of reported rows: a branch with one address and
        // two contacts, each insert touching one row, gives 1 + 1 + 1 + 2 × (1 + 1) = 7.
        int result = 0;
        try {
            BranchMapper branchMapper = getSession().getMapper(BranchMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

            result = branchMapper.insertBranch(branch);

            result += addressMapper.insertAddress(branch.getBranchAddress());
            // The ids are read from the objects after both inserts have run; a null address throws
            // here at the latest, and the catch turns that into a DataAccessException.
            result += branchMapper.insertBranchAddress(new Object[]{branch.getBranchId(),
                    branch.getBranchAddress().getAddressId()});

            // A null contact list throws NullPointerException, wrapped like any database error; an
            // empty list adds nothing to the count.
            for (Contact contact : branch.getBranchContacts()) {
                result += contactMapper.insertContact(contact);
                // The second array element is the Contact object itself, not its id, unlike the
                // address link above that passes getAddressId().
                result += branchMapper.insertBranchContact(new Object[]{branch.getBranchId(), contact});
            }
        } catch (Exception ex) {
            // Any failure, including a NullPointerException from a missing address or contact
            // list, is logged and rethrown with the database-access return code and the original
            // exception as cause; rows written before the failure are not removed by this method.
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            // Reached whether the method returns or throws, so closeSession() is called on both
            // paths; every other method repeats this.
            closeSession();
        }

        return result;
    }

    /**
     * update a branch
     *
     * @param branch
     * @return number of updated record
     * @throws DataAccessException
     */
    public int updateBranch(Branch branch) throws DataAccessException {
        // Updates the branch and its address in place, then walks the contacts; the address is
        // only updated, never inserted, so an update that matches no row contributes 0 rather than
        // creating one.
        int result = 0;
        try {
            BranchMapper branchMapper = getSession().getMapper(BranchMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

            result = branchMapper.updateBranch(branch);
            result += addressMapper.updateAddress(branch.getBranchAddress());

            for (Contact contact : branch.getBranchContacts()) {
                // A contact without an id gets a random UUID first so the insert and the link row
                // carry an id, then falls through to updateContact as well. Example: one existing
                // and one new contact, each statement touching one row, gives 1 + 1 + 1 + (1 + 1 +
                // 1) = 6.
                if (contact.getContactId() == null) {
                    // in case of new contact is added
                    contact.setContactId(UUID.randomUUID());
                    result += contactMapper.insertContact(contact);
                    result += branchMapper.insertBranchContact(new Object[]{branch.getBranchId(), contact});
                }

                // update contact
                result += contactMapper.updateContact(contact);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * delete a branch
     *
     * @param branch
     * @return number of deleted record
     * @throws DataAccessException
     */
    public int deleteBranch(Branch branch) throws DataAccessException {
        // Deletes the branch row first, then its address, then each contact carried in the passed
        // object, and returns the summed row counts; contacts not in getBranchContacts() are left
        // untouched, so the caller should pass a branch with that list filled.
        int result = 0;
        try {
            BranchMapper branchMapper = getSession().getMapper(BranchMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

            result = branchMapper.deleteBranch(branch);
            result += addressMapper.deleteAddress(branch.getBranchAddress());

            for (Contact contact : branch.getBranchContacts()) {
                result += contactMapper.deleteContact(contact);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * get a branch object
     *
     * @param branchId
     * @return a branch object
     * @throws DataAccessException
     */
    public Branch getBranch(UUID branchId) throws DataAccessException {
        Branch branch = null;

        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // The id travels as a one-element Object[]; a single-object MyBatis mapper method
            // returns null when no row matches, so an unknown id yields null.
            branch = mapper.selectBranchById(new Object[]{branchId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return branch;
    }

    /**
     * list branch by branch code and branch name with pagination
     *
     * @param branchCode
     * @param branchName
     * @return list of branch
     * @throws DataAccessException
     */
    public List<Branch> listBranch(String branchCode, String branchName, UUID region, int offset, int limit) throws DataAccessException {
        List<Branch> list = null;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Filters go in the order code, name, region, each text filter wrapped by
            // StringUtil.wrappedByWildCard; RowBounds(offset, limit) makes MyBatis skip offset
            // rows and return at most limit, so offset 20 and limit 10 yields the 21st to 30th
            // matches. countBranch takes the same three filters for the total.
            list = mapper.selectBranch(new Object[]{StringUtil.wrappedByWildCard(branchCode),
                    StringUtil.wrappedByWildCard(branchName), region}, new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * @param branchCode
     * @param branchName
     * @param branchClass
     * @param ids
     * @param offset
     * @param limit
     * @return
     * @throws DataAccessException
     */
    public List<Branch> listBranchByClass(String branchCode, String branchName, UUID branchClass, List<UUID> ids, int offset, int limit) throws DataAccessException {
        List<Branch> list = null;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Four positional elements: wrapped code, wrapped name, branch class and the id list;
            // countBranchByClass builds the same array without paging, so the two stay in step
            // only if both change together.
            list = mapper.selectBranchAndClass(new Object[]{StringUtil.wrappedByWildCard(branchCode),
                    StringUtil.wrappedByWildCard(branchName)
                    , branchClass, ids}, new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * list branch by code and name
     *
     * @param branchCode
     * @param branchName
     * @return list of branch
     * @throws DataAccessException
     */
    public List<Branch> listBranchByCodeAndName(String branchCode, String branchName, List<UUID> ids, int offset, int limit) throws DataAccessException {
        List<Branch> list = null;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Three positional elements: wrapped code, wrapped name and the id list, paged by
            // RowBounds as in listBranch.
            list = mapper.selectBranchByCodeAndName(new Object[]{StringUtil.wrappedByWildCard(branchCode), StringUtil.wrappedByWildCard(branchName)
                    , ids}, new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * list branch by branch class
     *
     * @param branchClass
     * @return
     * @throws DataAccessException
     */
    public List<Branch> listBranchByClass(UUID branchClass) throws DataAccessException {
        List<Branch> list = null;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // No text filters and no RowBounds, so every branch the statement matches for the
            // class comes back in one list.
            list = mapper.selectBranchByClass(new Object[]{branchClass});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }

    /**
     * list branch by node list
     *
     * @param param
     * @return list of branch
     * @throws DataAccessException
     */
    public List<Branch> listBranchByNode(List<UUID> param) throws DataAccessException {

        List<Branch> list = null;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Unlike the other methods this one passes a Map, so the mapped statement refers to
            // the list by the key nodeIdList; renaming the key here without changing the statement
            // breaks the binding.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("nodeIdList", param);
            list = mapper.selectBranchByNodeList(paramMap);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;

    }


    /**
     * get the total number of branch
     *
     * @param branchCode
     * @param branchName
     * @return
     * @throws DataAccessException
     */
    public long countBranch(String branchCode, String branchName, UUID region) throws DataAccessException {
        long result = 0;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Same array as listBranch but without RowBounds, so it counts every match; for
            // example 45 matches with limit 10 means five pages, the last holding 5.
            result = mapper.selectCountBranch(new Object[]{StringUtil.wrappedByWildCard(branchCode),
                    StringUtil.wrappedByWildCard(branchName), region});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * @param branchCode
     * @param branchName
     * @param branchClass
     * @param ids
     * @return
     * @throws DataAccessException
     */
    public long countBranchByClass(String branchCode, String branchName, UUID branchClass, List<UUID> ids) throws DataAccessException {
        long result = 0;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Same four elements in the same order as listBranchByClass, giving the total for its
            // paging.
            result = mapper.selectCountBranchByClass(new Object[]{StringUtil.wrappedByWildCard(branchCode),
                    StringUtil.wrappedByWildCard(branchName), branchClass, ids});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Passes the code unchanged, without the wildcard wrapping the search methods apply.
     */
    public long countBranchByCode(String branchCode) throws DataAccessException {
        long result = 0;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            result = mapper.selectCountBranchByCode(branchCode);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * get version date of branch
     *
     * @param branchId
     * @return
     * @throws DataAccessException
     */
    public Date getBranchVersionDate(UUID branchId) throws DataAccessException {
        Date versionDate = null;

        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Returns the version date stored for the branch id, or null when no row matches.
            versionDate = mapper.selectVersionDate(new Object[]{branchId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return versionDate;
    }

    public long countBranchRefIntegrity(UUID branchId) {
        //result 0 means can be deleted, > 0 cannot be deleted

        return 0;
    }

    /**
     * Counts with wrapped code, wrapped name and the id list, in the same order
     * listBranchByCodeAndName uses.
     */
    public long getRowCountByCodeOrName(String branchCode, String branchName, List<UUID> ids) throws DataAccessException {
        long result = 0;

        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            result = mapper.selectCountBranchByCodeOrName(new Object[]{StringUtil.wrappedByWildCard(branchCode), StringUtil.wrappedByWildCard(branchName)
                    , ids});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * The bank type goes to the mapper as a bare short, not wrapped in an Object[]; the result is
     * null when no bank matches.
     */
    public Bank selectBank(short bankType) throws DataAccessException {
        Bank result = null;
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            result = mapper.selectBank(bankType);

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;

    }

    /**
     * Exact code with no wildcard; this is a single-result lookup, so more than one matching row
     * makes MyBatis throw, which surfaces as DataAccessException.
     */
    public Branch selectBranchByCode(String branchCode) throws DataAccessException {
        Branch branch = null;

        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            branch = mapper.selectBranchByCode(branchCode);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return branch;
    }

    /**
     * Runs eleven reference counts in a fixed order (user, sales, customer, UTProduct, FIProduct,
     * BAProduct, SettlementAccounts, UTTrx, FITrx, BATrx, FIIPO) and returns the first count above
     * 0 without running the rest; 0 means none found a reference. Example: 0 users and 3 sales
     * returns 3 and skips the other nine queries, so the value is the count of one kind, not a
     * total. The mapper's int counts are widened to long.
     */
    public long countBranchAvailableIntegrity(UUID branchId) throws DataAccessException {
        long result = 0;
        BranchMapper mapper = getSession().getMapper(BranchMapper.class);
        // The same one-element array is reused for every count.
        Object[] param = {branchId};
        try {
            result = mapper.countUserForIntegrity(param);
            if (result > 0) {
                // Returning from inside try still runs the finally block, so closeSession() is
                // called on each of these early returns.
                return result;
            }

            //jika user berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countSalesForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika sales berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countCustomerForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika customer berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countUTProductForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika reksadana berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countFIProductForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika fixed income berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countBAProductForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika banca atau broker berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countSettlementAccountsForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika settlement account berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countUTTrxForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika transaksi reksadana berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countFITrxForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika transaksi fixed income berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countBATrxForIntegrity(param);
            if (result > 0) {
                return result;
            }

            //jika transaksi banca atau broker berelasi dengan cabang, maka cabang tidak bisa dihapus

            result = mapper.countFIIPOForIntegrity(param);

            //jika IPO fixed income berelasi dengan cabang, maka cabang tidak bisa dihapus

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        // Reached only when all earlier counts were 0, so this holds the FIIPO count, which may
        // itself be 0.
        return result;
    }

    public String getBranchCodeByUserLoginId(String loginId) throws DataAccessException {
        String branchCode = null;

        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // The login id is passed as a bare String; the result is null when no row matches.
            branchCode = mapper.getBranchCodeByUserLoginId(loginId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return branchCode;
    }

    public Branch getBranchByUserId(UUID userId) throws DataAccessException {
        Branch result = null;
        Object[] param = {userId};
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // The user id goes in a one-element Object[]; null comes back when no branch matches.
            result = mapper.getBranchByUserId(param);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    public List<Branch> selectBranchByLookupCode(String code) throws DataAccessException {

        List<Branch> result = null;
        Object[] param = {code};
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // The code goes in a one-element Object[] and is not wildcard-wrapped, unlike the
            // search methods.
            result = mapper.selectBranchByLookupCode(param);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;

    }

    public List<Branch> selectBranchForAffiliateById(UUID branchId)
            throws DataAccessException {
        List<Branch> result = null;
        Object[] param = {branchId};
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            // Returns a list, so several branches may match one id; MyBatis gives an empty list
            // when none match.
            result = mapper.selectBranchForAffiliateById(param);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    public List<Branch> selectBranchChild(String lookupCode1, UUID branchId, String lookupCode2, String lookupCode3)
            throws DataAccessException {
        List<Branch> result = null;
        // Positional order is lookupCode1, branchId, lookupCode2, lookupCode3, with the id between
        // the first and second codes; the mapped statement reads them by position, so reordering
        // the parameters here shifts every binding.
        Object[] param = {lookupCode1, branchId, lookupCode2, lookupCode3};
        try {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);
            result = mapper.selectBranchChild(param);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

}
