/*
 * Runs account changes through a workflow gateway and offers pass-through reads and counts for
 * customers, settlement accounts and investment accounts. A submit runs the version,
 * pending-record and parent checks in that order and stops at the first code that is not a pass.
 * It then hands the account to the gateway, which either lets it be written at once or leads to a
 * pending record keyed by customer id plus CIF. Approval writes the decoded account and deletes
 * that record, cancellation deletes it too, and rejection and resubmission only call the gateway.
 * Every DAO access first reloads the AccountDAO bean from the application context into the shared
 * dao field. The authenticated principal supplies the user fields of each message header.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccountStatus;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for account management: version and pending-approval checks, submission through the
 * workflow gateway, then approval, rejection, cancellation and resubmission, plus lookups passed
 * through to AccountDAO. Any failure that is not already a DraritorException is logged and rethrown
 * as a DraritorException with ERROR_MANAGER.
 */
public class AccountEngine extends CommonEngine {
	/**
	 * Holds whatever AccountDAO was fetched last. Each method that uses it first reassigns it from
	 * the application-context bean named by DAO_ID, so the instance created here is replaced
	 * before any DAO call. The field is shared by all calls on the same engine instance.
	 */
	private AccountDAO dao = new AccountDAO();
	private static final Logger logger = LogManager.getLogger(AccountEngine.class);
	/**
	 * Bean name for every AccountDAO lookup in this class; CustomerDAO is looked up by its own
	 * literal name in checkAvailableParents.
	 */
	private static final String DAO_ID = "AccountDAO";

	/**
	 * Decides whether the account being edited matches the stored version by comparing a
	 * settlement-account version date with the one the DAO holds for the customer. Returns
	 * VALID_DATA_VERSION whenever either date is missing, an empty settlement list included.
	 * Returns INVALID_DATA_VERSION only when both dates exist and still differ after the fallback
	 * below. A null settlement list throws inside the try and comes back as ERROR_MANAGER.
	 */
	public ReturnCode checkDataVersion(Account account) throws DraritorException {
		ReturnCode code = ReturnCode.INVALID_DATA_VERSION;
		try {
			List<SettlementAccount> settlementAccounts = account.getSettlementAccounts();

			Date currentVersionDate = null;
			// The first settlement account is tried first; with an empty list currentVersionDate
			// stays null, which later counts as valid.
			if (settlementAccounts.size() > 0) {
				currentVersionDate = account.getSettlementAccounts().get(0).getLastVersionDate();
			}

			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			Date dbVersionDate = dao.getAccountVersionDate(account.getCustomerId());

			// Fallback when the first entry does not match: take the latest non-null version date
			// among all settlement accounts. Example: entries dated T1 and T2, with T2 later and
			// the database at T2. T1 mismatches, the max gives T2, and the result below is
			// VALID_DATA_VERSION.
			if (currentVersionDate != null && dbVersionDate != null && dbVersionDate.compareTo(currentVersionDate) != 0) {
				Optional<SettlementAccount> versionDate = account.getSettlementAccounts().stream()
						.filter(sa -> sa.getLastVersionDate() != null).max(Comparator.comparing(SettlementAccount::getLastVersionDate));

				if (versionDate.isPresent()) {
					currentVersionDate = versionDate.get().getLastVersionDate();
				}
			}

			// Both dates must be present for a mismatch to be reported; with either one null the
			// check passes.
			if (dbVersionDate != null && currentVersionDate != null) {
				code = dbVersionDate.compareTo(currentVersionDate) == 0 ? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.INVALID_DATA_VERSION;
			} else {
				code = ReturnCode.VALID_DATA_VERSION;
			}

			return code;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns DATA_NOT_EMPTY only when the account has at least one settlement account and at
	 * least one investment account. One empty list is enough for DATA_EMPTY, and a null list
	 * throws inside the try and returns as ERROR_MANAGER.
	 */
	public ReturnCode checkEmptyData(Account account) throws DraritorException {
		ReturnCode code = ReturnCode.DATA_EMPTY;
		try {
			List<SettlementAccount> settlementAccounts = account.getSettlementAccounts();
			List<InvestmentAccount> investmentAccounts = account.getInvestmentAccounts();

			if (settlementAccounts.size() > 0 && investmentAccounts.size() > 0) {
				code = ReturnCode.DATA_NOT_EMPTY;
			}

			return code;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Submits a new or changed account. The audit stamps are applied to account before the checks,
	 * so they stay on it even when a check stops the submit. The header carries previousAccount
	 * and newAccount as the before/after pair. The account argument itself is what goes to the
	 * gateway and, on the no-workflow path, to the database.
	 */
	public ReturnCode submitAccount(final TransactionType transactionType, final Account account,
										final Account newAccount, Account previousAccount) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// At submit time the approver name is filled with the submitter's own username.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.ACCOUNT_MANAGEMENT.getCode());
		userHeader.setPreviousObject(previousAccount);
		userHeader.setCurrentObject(newAccount);
		
		this.setLastUpdatedBy(account);
		this.setLastUpdatedDate(account);
		this.setLastApprovedBy(account);
		this.setLastApprovedDate(account);

		// The first check code that is not a pass goes back to the caller unchanged, and the
		// gateway is never called: a stale version, then an existing pending record for the same
		// customer id plus CIF, then a missing customer. These calls sit outside the try because
		// they already throw DraritorException.
		ReturnCode dataVersion = checkDataVersion(account);
		if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
			return dataVersion;
		}

		ReturnCode pendingRecord = checkPendingRecord(account);
		if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
			return pendingRecord;
		}

		ReturnCode availableParent = checkAvailableParents(account);
		if (!availableParent.equals(ReturnCode.PARENTS_COMPLETE)) {
			return availableParent;
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");

			// The gateway's code picks one of three paths below.
			ReturnCode result = gateWay.submitData(transactionType, account, userHeader);

			// On AVM_NO_WORKFLOW the account gets a fresh version date and is written at once, and
			// no pending record is added.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				this.setLastVersionDate(account);
				result = updateAccount(account);
			} else if (!result.isError()) {
				result = lockPendingUpdateAccount(account);
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Approves a workflow transaction. The serialized account is decoded and the stored one loaded
	 * so that an update can travel with its before/after pair. Only AVM_TRANSACTION_COMPLETED
	 * leads to a database write and the deletion of the pending record. Any other code, error or
	 * not, is returned with nothing written and the record left in place.
	 */
	public ReturnCode authorizeAccount(final AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		// Reuses the workflow transaction id so the approval refers to the submitted transaction.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.ACCOUNT_MANAGEMENT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			Account account = (Account) Serialization.deserializedObject(avmData.getSerializedData());
			// Loaded for every transaction type, although only an update puts it into the header.
			Account oldAccount = loadAccount(account.getCustomerId());
			// Only UPDATE_ACCOUNT sets the before/after pair; other types leave those header
			// fields unset.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_ACCOUNT) {
				userHeader.setPreviousObject(oldAccount);
				userHeader.setCurrentObject(account);
			}
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, account);

			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				this.setLastApprovedBy(account);
				this.setLastApprovedDate(account);
				// Approver and version stamps go on the decoded account just before it is written.
				this.setLastVersionDate(account);
				returnCode = updateAccount(account);
				// The unlock runs whatever the update returned. Its result replaces the update
				// result only when the update succeeded, so a failed update reaches the caller.
				ReturnCode unlockCode = unlockPendingAccount(account);
				// Example: the update gives DATA_FAILED_UPDATE and the unlock
				// DATA_SUCCESSFULLY_UNLOCK, so the caller sees DATA_FAILED_UPDATE. The update
				// succeeds and the unlock deletes nothing, so the caller sees DATA_FAILED_UNLOCK.
				if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)) {
					returnCode = unlockCode;
				}
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Rejects a workflow transaction and sends the note as remarks. The account passed in goes to
	 * the gateway, not the serialized data. Nothing is written or unlocked here, so the gateway's
	 * code is the whole result.
	 */
	public ReturnCode rejectAccount(final AVMApplicationData avmData, final String rejectionNote, final Account account)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.ACCOUNT_MANAGEMENT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setRemarks(rejectionNote);
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, account);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Cancels a workflow transaction by sending the decoded serialized data to the gateway; on a
	 * non-error code the pending record for that account is deleted. The unlock code is dropped,
	 * so a cancel whose unlock deletes nothing still returns the gateway's code. The decoded
	 * object is cast to Account only for the unlock, so data of another type fails there and
	 * returns as ERROR_MANAGER.
	 */
	public ReturnCode cancelAccount(final AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.ACCOUNT_MANAGEMENT.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			if (!returnCode.isError()) {
				unlockPendingAccount((Account) serializedData);
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Sends a revised account back into an existing workflow transaction. The header pairs the
	 * stored serialized account, as previous, with newAccount as current, and the audit stamps go
	 * on newAccount. No version, pending or parent check runs and the pending record is left as it
	 * is, so the gateway's code is returned directly.
	 */
	public ReturnCode resubmitAccount(final AVMApplicationData avmData, final Account newAccount)
			throws DraritorException {
		// This decode runs before the try, so a failure here is not logged or wrapped by this
		// method.
		Account currentAccount = (Account) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.ACCOUNT_MANAGEMENT.getCode());
		userHeader.setPreviousObject(currentAccount);
		userHeader.setCurrentObject(newAccount);
		
		this.setLastUpdatedBy(newAccount);
		this.setLastUpdatedDate(newAccount);
		this.setLastApprovedBy(newAccount);
		this.setLastApprovedDate(newAccount);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newAccount);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the account through the DAO and maps its int result to a ReturnCode. Failures inside
	 * the try come out as DraritorException with ERROR_MANAGER. The bean lookup runs before the
	 * try, so its failures are not wrapped. Called by submitAccount on the no-workflow path and by
	 * authorizeAccount on completion.
	 */
	public ReturnCode updateAccount(Account account) throws Exception {
		dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
		ReturnCode returnCode = null;
		try {
			logger.info("update Account");
			int result = dao.updateAccount(account);
			// the DAO signals a referential integrity violation with the result 2000007
			returnCode = result > 0 ? result == 2000007 ? ReturnCode.INVALID_REFERENTIAL_INTEGRITY : ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;

			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Loads a customer's account and fills each investment account with its holders and holder
	 * type. Holders are queried with a template holder that carries only this customer id,
	 * together with the investment account id. The holder type comes from a separate
	 * investment-account read, so each investment account costs two more DAO calls. Returns null
	 * when the DAO finds no account.
	 */
	public Account loadAccount(final UUID customerId) throws DraritorException {
		Account account = null;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			account = dao.getAccount(customerId);

			if (account != null) {
				List<InvestmentAccount> investmentAccounts = account.getInvestmentAccounts();
				List<InvestmentAccount> normalizedInvestmentAccounts = new ArrayList<>();

				for (InvestmentAccount investmentAccount : investmentAccounts) {
					InvestmentHolder holder = new InvestmentHolder();
					holder.setCustomerId(customerId);
					List<InvestmentHolder> holders = loadInvestmentHolder(holder, investmentAccount.getInvAccountId());

					investmentAccount.setInvestmentHolders(holders);
					investmentAccount
							.setHolderType(loadInvestmentAccount(investmentAccount.getInvAccountId()).getHolderType());

					normalizedInvestmentAccounts.add(investmentAccount);
				}

				// The rebuilt list keeps the DAO's order and the same objects, now carrying
				// holders and holder type.
				account.setInvestmentAccounts(normalizedInvestmentAccounts);
			}

			return account;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Matches loadAccount except that holders are looked up by investment account id alone, with
	 * no customer id in the query.
	 */
	public Account loadAccountWithoutNormalized(final UUID customerId) throws DraritorException {
		Account account = null;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			account = dao.getAccount(customerId);

			if (account != null) {
				List<InvestmentAccount> investmentAccounts = account.getInvestmentAccounts();
				List<InvestmentAccount> normalizedInvestmentAccounts = new ArrayList<>();

				for (InvestmentAccount investmentAccount : investmentAccounts) {
					InvestmentHolder holder = new InvestmentHolder();
					holder.setCustomerId(customerId);
					List<InvestmentHolder> holders = loadInvestmentHolderByInvAccount(investmentAccount.getInvAccountId());

					investmentAccount.setInvestmentHolders(holders);
					investmentAccount
							.setHolderType(loadInvestmentAccount(investmentAccount.getInvAccountId()).getHolderType());

					normalizedInvestmentAccounts.add(investmentAccount);
				}

				account.setInvestmentAccounts(normalizedInvestmentAccounts);
			}

			return account;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reads one settlement account by its id through the DAO.
	 */
	public SettlementAccount loadSettlementAccount(final UUID settlementId) throws DraritorException {
		SettlementAccount settlementAccount = null;
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			settlementAccount = dao.getSettlementAccount(settlementId);

			return settlementAccount;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Adds the account through the DAO: a result above 0 is DATA_SUCCESSFULLY_INSERT, anything
	 * else DATA_FAILED_INSERT. Unlike updateAccount, no result value is treated as a
	 * referential-integrity code.
	 */
	public ReturnCode insertAccount(Account account) throws Exception {
		ReturnCode returnCode = null;

		try {
			logger.info("insert Account");

			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.addAccount(account);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;

			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Takes the customer id from the object the DAO's getCustId returns; a null result makes
	 * getCustomerId throw and returns as ERROR_MANAGER.
	 */
	public UUID getCustomerUUID() throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			return dao.getCustId().getCustomerId();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public Customer loadCustomerById(UUID customerId) throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			return dao.getCustomerById(customerId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Paged customer search. The filters, customer type, offset and limit go to the DAO unchanged,
	 * and countCustomerAccount takes the same filters for the total.
	 */
	public List<Customer> searchCustomerList(String custName, String cif, String invAccNo, String settAccNo,
			short customerType, int offset, int limit) throws DraritorException {
		List<Customer> customers = null;
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			customers = dao.getCustomerAccount(custName, cif, invAccNo, settAccNo, customerType, offset, limit);

			return customers;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

    /**
     * Paged owner search by CIF and name, with orderBy passed to the DAO as given;
     * countCustomerForSecondaryOwner takes the same three filters.
     */
    public List<Customer> searchCustomerListOwner(String cif, String firstName, String lastName, String orderBy, int offset, int limit) throws DraritorException {
        List<Customer> customers = null;
        try {
            dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            customers = dao.getCustomerAccountOwner(cif, firstName, lastName, orderBy, offset, limit);

            return customers;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

	public int countCustomerAccount(String custName, String cif, String invAccNo, String settAccNo, short customerType)
			throws DraritorException {
		int result = 0;
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// The cast narrows the DAO's count to int, so a count above Integer.MAX_VALUE wraps:
			// 2147483648 becomes -2147483648. The same holds for countCustomerForSecondaryOwner.
			result = (int) dao.countCustomerAccount(custName, cif, invAccNo, settAccNo, customerType);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public int countCustomerForSecondaryOwner(String cif, String firstName, String lastName)
			throws DraritorException {
		int result = 0;
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = (int) dao.countCustomerForSecondaryOwner(cif, firstName, lastName);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lists one customer's settlement accounts through the DAO.
	 */
	public List<SettlementAccount> loadSettlementAccountByCustId(UUID CustId) throws DraritorException {
		List<SettlementAccount> settlementAccounts = null;
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			settlementAccounts = dao.getSettlementAccountByCustId(CustId);
			return settlementAccounts;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reports whether a pending record exists for this account. The key is the customer id's
	 * string form followed directly by the CIF. Both lock methods write that same key and
	 * unlockPendingAccount deletes it, so all four must build it the same way. Any count above 0
	 * gives DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL.
	 */
	public ReturnCode checkPendingRecord(Account account) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("check pending record");
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			long result = dao.countPendingRecord(account.getCustomerId() + account.getCif());
			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL : ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;

			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns MISSING_PARENT when CustomerDAO finds no customer for the account's customer id,
	 * otherwise PARENTS_COMPLETE. The return sits after the try so the debug log covers both
	 * outcomes.
	 */
	public ReturnCode checkAvailableParents(final Account account) throws DraritorException {
		ReturnCode returnCode = ReturnCode.PARENTS_COMPLETE;

		try {
			logger.info("check available parents");
			UUID customerId = account.getCustomerId();

			CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");

			Customer customer = customerDAO.getCustomer(customerId);

			if (customer == null) {
				returnCode = ReturnCode.MISSING_PARENT;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		logger.debug("return code : " + returnCode);
		return returnCode;
	}

	/**
	 * Adds a CREATE_ACCOUNT pending record under the customer id plus CIF key, with the CIF as
	 * unique code. Creator and date come from the first settlement account, so an empty settlement
	 * list throws and returns as ERROR_MANAGER. The record's trxId is a fresh random UUID, not the
	 * workflow transaction id.
	 */
	public ReturnCode lockPendingCreateAccount(final Account account) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending Account");

			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setCreatedBy(account.getSettlementAccounts().get(0).getCreatedBy());
			reservedCode.setCreatedDate(account.getSettlementAccounts().get(0).getCreatedDate());
			reservedCode.setDataId(account.getCustomerId() + account.getCif());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setTrxType(TransactionType.CREATE_ACCOUNT.getCode());
			reservedCode.setUniqueCode(account.getCif());

			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;

			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the same kind of record as lockPendingCreateAccount but of type UPDATE_ACCOUNT,
	 * stamped with the current user and time instead of settlement-account data. submitAccount
	 * calls it after a non-error gateway result.
	 */
	public ReturnCode lockPendingUpdateAccount(final Account account) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending Account");

			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new java.util.Date());
			reservedCode.setDataId(account.getCustomerId() + account.getCif());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setTrxType(TransactionType.UPDATE_ACCOUNT.getCode());
			reservedCode.setUniqueCode(account.getCif());

			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE : ReturnCode.DATA_FAILED_LOCK;

			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Deletes the pending record keyed by customer id plus CIF. Zero rows deleted, for example
	 * when no record exists, gives DATA_FAILED_UNLOCK rather than an exception.
	 */
	public ReturnCode unlockPendingAccount(final Account account) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending custodian");

			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.deletePendingRecordById(account.getCustomerId() + account.getCif());
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reads one investment account by id; loadAccount and loadAccountWithoutNormalized use only
	 * its holder type.
	 */
	public InvestmentAccount loadInvestmentAccount(final UUID invAccountId) throws DraritorException {
		InvestmentAccount investmentAccount = null;

		try {
			logger.info("load Investment Account " + invAccountId);

			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			investmentAccount = dao.getInvestmentAccount(invAccountId);

			return investmentAccount;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Holder query driven by a template holder plus an investment account id; used by loadAccount.
	 */
	private List<InvestmentHolder> loadInvestmentHolder(final InvestmentHolder holder, final UUID invAccountId)
			throws DraritorException {
		List<InvestmentHolder> invHolder = null;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			invHolder = dao.getInvestmentHolder(holder, invAccountId);

			return invHolder;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Holder query by investment account id only; used by loadAccountWithoutNormalized.
	 */
	private List<InvestmentHolder> loadInvestmentHolderByInvAccount(final UUID invAccountId) throws DraritorException {
		List<InvestmentHolder> invHolder = null;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			invHolder =  dao.getInvestmentHolderByInvAccount(invAccountId);

			return invHolder;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The starting value is always replaced, either by the DAO result or by an exception.
	 */
	public long countTransaction(final UUID invAccountId) throws DraritorException {
		long result = 0;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countTransaction(invAccountId);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * List form of the count; the ids go to the DAO's list overload in one call.
	 */
	public long countTransaction(final List<UUID> invAccountIds) throws DraritorException {
		long result = 1;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countTransaction(invAccountIds);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts, through the DAO, the investment accounts that refer to this settlement account.
	 */
	public long countReferringInvAcc(final UUID stlAccountId) throws DraritorException {
		long result = 1;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countReferringInvAcc(stlAccountId);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Single-id and list forms go to the matching DAO overloads, just like countTransaction.
	 */
	public long countStlTransaction(final UUID stlAccountId) throws DraritorException {
		long result = 0;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countStlTransaction(stlAccountId);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public long countStlTransaction(final List<UUID> stlAccountIds) throws DraritorException {
		long result = 1;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countStlTransaction(stlAccountIds);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Delegates with invAccountNoSA set to null; a DraritorException from the four-argument form
	 * passes through unwrapped.
	 */
	public long getCountInvestmentAccount(InvestmentAccountExt inv, final String cif,
			final String customerName) throws DraritorException {
		long result = 0;

		try {
			result = getCountInvestmentAccount(inv, cif, customerName, null);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	public long getCountInvestmentAccount(InvestmentAccountExt inv, final String cif,
			final String customerName, final String invAccountNoSA) throws DraritorException {
		long result = 0;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.getCountInvestmentAccount(inv, cif, customerName, invAccountNoSA);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Delegates with invAccountNoSA set to null. This catch has no DraritorException branch, so a
	 * failure in the six-argument form is logged a second time and wrapped in a new
	 * DraritorException.
	 */
	public List<InvestmentAccountExt> getListInvestmentAccount(InvestmentAccountExt inv, final String cif,
			final String customerName, final int offset, final int limit) throws DraritorException {
		List<InvestmentAccountExt> result = null;

		try {
			result = getListInvestmentAccount(inv, cif, customerName, null, offset, limit);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public List<InvestmentAccountExt> getListInvestmentAccount(InvestmentAccountExt inv, String cif,
			String customerName, String invAccountNoSA, int offset, int limit) throws DraritorException {
		List<InvestmentAccountExt> result = null;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.getListInvestmentAccount(inv, cif, customerName, invAccountNoSA, offset, limit);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Public holder lookup through the DAO's getHoldersByInvAccount, a different DAO method from
	 * the one loadAccountWithoutNormalized uses.
	 */
	public List<InvestmentHolder> getHoldersByInvAccount(final UUID invAccountId) throws DraritorException {
		List<InvestmentHolder> result = null;

		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.getHoldersByInvAccount(invAccountId);

			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Passes both the settlement account number and the settlement account id to the DAO and
	 * returns its boolean as given.
	 */
	public boolean checkStlAccountNoExist(final String stlAccountNo, final UUID stlAccountId) throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			return dao.checkStlAccountNoExist(stlAccountNo, stlAccountId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Delegates to the DAO check that takes a settlement account number together with a currency.
	 */
	public boolean checkStlAccountCurrency(final String stlAccountNo, final String currency) throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			return dao.checkStlAccountWIthAccNoAndCurrency(stlAccountNo, currency);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Delegates to the DAO check that pairs an investment account number with a settlement account
	 * id.
	 */
	public boolean checkInvAccountCurrency(final String invAccountNo, final UUID stlAccountId) throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			return dao.checkInvAccountCurrency(invAccountNo, stlAccountId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lists settlement accounts for a bank CIF through the DAO's getSettlementAccountFromStg.
	 */
	public List<SettlementAccount> getSettlementAccountFromStg(String cifBank) throws DraritorException {
		List<SettlementAccount> result = null;
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.getSettlementAccountFromStg(cifBank);

			return result;
		} catch (Exception ex) {

			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
    /**
     * Returns the investment accounts of the account the DAO finds, or an empty list when the DAO
     * returns no account.
     */
    public List<InvestmentAccount> selectAllInvAccountByCustomerId(UUID customerId) throws DraritorException {
        Account account = null;
        List<InvestmentAccount> investmentAccounts = new ArrayList<>();
        try {
            dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            account = dao.selectAllInvAccountByCustomerId(customerId);
            if (account != null) {
                investmentAccounts = account.getInvestmentAccounts();
            }

            return investmentAccounts;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Unlike selectAllInvAccountByCustomerId, the DAO returns the list itself, and the initial
     * empty list is replaced by it as given.
     */
    public List<InvestmentAccount> selectAllInvAccountByCustomerIdForCheckDuplicate(UUID customerId)
			throws DraritorException {
		
		List<InvestmentAccount> investmentAccounts = new ArrayList<>();
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			investmentAccounts = dao.getAccountForCheckDuplicate(customerId);

			return investmentAccounts;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The initial empty list is replaced by the DAO's list of settlement account statuses.
	 */
	public List<SettlementAccountStatus> getNCBSSettlementAccountStatus() throws DraritorException {
		List<SettlementAccountStatus> accountStatusList = new ArrayList<>();
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			accountStatusList = dao.getNCBSSettlementAccountStatus();

			return accountStatusList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Writes the status flag for one settlement account. The DAO's return, if any, is not used, so
	 * only an exception signals failure.
	 */
	public void updateNCBSAccountStatus(String stlAccNo, short accFlag, UUID stlAcctId) throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			dao.updateNCBSAccountStatus(stlAccNo, accFlag, stlAcctId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}

		return;
	}

	/**
	 * Adds one history row; the caller supplies the history id along with the account numbers and
	 * flag.
	 */
	public void addNCBSAccountHistory(UUID accHistoryId, String invAccNo, String stlAccNo, short accFlag) throws DraritorException {
		try {
			dao = (AccountDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			dao.addNCBSAccountHistory(accHistoryId, invAccNo, stlAccNo, accFlag);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}

		return;
	}
}
