/*
 * Reads and writes a customer's account data (settlement accounts, investment accounts, their
 * holders and investment account mappings) through named statements run on the session from
 * CommonDAO. addAccount and updateAccount first load the stored account with getAccount, then
 * reconcile it with the submitted one. Stored children missing from the submission go to delete
 * statements, children matched by id are updated, and new ones are inserted. Holders are
 * reconciled per investment account by customer id. Most lookup, count and check methods run one
 * statement and close the session in a finally block, and caught exceptions are logged and
 * rethrown as DataAccessException carrying the database access return code.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.InvestmentAccountMapping;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccountStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Methods reach the database through getSession() inherited from CommonDAO, and most of them end
 * with closeSession(). Statement ids are built from a domain class name plus a suffix, or written
 * out in full.
 */
public class AccountDAO extends CommonDAO {

	static final Logger logger = LogManager.getLogger(AccountDAO.class);
	
	/**
	 * Reconciles the stored account for account.getCustomerId() with the submitted one in four
	 * passes: stored settlement accounts, submitted settlement accounts, stored investment
	 * accounts, then submitted investment accounts. It returns the sum of the row counts reported
	 * by every insert, update and delete. It returns the INVALID_REFERENTIAL_INTEGRITY code
	 * instead when a stored settlement account that is about to be dropped still has holders
	 * counted against it. Example: stored settlements {A, B} and submitted {B, C} delete A, update
	 * B and insert C.
	 */
	public int addAccount(Account account) throws DataAccessException{
		int result = 0;
		logger.debug("****** Starting Add Account");
		
		// The stored state is loaded before any write. A null result means nothing is stored yet,
		// so both stored lists below start empty and every submitted child takes the insert
		// branch.
		Account accountDb = this.getAccount(account.getCustomerId());
		
		List<SettlementAccount> settlementAccounts = account.getSettlementAccounts();
		List<SettlementAccount> settlementAccountsDb;
		if(accountDb != null)
			settlementAccountsDb = accountDb.getSettlementAccounts();
		else
			settlementAccountsDb = new ArrayList<SettlementAccount>();
		// flag records a match in the insert-or-update passes. flag1 records a match in the first
		// pass and is reset to 0 for each stored settlement account.
		boolean flag = false;
		int flag1 = 0;
		
		// Pass 1 looks for stored settlement accounts whose id appears in no submitted entry;
		// those are the candidates for deletion. This loop has entries only when accountDb is
		// non-null, which keeps accountDb.getCustomerId() below from meeting a null.
		for (Iterator<SettlementAccount> dbSettlementIterator = settlementAccountsDb.iterator(); dbSettlementIterator.hasNext();) {
			SettlementAccount settlementAccountDb = dbSettlementIterator.next();
			flag1 = 0;
			for (Iterator<SettlementAccount> settlementIterator = settlementAccounts.iterator(); settlementIterator.hasNext();) {
				SettlementAccount settlementAccount = settlementIterator.next();
				if(settlementAccountDb.getStlAccountId().equals(settlementAccount.getStlAccountId())){
					flag1 = 1;
					break;
				}
			}
			if(flag1 == 0){
				
				long check = 0;
				try {
					// Counts the investment holders tied to this settlement account for the stored
					// customer id. The statement receives the settlement id and the customer id in
					// that order.
					check = this.getSession().selectOne(InvestmentAccount.class.getName() + ".countInvestmentHolderBySettlementId",new Object[]{settlementAccountDb.getStlAccountId(), accountDb.getCustomerId()});
				} catch (Exception ex) {
					logger.error(ex.getMessage(),ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
				
				// Deletion happens only when the count is zero. Any positive count aborts the
				// whole method at the return below.
				if(check < 1){
					try {
						logger.debug("****** Delete Settlement Account");
						// Both the settlement row and its integration row are removed. The
						// integration row is keyed by the submitted cif and the stored account
						// number, and each row count is added to result.
						result += this.getSession().update(SettlementAccount.class.getName() + ".deleteSettlementAccount", settlementAccountDb);
						result += this.getSession().update(SettlementAccount.class.getName() + ".deleteSettlementAccountIntegration", new Object[]{account.getCif(), settlementAccountDb.getStlAccountNo()});
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
				} else {
					// Returns before the remaining passes run. Deletions already issued earlier in
					// this loop are not reversed by this method.
					return ReturnCode.INVALID_REFERENTIAL_INTEGRITY.getCode();
				}
			}
		}
	
		// Pass 2 handles each submitted settlement account: it is updated when its id matches a
		// stored one and inserted otherwise. flag is reset per entry, and break stops the scan at
		// the first match.
		for (Iterator<SettlementAccount> settlementIterator = settlementAccounts.iterator(); settlementIterator.hasNext();) {
			SettlementAccount settlementAccount = settlementIterator.next();
			flag = false;
			for (Iterator<SettlementAccount> dbSettlementIterator = settlementAccountsDb.iterator(); dbSettlementIterator.hasNext();) {
				SettlementAccount settlementAccountDb = dbSettlementIterator.next();
				if(settlementAccount.getStlAccountId().equals(settlementAccountDb.getStlAccountId())){
					try {
						logger.debug("****** Update Settlement Account");
						result += this.getSession().update(SettlementAccount.class.getName() + ".updateSettlementAccount", settlementAccount);
						flag = true;
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
					break;
				}
			}
			if(!flag){
				logger.debug("****** Insert Settlement Account");
				try {
					// A new settlement row is bound to the customer id. Its integration row gets
					// the cif, the account number and the literal 1 as its third parameter.
					result += this.getSession().insert(SettlementAccount.class.getName() + ".addSettlementAccount", new Object[]{settlementAccount, account.getCustomerId()});
					result += this.getSession().insert(SettlementAccount.class.getName() + ".addSettlementAccountIntegration", new Object[]{account.getCif(), settlementAccount.getStlAccountNo(), 1});
				} catch (Exception ex) {
					logger.error(ex.getMessage(),ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
			}
		}
		
		// Investment accounts follow the same pattern as settlement accounts with a different
		// guard. A stored account missing from the submission is deleted only when its balance
		// count is zero; otherwise it is kept without returning an error code.
		List<InvestmentAccount> invesmentacAccounts = account.getInvestmentAccounts();
		List<InvestmentAccount> invesmentacAccountsDb;
		if(accountDb != null)
			invesmentacAccountsDb = accountDb.getInvestmentAccounts();
		else
			invesmentacAccountsDb = new ArrayList<InvestmentAccount>();
		
		// Pass 3 scans stored investment accounts for ids absent from the submitted list, with
		// flag reused as the match marker.
		for (Iterator<InvestmentAccount> dbInvestmentIterator = invesmentacAccountsDb.iterator(); dbInvestmentIterator.hasNext();) {
			InvestmentAccount investmentAccountDb = dbInvestmentIterator.next();
			
			flag = false;
			for (Iterator<InvestmentAccount> investmentIterator = invesmentacAccounts.iterator(); investmentIterator.hasNext();) {
				InvestmentAccount investmentAccount = investmentIterator.next();
				if(investmentAccountDb.getInvAccountId().equals(investmentAccount.getInvAccountId())){
					flag = true;
					break;
				}
			}
			
			if(!flag){
				long check = 0;
				try{
					// Counts balances for the stored investment account id. The result decides
					// between deleting the account and keeping it.
					check = this.getSession().selectOne(Account.class.getName() + ".selectCountAccountBalance", new Object[]{investmentAccountDb.getInvAccountId()});
				} catch (Exception ex) {
					logger.error(ex.getMessage(),ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
				// Example: a dropped account with 0 balance rows is deleted; one with 3 rows is
				// only logged and stays stored.
				if(check == 0){
					try {
						logger.debug("****** Delete Investment Account");
						result += this.getSession().update(InvestmentAccount.class.getName() + ".deleteInvestmentAccount", investmentAccountDb);
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
				} else {
					logger.debug("count balance != 0");
				}
			}
		}
		// Pass 4 handles each submitted investment account. If its id is stored, the account is
		// updated and its holders are reconciled. If not, it is inserted with today's date,
		// followed by all of its holders.
		for (Iterator<InvestmentAccount> investmentIterator = invesmentacAccounts.iterator(); investmentIterator.hasNext();) {
			InvestmentAccount investmentAccount = investmentIterator.next();
			List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
			flag = false;
			for (Iterator<InvestmentAccount> dbInvestmentIterator = invesmentacAccountsDb.iterator(); dbInvestmentIterator.hasNext();) {
				InvestmentAccount investmentAccountDb = dbInvestmentIterator.next();
				if(investmentAccount.getInvAccountId().equals(investmentAccountDb.getInvAccountId())){
					try {
						logger.debug("****** Update Investment Account");
						// The update uses the submitted object as is. The stored copy supplies
						// only the holder list for the comparison below.
						result += this.getSession().update(InvestmentAccount.class.getName() + ".updateInvestmentAccount", investmentAccount);
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
					// Holder reconciliation runs only on this matched branch and compares against
					// the stored account's holders.
					List<InvestmentHolder> investmentHoldersDb = investmentAccountDb.getInvestmentHolders();
					for (Iterator<InvestmentHolder> dbHolderIterator = investmentHoldersDb.iterator(); dbHolderIterator.hasNext();) {
						boolean flagInv = false;
						InvestmentHolder investmentHolderDb = dbHolderIterator.next();
						for (Iterator<InvestmentHolder> holderIterator = investmentHolders.iterator(); holderIterator.hasNext();) {
							InvestmentHolder investmentHolder = holderIterator.next();
							// There is no break here, so the scan runs to the end. flagInv stays
							// true once any submitted holder shares the stored holder's customer
							// id.
							if(investmentHolderDb.getCustomerId().equals(investmentHolder.getCustomerId())){
								flagInv = true;
							}
						}
						if(!flagInv){
							logger.debug("****** Delete Investment Holder");
							try {
								// A stored holder gone from the submission is deleted using the
								// stored holder object and the stored investment account id.
								result += this.getSession().delete(InvestmentAccount.class.getName() + ".deleteById", new Object[]{investmentHolderDb, investmentAccountDb.getInvAccountId()});
							} catch (Exception ex) {
								logger.error(ex.getMessage(),ex);
								throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
							}
						}
					}
				
					// Next, each submitted holder is updated when its customer id is already
					// stored and inserted otherwise. Deletions therefore precede updates and
					// inserts for the same account.
					for (Iterator<InvestmentHolder> holderIterator = investmentHolders.iterator(); holderIterator.hasNext();) {
						boolean flagInv = false;
						InvestmentHolder investmentHolder = holderIterator.next();
						for (Iterator<InvestmentHolder> dbHolderIterator = investmentHoldersDb.iterator(); dbHolderIterator.hasNext();) {
							InvestmentHolder investmentHolderDb = dbHolderIterator.next();
							if(investmentHolder.getCustomerId().equals(investmentHolderDb.getCustomerId())){
								try {
									logger.debug("****** Update Investment Holder");
									// The holder and the submitted investment account id are
									// passed together as one parameter array.
									result += this.getSession().update(InvestmentAccount.class.getName() + ".updateInvestmentHolder", new Object[]{investmentHolder, investmentAccount.getInvAccountId()});
									flagInv = true;
								} catch (Exception ex) {
									logger.error(ex.getMessage(),ex);
									throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
								}
								break;
							}
						}
						
						if(!flagInv){
							logger.debug("****** Insert Investment Holder");
							try {
								result += this.getSession().insert(InvestmentAccount.class.getName() + ".addInvestmentHolder", new Object[]{investmentHolder, investmentAccount.getInvAccountId()});
							} catch (Exception ex) {
								logger.error(ex.getMessage(),ex);
								throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
							}
						}
					}
					// Marks the account as matched so the insert branch below is skipped, and ends
					// the scan of stored accounts.
					flag = true;
					break;
				}
			}
			if(!flag){
				logger.debug("****** Insert Investment Account");
				try {
					// DateUtil.getDateOnly(new Date()) binds today's date as the second parameter
					// of the new investment account.
					result += this.getSession().insert(InvestmentAccount.class.getName() + ".addInvestmentAccount", new Object[]{investmentAccount, DateUtil.getDateOnly(new Date())});
				} catch (Exception ex) {
					logger.error(ex.getMessage(),ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
				// A newly inserted account has no stored holders to compare against, so every
				// submitted holder is inserted.
				for (Iterator<InvestmentHolder> holderIterator = investmentHolders.iterator(); holderIterator.hasNext();) {
					InvestmentHolder investmentHolder = holderIterator.next();
					logger.debug("****** Insert Investment Holder");
					try {
						result += this.getSession().insert(InvestmentAccount.class.getName() + ".addInvestmentHolder", new Object[]{investmentHolder, investmentAccount.getInvAccountId()});
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
				}
			}
		}
		// Reached only when no pass returned early or threw. The summed row count is then
		// returned.
		this.closeSession();
		
		return result;
	}
	
	/**
	 * Same reconciliation as addAccount, with three differences in this code. A missing stored
	 * account and null stored lists are replaced by empty ones. No count query guards the deletes.
	 * Investment accounts inserted here are collected so they can receive an investment account
	 * mapping at the end. Returns the summed row counts.
	 */
	public int updateAccount(Account account) throws DataAccessException{
		int result = 0;
		// Collects investment accounts inserted by this call; only these get a mapping after all
		// passes finish.
		List<InvestmentAccount> listNewAccount = new ArrayList<InvestmentAccount>();
		// Ends up holding the customer id of the first holder of the last submitted investment
		// account. It stays null when none are submitted, which skips the mapping step.
		UUID customerId = null;		
		logger.debug("****** Starting Add Account");

		// A missing stored account becomes an empty Account. Its lists are then checked for null
		// before use.
		Account accountDb = this.getAccount(account.getCustomerId());
		if(accountDb == null)
			accountDb = new Account();
		List<SettlementAccount> settlementAccounts = account.getSettlementAccounts();
		List<SettlementAccount> settlementAccountsDb = new ArrayList<SettlementAccount>();
		// The stored settlement list is used only when non-null; otherwise the empty list created
		// above stands.
		if(accountDb.getSettlementAccounts() != null )
			settlementAccountsDb = accountDb.getSettlementAccounts();
		boolean flag = false;
		int flag1 = 0;
		for (Iterator<SettlementAccount> dbSettlementIterator = settlementAccountsDb.iterator(); dbSettlementIterator.hasNext();) {
			SettlementAccount settlementAccountDb = dbSettlementIterator.next();
			flag1 = 0;
			for (Iterator<SettlementAccount> settlementIterator = settlementAccounts.iterator(); settlementIterator.hasNext();) {
				SettlementAccount settlementAccount = settlementIterator.next();
				// Unlike addAccount there is no break, so the scan finishes, but flag1 stays 1
				// once any submitted id matches.
				if(settlementAccountDb.getStlAccountId().equals(settlementAccount.getStlAccountId())){
					flag1 = 1;
				}
			}
			if(flag1 == 0){
				
				// No holder count is queried here. check stays 0, so each unmatched stored
				// settlement account takes the delete branch.
				long check = 0;
				
				if(check < 1){
					logger.debug("****** Delete Settlement Account");
					try {
						result += this.getSession().update(SettlementAccount.class.getName() + ".deleteSettlementAccount", settlementAccountDb);
						result += this.getSession().update(SettlementAccount.class.getName() + ".deleteSettlementAccountIntegration", new Object[]{account.getCif(), settlementAccountDb.getStlAccountNo()});
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
				} else {
					return ReturnCode.INVALID_REFERENTIAL_INTEGRITY.getCode();
				}
			}
		}
	
		// Insert-or-update pass for submitted settlement accounts, matching addAccount statement
		// for statement.
		for (Iterator<SettlementAccount> settlementIterator = settlementAccounts.iterator(); settlementIterator.hasNext();) {
			SettlementAccount settlementAccount = settlementIterator.next();
			flag = false;
			for (Iterator<SettlementAccount> dbSettlementIterator = settlementAccountsDb.iterator(); dbSettlementIterator.hasNext();) {
				SettlementAccount settlementAccountDb = dbSettlementIterator.next();
				if(settlementAccount.getStlAccountId().equals(settlementAccountDb.getStlAccountId())){
					try {
						logger.debug("****** Update Settlement Account");
						result += this.getSession().update(SettlementAccount.class.getName() + ".updateSettlementAccount", settlementAccount);
						flag = true;
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
					break;
				}
			}
			if(!flag){
				logger.debug("****** Insert Settlement Account");
				try {
					result += this.getSession().insert(SettlementAccount.class.getName() + ".addSettlementAccount", new Object[]{settlementAccount, account.getCustomerId()});
					result += this.getSession().insert(SettlementAccount.class.getName() + ".addSettlementAccountIntegration", new Object[]{account.getCif(), settlementAccount.getStlAccountNo(), 1});
				} catch (Exception ex) {
					logger.error(ex.getMessage(),ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
			}
		}
		
		List<InvestmentAccount> invesmentacAccounts = account.getInvestmentAccounts();
		// The stored investment list is used only when non-null, otherwise it stays the empty list
		// created here.
		List<InvestmentAccount> invesmentacAccountsDb = new ArrayList<InvestmentAccount>();
		if(accountDb.getInvestmentAccounts() != null)
			invesmentacAccountsDb = accountDb.getInvestmentAccounts();
		
		logger.info("inv accounts size: "+invesmentacAccounts.size());
		
		for (Iterator<InvestmentAccount> dbInvestmentIterator = invesmentacAccountsDb.iterator(); dbInvestmentIterator.hasNext();) {
			InvestmentAccount investmentAccountDb = dbInvestmentIterator.next();
			flag = false;
			for (Iterator<InvestmentAccount> investmentIterator = invesmentacAccounts.iterator(); investmentIterator.hasNext();) {
				InvestmentAccount investmentAccount = investmentIterator.next();
				if(investmentAccountDb.getInvAccountId().equals(investmentAccount.getInvAccountId())){
					flag = true;
					break;
				}
			}
			
			if(!flag){
				// As with settlements, no balance count is queried. check stays 0, so each stored
				// investment account missing from the submission is deleted.
				long check = 0;
				
				if(check == 0){
					logger.debug("****** Delete Investment Account");
					try {
						result += this.getSession().update(InvestmentAccount.class.getName() + ".deleteInvestmentAccount", investmentAccountDb);
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
				} else {
					logger.debug("count balance != 0");
				}
			}
		}
		
		
		// For each submitted investment account, holders are reconciled when the account is
		// matched; when it is unmatched, the account and all its holders are inserted.
		for (Iterator<InvestmentAccount> investmentIterator = invesmentacAccounts.iterator(); investmentIterator.hasNext();) {
			InvestmentAccount investmentAccount = investmentIterator.next();
			logger.info("enter loop : "+investmentAccount.getInvAccountName()+" "+investmentAccount.getInvAccountNo());
			List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
			// get(0) requires every submitted investment account to carry at least one holder. An
			// empty list throws IndexOutOfBoundsException before any write for that account.
			customerId = investmentHolders.get(0).getCustomerId();
			flag = false;
			for (Iterator<InvestmentAccount> dbInvestmentIterator = invesmentacAccountsDb.iterator(); dbInvestmentIterator.hasNext();) {
				InvestmentAccount investmentAccountDb = dbInvestmentIterator.next();
				if(investmentAccount.getInvAccountId().equals(investmentAccountDb.getInvAccountId())){
					logger.debug("****** Update Investment Account");
					try {
						result += this.getSession().update(InvestmentAccount.class.getName() + ".updateInvestmentAccount", investmentAccount);
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
					// Holders are compared by customer id, first deleting stored holders that are
					// not submitted, then updating or inserting submitted ones.
					List<InvestmentHolder> investmentHoldersDb = investmentAccountDb.getInvestmentHolders();
					for (Iterator<InvestmentHolder> dbHolderIterator = investmentHoldersDb.iterator(); dbHolderIterator.hasNext();) {
						boolean flagInv = false;
						InvestmentHolder investmentHolderDb = dbHolderIterator.next();
						for (Iterator<InvestmentHolder> holderIterator = investmentHolders.iterator(); holderIterator.hasNext();) {
							InvestmentHolder investmentHolder = holderIterator.next();
							if(investmentHolderDb.getCustomerId().equals(investmentHolder.getCustomerId())){
								flagInv = true;
							}
						}
						if(!flagInv){
							logger.debug("****** Delete Investment Holder");
							try {
								result += this.getSession().delete(InvestmentAccount.class.getName() + ".deleteById", new Object[]{investmentHolderDb, investmentAccountDb.getInvAccountId()});
							} catch (Exception ex) {
								logger.error(ex.getMessage(),ex);
								throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
							}
						}
					}
				
					for (Iterator<InvestmentHolder> holderIterator = investmentHolders.iterator(); holderIterator.hasNext();) {
						boolean flagInv = false;
						InvestmentHolder investmentHolder = holderIterator.next();
						for (Iterator<InvestmentHolder> dbHolderIterator = investmentHoldersDb.iterator(); dbHolderIterator.hasNext();) {
							InvestmentHolder investmentHolderDb = dbHolderIterator.next();
							if(investmentHolder.getCustomerId().equals(investmentHolderDb.getCustomerId())){
								try {
									logger.debug("****** Update Investment Holder");
									result += this.getSession().update(InvestmentAccount.class.getName() + ".updateInvestmentHolder", new Object[]{investmentHolder, investmentAccount.getInvAccountId()});
									flagInv = true;
								} catch (Exception ex) {
									logger.error(ex.getMessage(),ex);
									throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
								}
								break;
							}
						}
						
						if(!flagInv){
							logger.debug("****** Insert Investment Holder");
							try {
								result += this.getSession().insert(InvestmentAccount.class.getName() + ".addInvestmentHolder", new Object[]{investmentHolder, investmentAccount.getInvAccountId()});
							} catch (Exception ex) {
								logger.error(ex.getMessage(),ex);
								throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
							}
						}
					}
					flag = true;
					break;
				}
			}
			logger.info("flag : "+flag);
			// An unmatched account is inserted with today's date and then gets all its holders, as
			// in addAccount.
			if(!flag){
				logger.debug("****** Insert Investment Account");
				try {
					result += this.getSession().insert(InvestmentAccount.class.getName() + ".addInvestmentAccount", new Object[]{investmentAccount, DateUtil.getDateOnly(new Date())});
					// The account is recorded here so the mapping step after the loops can attach
					// a mapping to it.
					listNewAccount.add(investmentAccount);
				} catch (Exception ex) {
					logger.error(ex.getMessage(),ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
				for (Iterator<InvestmentHolder> holderIterator = investmentHolders.iterator(); holderIterator.hasNext();) {
					InvestmentHolder investmentHolder = holderIterator.next();
					logger.debug("****** Insert Investment Holder");
					try {
						result += this.getSession().insert(InvestmentAccount.class.getName() + ".addInvestmentHolder", new Object[]{investmentHolder, investmentAccount.getInvAccountId()});
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
					}
				}
			}
		}
		
		logger.debug("=================  customer id update account: "+customerId);
		// newly inserted investment accounts reuse the customer's existing IFUA mapping
		if(customerId != null){
			// The customer is loaded once, through the IFUA-specific query, for the customer id
			// picked from the holders above.
			Customer cust = getCustomerByIdForIfua(customerId);
			
			for (InvestmentAccount invAccNew : listNewAccount) {			
				// New accounts get no mapping when the customer has no client code.
				if(cust.getClientCode()!= null){
					// Looked up again for each new account. The first existing mapping row
					// supplies the fund unit account number, and a null result skips the mapping.
					InvestmentAccountMapping ifuaExisting = getExistingIfua(customerId);
					if(ifuaExisting != null){
						// Example: two new investment accounts plus an existing mapping give two
						// insertInvAccountMapping calls with the same client code and IFUA number
						// but distinct mapping ids.
						addInvAccountMapping(invAccNew, cust.getClientCode(), ifuaExisting.getInvFundUnitAccount());
					}
				}	
			}
		}
		// addInvAccountMapping leaves the session open, so this call closes it after the mappings
		// are inserted.
		this.closeSession();
		return result;
	}	

	/**
	 * Tries the full account query first. When that yields no row, it falls back to a
	 * settlement-only query. Returns null only when neither query finds the customer.
	 */
	public Account getAccount(UUID customerId) throws DataAccessException{
		Account account = null;
		try {
			account = this.getSession().selectOne(Account.class.getName() + ".selectAccountByCustomerId", new Object[]{customerId});
			if(account == null){
				// The fallback covers customers that have settlement accounts but none of the
				// investment data the first query returns.
				account = this.getSession().selectOne(Account.class.getName() + ".selectAccountSettOnlyByCustomerId", new Object[]{customerId});
				// Any investment accounts carried by the fallback row are cleared, so callers of a
				// settlement-only customer see an empty investment list rather than partial data.
				if(account != null && account.getInvestmentAccounts() != null)
					account.getInvestmentAccounts().clear();
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return account;
	}
	
	/**
	 * Loads only the customer record through the CustomerMapper interface. getMapper is called
	 * before the try, so a failure there propagates unwrapped rather than as DataAccessException.
	 */
	public Customer getCustomerById(UUID customerId) throws DataAccessException{
		Customer customer = null;
		CustomerMapper customerMapper = this.getSession().getMapper(CustomerMapper.class);
		try {
			customer = customerMapper.selectCustomerOnly(new Object[]{customerId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return customer;
	}
	
	/**
	 * Single settlement account by id, or null when selectOne finds no row.
	 */
	public SettlementAccount getSettlementAccount(UUID settlementId) throws DataAccessException{
		SettlementAccount account = null;
		try {
			account = this.getSession().selectOne(SettlementAccount.class.getName() + ".selectSettlementAccountById", new Object[]{settlementId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return account;
	}
	
	/**
	 * Settlement accounts for a customer id, returned as the raw list from selectList.
	 */
	public List<SettlementAccount> getSettlementAccountByCustId(UUID custId) throws DataAccessException{
		List settlementAccounts = null;
		try {
			settlementAccounts = this.getSession().selectList(SettlementAccount.class.getName() + ".selectSettlementAccount", new Object[]{custId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return settlementAccounts;
	}
	
	/**
	 * Returns the account's version date for the customer, or null when no row matches.
	 */
	public Date getAccountVersionDate(UUID customerId) throws DataAccessException{
		Date date = null;
		try {
			date = this.getSession().selectOne(Account.class.getName() + ".selectAccountVersionDateById", new Object[]{customerId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return date;
	}
	
	/**
	 * Searches customers by four text filters passed through StringUtil.wrappedByWildCard, plus
	 * customerType bound as given. RowBounds skips offset rows and returns at most limit rows.
	 */
	public List<Customer> getCustomerAccount(String custName, String cif, String invAccNo, String settAccNo, short customerType, int offset, int limit) throws DataAccessException {
		List customers = null;
		try {
			customers = this.getSession().selectList("draritor.avantrade.foundation.model.domain.Account.searchCustomerAccount", new Object[] {StringUtil.wrappedByWildCard(custName), StringUtil.wrappedByWildCard(cif), StringUtil.wrappedByWildCard(invAccNo), StringUtil.wrappedByWildCard(settAccNo), customerType}, new RowBounds(offset, limit));
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return customers;
	}
	
	/**
	 * Binds the same filter values as getCustomerAccount without paging, so it gives the total to
	 * pair with those pages. The Long result is unboxed, so the statement must return a count.
	 */
	public long countCustomerAccount(String custName, String cif, String invAccNo, String settAccNo, short customerType) throws DataAccessException {
		long count = 0;
		try {
			count = ((Long)this.getSession().selectOne("draritor.avantrade.foundation.model.domain.Account.countCustomerAccount", new Object[] {StringUtil.wrappedByWildCard(custName), StringUtil.wrappedByWildCard(cif), StringUtil.wrappedByWildCard(invAccNo), StringUtil.wrappedByWildCard(settAccNo), customerType})).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return count;
	}
	
	/**
	 * orderBy is passed to the statement as a parameter. The result is paged with
	 * RowBounds(offset, limit).
	 */
	public List<Customer> getCustomerAccountOwner(String cif, String firstName, String lastName, String orderBy, int offset, int limit) throws DataAccessException {
		List customers = null;
		try {
			customers = this.getSession().selectList("draritor.avantrade.foundation.model.domain.Account.searchSecondaryOwner", new Object[] {StringUtil.wrappedByWildCard(cif), StringUtil.wrappedByWildCard(firstName), StringUtil.wrappedByWildCard(lastName), orderBy}, new RowBounds(offset, limit));
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return customers;
	}
	
	/**
	 * Total for the secondary-owner search, using the same three wrapped filters as
	 * getCustomerAccountOwner but no orderBy and no paging.
	 */
	public long countCustomerForSecondaryOwner(String cif, String firstName, String lastName) throws DataAccessException {
		long count = 0;
		try {
			count = ((Long)this.getSession().selectOne("draritor.avantrade.foundation.model.domain.Account.countSecondaryOwner", new Object[] {StringUtil.wrappedByWildCard(cif), StringUtil.wrappedByWildCard(firstName), StringUtil.wrappedByWildCard(lastName)})).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return count;
	}
	
	/**
	 * Runs a statement with no parameters and returns its single row cast to Account. More than
	 * one row makes selectOne throw, which is rethrown as DataAccessException.
	 */
	public Account getCustId() throws DataAccessException {
		try {
			return (Account)this.getSession().selectOne("draritor.avantrade.foundation.model.domain.Account.getCustId");
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Same shape as getCustomId with a different statement id.
	 */
	public Account getCustId2() throws DataAccessException {
		try {
			return (Account)this.getSession().selectOne("draritor.avantrade.foundation.model.domain.Account.getCustId2");
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Single investment account by id, or null when none matches.
	 */
	public InvestmentAccount getInvestmentAccount(UUID invAccountId) throws DataAccessException{
		InvestmentAccount investmentAccount = null;
		try {
			investmentAccount = this.getSession().selectOne(InvestmentAccount.class.getName() + ".selectInvestmentAccountById", new Object[]{invAccountId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return investmentAccount;
	}
	
	/**
	 * Holders matching the given holder object and investment account id, passed together in one
	 * parameter array.
	 */
	public List<InvestmentHolder> getInvestmentHolder(InvestmentHolder holder, UUID invAccountId) throws DataAccessException{
		List<InvestmentHolder> invHolder = null;
		try {
			invHolder = this.getSession().selectList(InvestmentAccount.class.getName() + ".selectInvestmentHolderById", new Object[]{holder, invAccountId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return invHolder;
	}
	
	/**
	 * All holders of one investment account, looked up by its id.
	 */
	public List<InvestmentHolder> getInvestmentHolderByInvAccount(UUID invAccountId) throws DataAccessException{
		List<InvestmentHolder> invHolder = null;
		try {
			invHolder = this.getSession().selectList(InvestmentAccount.class.getName() + ".selectInvestmentHolderByInvId", new Object[]{invAccountId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return invHolder;
	}
	
	/**
	 * Transaction count for one investment account. The Long result is unboxed, so the statement
	 * must return a number.
	 */
	public long countTransaction(UUID invAccountId) throws DataAccessException {
	
		long result = 0;
		try {
			result = ((Long)this.getSession().selectOne(InvestmentAccount.class.getName()+".countTransaction", new Object[]{invAccountId})).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Overload for many ids. The list is placed in a map under the key invAccountIds, and the map
	 * is wrapped in a one-element array, so the statement reads the ids from that map.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public long countTransaction(List<UUID> invAccountIds) throws DataAccessException {
	
		long result = 0;
		try {	
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("invAccountIds", invAccountIds);
			result = ((Long)this.getSession().selectOne(InvestmentAccount.class.getName()+".countTransactionByList", new Object[]{paramMap})).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Counts investment accounts referring to the settlement account id.
	 */
	public long countReferringInvAcc(UUID stlAccountId) throws DataAccessException{
		long result = 0;
		
		try {
			result = ((Long)this.getSession().selectOne(SettlementAccount.class.getName() + ".countReferringInvAcc", 
					new Object[]{stlAccountId})).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	
		return result;
	}
	
	/**
	 * Transaction count for one settlement account, unboxed from the Long the statement returns.
	 */
	public long countStlTransaction(UUID stlAccountId) throws DataAccessException{
		long result = 0;
		
		try {
			result = ((Long)this.getSession().selectOne(SettlementAccount.class.getName() + ".countStlTransaction", 
					new Object[]{stlAccountId})).longValue(
					);
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	
		return result;
	}
	
	/**
	 * Batch form of countStlTransaction. The ids travel in a map under the key stlAccountIds
	 * inside a one-element array.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public long countStlTransaction(List<UUID> stlAccountIds) throws DataAccessException {
	
		long result = 0;
		try {	
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("stlAccountIds", stlAccountIds);
			result = ((Long)this.getSession().selectOne(SettlementAccount.class.getName()+".countStlTransactionByList", new Object[]{paramMap})).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Counts investment accounts for the search. The account number and cif are bound as given,
	 * while the account name, customer name and invAccountNoSA pass through
	 * StringUtil.wrappedByWildCard.
	 */
	public long getCountInvestmentAccount(InvestmentAccountExt inv, String cif, String customerName, String invAccountNoSA) throws DataAccessException {
		
		long result = 0;
		try {
			result = ((Long)this.getSession().selectOne(InvestmentAccount.class.getName() + ".countInvestmentAccount"
					, new Object[]{inv.getInvAccountNo(), StringUtil.wrappedByWildCard(inv.getInvAccountName()), cif, StringUtil.wrappedByWildCard(customerName), StringUtil.wrappedByWildCard(invAccountNoSA)})
			).longValue();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Paged investment account search. All five filters, including the account number and cif,
	 * pass through StringUtil.wrappedByWildCard before binding, and RowBounds applies offset and
	 * limit.
	 */
	public List<InvestmentAccountExt> getListInvestmentAccount(InvestmentAccountExt inv, String cif, String customerName, String invAccountNoSA, int offset, int limit) throws DataAccessException{
		List result = null;
		try {
			result = this.getSession().selectList(InvestmentAccount.class.getName() + ".getListInvestmentAccount"
					, new Object[]{StringUtil.wrappedByWildCard(inv.getInvAccountNo()), StringUtil.wrappedByWildCard(inv.getInvAccountName()), StringUtil.wrappedByWildCard(cif), StringUtil.wrappedByWildCard(customerName), StringUtil.wrappedByWildCard(invAccountNoSA)}
					, new RowBounds(offset, limit));
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Holders of one investment account by id, through a statement distinct from
	 * getInvestmentHolderByInvAccount.
	 */
	public List<InvestmentHolder> getHoldersByInvAccount(UUID invAccountId) throws DataAccessException{
		List result = null;
		try {
			result = this.getSession().selectList(InvestmentAccount.class.getName() + ".selectInvestmentHolderByInvAccount"
					, new Object[]{invAccountId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Returns true when any row matches the account number together with the given settlement
	 * account id, and false on a null or empty result.
	 */
	public boolean checkStlAccountNoExist(String stlAccountNo, UUID stlAccountId) throws DataAccessException{
		try {
			List result = this.getSession().selectList(SettlementAccount.class.getName() + ".selectExistingAccountNo"
					, new Object[]{stlAccountNo, stlAccountId});
			if(result != null && result.size() > 0)
				return true;
			else
				return false;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Returns true when the count for this number and currency is zero, and false for any nonzero
	 * count.
	 */
	public boolean checkStlAccountCurrency(String stlAccountNo, String currency) throws DataAccessException{
		try {
			long result = ((Long)this.getSession().selectOne(SettlementAccount.class.getName() + ".selectAccountNoByCurrency"
					, new Object[]{stlAccountNo, currency})
					);
			if(result != 0)
				return false;
			else
				return true;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Returns true when the count for the investment account number and settlement id is zero, and
	 * false otherwise.
	 */
	public boolean checkInvAccountCurrency(String invAccountNo, UUID stlAccountId) throws DataAccessException{
		try {
			long result = ((Long)this.getSession().selectOne(InvestmentAccount.class.getName() + ".selectInvAccountNoByCurrency"
					, new Object[]{invAccountNo, stlAccountId}));
			if(result != 0)
				return false;
			else
				return true;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Settlement accounts read from the staging statement for the bank cif.
	 */
	public List<SettlementAccount> getSettlementAccountFromStg(String cifBank) throws DataAccessException{
		List result = null;
		
		try {
			result = this.getSession().selectList(SettlementAccount.class.getName() + ".getSettlementAccountFromStg"
					, new Object[]{cifBank});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	
		return result;
	}

	/**
	 * Returns only the first row matching the account number and cif, or null when there are none.
	 * Using selectList avoids the exception selectOne raises on several rows.
	 */
	@SuppressWarnings("rawtypes")
	public SettlementAccount getSettlementAccountByAccountNo(String accountNo, Long cif) throws DataAccessException{
		SettlementAccount account = null;
		List result;
		try {
			result = this.getSession().selectList(SettlementAccount.class.getName() + ".getSettlementAccountByAccountNo", 
					new Object[]{accountNo, cif});
			if(result != null && result.size() > 0)
				account = (SettlementAccount)result.get(0);
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return account;
	}
	
	/**
	 * Same shape as getAccount with a different primary statement. The fallback settlement-only
	 * query and the clearing of investment accounts are identical.
	 */
	public Account selectAllInvAccountByCustomerId(UUID customerId) throws DataAccessException{
		Account account = null;
		try {
			account = this.getSession().selectOne(Account.class.getName() + ".selectAllInvAccountByCustomerId", new Object[]{customerId});
			if(account == null){
				account = this.getSession().selectOne(Account.class.getName() + ".selectAccountSettOnlyByCustomerId", new Object[]{customerId});
				if(account != null && account.getInvestmentAccounts() != null)
					account.getInvestmentAccounts().clear();
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return account;
	}
	
	/**
	 * Builds an investment account mapping with a fresh random UUID, the client code and the
	 * investment account id, and inserts it. The authenticated principal's username is stamped as
	 * both creator and last updater. This method does not close the session; updateAccount closes
	 * it afterwards.
	 */
	public void addInvAccountMapping(InvestmentAccount invAccount, String clientCode, String ifuaNo) throws DataAccessException{
		logger.debug("AccountDao.addInvAccountMapping(" + invAccount.getInvAccountId() + ", " + clientCode + "); [BEGIN]");
		int result = 0;
		
		try {
			InvestmentAccountMapping investmentAccountMapping = new InvestmentAccountMapping();
			investmentAccountMapping.setMappingId(UUID.randomUUID());
			investmentAccountMapping.setClientCode(clientCode);
			investmentAccountMapping.setInvAccountId(invAccount.getInvAccountId());
			// SecurityContextHelper.getAuthenticatedPrincipal() is read twice. Created and updated
			// dates come from separate new Date() calls, so they can differ by a few milliseconds.
			investmentAccountMapping.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			investmentAccountMapping.setCreatedDate(new Date());
			investmentAccountMapping.setLastUpdatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			investmentAccountMapping.setLastUpdatedDate(new Date());
			// The IFUA number is set only when one is given; otherwise the field keeps whatever
			// default the new mapping object has.
			if(ifuaNo != null)
				investmentAccountMapping.setInvFundUnitAccount(ifuaNo);
						
			result += this.getSession().insert(InvestmentAccount.class.getName() + ".insertInvAccountMapping", investmentAccountMapping);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		
		logger.debug("AccountDao.addInvAccountMapping(" + invAccount.getInvAccountId() + ", " + clientCode + "); [END]");
	}
	
	/**
	 * Returns the first existing mapping for the customer, or null when the list is null or empty.
	 */
	public InvestmentAccountMapping getExistingIfua(UUID customerId) throws DataAccessException{
		List<InvestmentAccountMapping> result = null;
		try {
			result = this.getSession().selectList(InvestmentAccount.class.getName() + ".selectExistingIfua"
					, new Object[]{ customerId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return (result != null && result.size() > 0? result.get(0) : null);
	}
	
	/**
	 * Customer lookup through the IFUA-specific mapper method. As in getCustomerById, getMapper
	 * runs outside the try.
	 */
	public Customer getCustomerByIdForIfua(UUID customerId) throws DataAccessException{
		Customer customer = null;
		CustomerMapper customerMapper = this.getSession().getMapper(CustomerMapper.class);
		try {
			customer = customerMapper.selectCustomerForIfua(new Object[]{customerId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return customer;
	}
	
	/**
	 * The initial empty list is replaced by whatever selectList returns for the customer id.
	 */
	public List<InvestmentAccount> getAccountForCheckDuplicate(UUID customerId) throws DataAccessException{
		List<InvestmentAccount> invAcc = new ArrayList<InvestmentAccount>();
		try {
			invAcc = this.getSession().<InvestmentAccount>selectList(Account.class.getName() + ".selectAccountByCustomerIdForCheckDuplicate", new Object[]{customerId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return invAcc;
	}
	
	/**
	 * Reads settlement account statuses through the SettlementAccountMapper interface. The
	 * statement takes no parameters.
	 */
	public List<SettlementAccountStatus> getNCBSSettlementAccountStatus() throws DataAccessException {
		List<SettlementAccountStatus> accountStatusList = new ArrayList<SettlementAccountStatus>();
		try{
			SettlementAccountMapper mapper = this.getSession().getMapper(SettlementAccountMapper.class);
			accountStatusList = mapper.getNCBSAccountStatus();
		}catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return accountStatusList;
	}
	
	/**
	 * Parameters are bound in the order account number, flag, then settlement account id.
	 */
	public void updateNCBSAccountStatus(String stlAccNo, short accFlag, UUID stlAcctId) throws DataAccessException {
		try{
			SettlementAccountMapper mapper = this.getSession().getMapper(SettlementAccountMapper.class);
			mapper.updateNCBSAccountStatus(new Object[]{stlAccNo, accFlag, stlAcctId});
		}catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Adds a history row with the given id, the investment and settlement account numbers and the
	 * flag, in that order.
	 */
	public void addNCBSAccountHistory(UUID accHistoryId, String invAccNo, String stlAccNo, short accFlag) throws DataAccessException{
		try{
			SettlementAccountMapper mapper = this.getSession().getMapper(SettlementAccountMapper.class);
			mapper.addNCBSAccountHistory(new Object[]{accHistoryId, invAccNo, stlAccNo, accFlag});
		}catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}
	
	/**
	 * Returns true when the count for this number and currency is nonzero, the reverse sense of
	 * checkStlAccountCurrency, which returns true on zero.
	 */
	public boolean checkStlAccountWIthAccNoAndCurrency(String stlAccountNo, String currency)throws DataAccessException {
		try {
			long result = ((Long)this.getSession().selectOne(SettlementAccount.class.getName() + ".selectCountAccountNoAndCurrency"
					, new Object[]{stlAccountNo, currency})
					);
			if(result != 0)
				return true;
			else
				return false;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}


	
}
