/*
 * Moves customer and account data from the MIS core-banking source into this application's
 * customer and settlement-account records. interfaceToMIS and getAllDataMIS load MIS rows into
 * staging through the integration DAO. updateDataFromStgMIS and updateAllDataMIS apply the staged
 * rows. updateAllDataMIS runs staged customers and accounts through the two private converters and
 * hands the results back to the DAO for update. Each public entry point looks up the DAO bean from
 * the application context and stores it in the shared field. Failures are logged and rethrown as a
 * DraritorException carrying the ERROR_MANAGER return code.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.DanamonEmployeeStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.dao.BdCiCustmastDao;
import draritor.avantrade.foundation.model.dao.BdMisChAcctMastDAO;
import draritor.avantrade.foundation.model.dao.BranchDAO;
import draritor.avantrade.foundation.model.dao.CurrencyDAO;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.BdCiCustmast;
import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.dao.IntegrationWithCoreBankingDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IntegrationWithCoreBankingEngine extends CommonEngine{

	private static final Logger logger = LogManager.getLogger(IntegrationWithCoreBankingEngine.class);
	/**
	 * Reassigned at the start of every public entry point rather than injected, so no method
	 * depends on an earlier call having set it.
	 */
	private IntegrationWithCoreBankingDAO integrationWithCoreBankingDAO;
	public static int eLog = 0;
	
	
	/**
	 * Retrieves customer, account and staff CIF data from MIS into the
	 * staging area, to be processed in the next steps.
	 * 
	 * @throws DraritorException
	 */
	public void interfaceToMIS() throws DraritorException {
		String username = "Scheduler";
		// A random reference number prefixes every log line of this run, so the lines of one
		// scheduled execution can be grouped together.
		String refno = UUID.randomUUID().toString();
		interfaceToMIS(refno, username);
	}

	/**
	 * The three loads run in a fixed order: customer CIF, then accounts, then staff CIF data. A
	 * failure in one stops the later ones. The finish line in the finally block is logged on
	 * failure as well as on success.
	 */
	private void interfaceToMIS(String refno, String username) throws DraritorException {
		try {
			integrationWithCoreBankingDAO = (IntegrationWithCoreBankingDAO) ContextHelper.getApplicationContext().getBean("IntegrationWithCoreBankingDAO");
			logger.info(refno + " " + "Started Scheduler" + " getDailyUpdateMIS");
			logger.info(refno + " " + "username: " + username);

			logger.info(refno + " " + "Get CIF from MIS.");
			integrationWithCoreBankingDAO.getBdCiCustmastFromMIS(refno, username);
			logger.info(refno + " " + "CIF loaded.");

			logger.info(refno + " " + "Get Account from MIS.");
			integrationWithCoreBankingDAO.getBdMisChAcctMastFromMIS(refno, username);
			logger.info(refno + " " + "Account loaded.");
			
			logger.info(refno + " " + "Get staff CIF info from MIS.");
			integrationWithCoreBankingDAO.fetchCifStaffFromMISToTemp();
			logger.info(refno + " " + "Staff CIF info loaded.");
		} catch (DraritorException ex) {
			logger.error(refno + " " + ex.getMessage(), ex);
			// A DraritorException from the DAO is wrapped again rather than rethrown, so callers
			// always see the ERROR_MANAGER code on the outer exception.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} catch (Exception e) {
			logger.error(refno + " " + e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
		    logger.info(refno + " " + "Finished Scheduler" + " getDailyUpdateMIS");
		}
	}

	/**
	 * Runs the daily update process that applies the staged MIS data.
	 * 
	 * @throws DraritorException
	 */
	public void updateDataFromStgMIS() throws DraritorException {
		try {
			integrationWithCoreBankingDAO = (IntegrationWithCoreBankingDAO) ContextHelper.getApplicationContext().getBean("IntegrationWithCoreBankingDAO");
			// All daily-update logic lives in the DAO. Any exception, runtime ones included, is
			// logged and wrapped here.
			integrationWithCoreBankingDAO.executeDailyUpdateProcess();
		} catch (Exception ex) {
			logger.error("Failed to execute daily update job : " + ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * For each staged MIS row, loads the existing customer by CIF and overwrites its fields,
	 * returning the same objects in input order. The customer must exist and have at least one ID
	 * and one contact entry, and the nationality must resolve to a country. Otherwise an exception
	 * inside the loop is wrapped and the whole batch fails. A null input list fails the same way.
	 */
	private List<Customer> convertCustomerMIStoCustomer(List<BdCiCustmast> listResultBdCiCustmasts) throws DraritorException {
		List<Customer> listCustomers = new ArrayList<Customer>();

		CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
		BranchDAO branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
		ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");

		// One timestamp is shared by every customer in the batch, so all rows updated by a run
		// carry the same last-updated value.
		Date lastUpdateDate = new Date();
		try {
			for (BdCiCustmast cust : listResultBdCiCustmasts) {

				Customer customer = customerDAO.getCustomerByCIF(cust.getCOD_CUST_ID());

				String branchCode = String.valueOf(cust.getCOD_CC_HOMEBRN());
				// The numeric home branch is turned into a string and padded with zeros to five
				// characters before the lookup, so the short numeric form matches the
				// five-character branch code.
				Branch branch = branchDAO.selectBranchByCode(StringUtil.padZeros(branchCode, 5));

				customer.setCif(cust.getCOD_CUST_ID());
				customer.setFirstName(cust.getNAM_CUST_FIRST());
				customer.setMiddleName(cust.getNAM_CUST_MID());
				customer.setLastName(cust.getNAM_CUST_LAST());
				// Only "N" (after trimming) marks a non-employee. Any other value, blank included,
				// gives an employee (constant DanamonEmployeeStatus). A null flag leaves the stored
				// value unchanged.
				if (cust.getFLG_STAFF() != null) {
					customer.setIsEmployee(cust.getFLG_STAFF().trim().equals("N") ? DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getCode()
							: DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode());
				}
				customer.setEmployeeId(cust.getCOD_EMPLOYEE_ID());
				// "M" maps to male and every other value to female (constant Gender). A null leaves
				// the stored gender as it is.
				if (cust.getTXT_CUST_SEX() != null) {
					customer.setGender(cust.getTXT_CUST_SEX().trim().equals("M") ? Gender.MALE.getCode() : Gender.FEMALE.getCode());
				}
				customer.setBirthDate(cust.getDAT_BIRTH_CUST());

				// The marital status code is converted with toString, so a null status throws
				// here. For every lookup below, a code with no match sets the field to null and
				// clears any value the customer already had.
				LookupDetail lookupMarital = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.MARITAL_STATUS, cust.getCOD_CUST_MARSTAT().toString());
				customer.setMaritalStatus(lookupMarital != null ? lookupMarital.getLookupDtlId() : null);

				customer.setSpouseName(cust.getNAM_CUST_SPOUSE());

				LookupDetail lookupEducation = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.EDUCATIONAL_BACKGROUND, cust.getTXT_CUST_EDUCN());
				customer.setEducationBackground(lookupEducation != null ? lookupEducation.getLookupDtlId() : null);

				LookupDetail lookupReligion = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.RELIGION, cust.getTXT_ETHNIC_ORIGIN());
				customer.setReligion(lookupReligion != null ? lookupReligion.getLookupDtlId() : null);

				Country country = referenceLookupDAO.getCountryLookupByCode(cust.getTXT_CUST_NATNLTY());
				// The country lookup result is used without a null check. Country code "ID" gives
				// citizenship WNI and every other code gives WNA.
				customer.setAlpha3Code(country.getAlpha3Code());
				customer.setShortName(country.getShortName());
				if (!country.getCountryCode().equals("ID")) {
					customer.setCitizenship(Citizenship.WNA.getCode());
				} else {
					customer.setCitizenship(Citizenship.WNI.getCode());
				}

				customer.setTin(cust.getTIN());

				// When the branch is not found, the customer keeps the branch ID it already had
				// instead of being cleared.
				if (branch != null) {
					customer.setBranchId(branch.getBranchId());
				}

				customer.setTaxIdNo(cust.getREF_CUST_IT_NUM());

				LookupDetail lookupSourceIncome = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.SOURCE_OF_FUNDS, cust.getSOURCE_INCOME());
				customer.setFundSource(lookupSourceIncome != null ? lookupSourceIncome.getLookupDtlId() : null);

				LookupDetail lookupTotalIncome = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.ANNUAL_INCOME_PERSONAL, cust.getTOTAL_INCOME());
				customer.setIncome(lookupTotalIncome != null ? lookupTotalIncome.getLookupDtlId() : null);

				// Only the first ID entry receives the MIS full name and national ID number. Any
				// further entries are left untouched.
				customer.getCustomerIds().get(0).setIdOwnerName(cust.getNAM_CUST_FULL());
				customer.getCustomerIds().get(0).setIdNumber(cust.getCOD_CUST_NATL_ID());

				// A legal address takes the customer address fields and a home address takes the
				// permanent address fields. Any other address type falls back to the customer
				// address fields too.
				for (CustomerAddress address : customer.getCustomerAddresses()) {
					if (address.getAddressType().shortValue() == AddressType.LEGAL_ADDRESS.getCode()) {
						address.setLine1(cust.getTXT_CUSTADR_ADD1());
						address.setLine2(cust.getTXT_CUSTADR_ADD2());
						address.setLine3(cust.getTXT_CUSTADR_ADD3());
						address.setPostalCode(cust.getTXT_CUSTADR_ZIP());
						address.setCountry(cust.getNAM_CUSTADR_CNTRY());
					} else if (address.getAddressType().shortValue() == AddressType.HOME_ADDRESS.getCode()) {
						address.setLine1(cust.getTXT_PERMADR_ADD1());
						address.setLine2(cust.getTXT_PERMADR_ADD2());
						address.setLine3(cust.getTXT_PERMADR_ADD3());
						address.setPostalCode(cust.getTXT_PERMADR_ZIP());
						address.setCountry(cust.getNAM_PERMADR_CNTRY());
					} else {
						address.setLine1(cust.getTXT_CUSTADR_ADD1());
						address.setLine2(cust.getTXT_CUSTADR_ADD2());
						address.setLine3(cust.getTXT_CUSTADR_ADD3());
						address.setPostalCode(cust.getTXT_CUSTADR_ZIP());
						address.setCountry(cust.getNAM_CUSTADR_CNTRY());
					}
				}

				// Only the first contact record is overwritten with the MIS phone, fax and email
				// values.
				customer.getCustomerContacts().get(0).setResidentPhoneNo(cust.getREF_CUST_PHONE());
				customer.getCustomerContacts().get(0).setMobilePhoneNo(cust.getREF_PHONE_MOBILE());
				customer.getCustomerContacts().get(0).setOfficePhoneNo(cust.getREF_CUST_PHONE_OFF());
				customer.getCustomerContacts().get(0).setFaxNo(cust.getREF_CUST_FAX());
				customer.getCustomerContacts().get(0).setEmailAddress(cust.getREF_CUST_EMAIL());

				// Unlike the marital status, a null profession category is checked first and
				// simply clears the profession instead of throwing.
				LookupDetail lookupProfession = cust.getTXT_PROFESS_CAT() == null ? null
						: referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.PROFESSION, cust.getTXT_PROFESS_CAT().toString());
				customer.setProfession(lookupProfession != null ? lookupProfession.getLookupDtlId() : null);

				customer.setLastUpdatedDate(lastUpdateDate);
				customer.setLastUpdatedBy("SCHEDULER");

				listCustomers.add(customer);
			}

			return listCustomers;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Maps staged MIS account rows onto existing settlement accounts. A null or empty input
	 * returns an empty list without looking up any beans. A row whose account number and customer
	 * pair matches no account is skipped, so the result can be shorter than the input.
	 */
	private List<SettlementAccount> convertAccountMIStoAcount(List<BdMisChAcctMast> listMisChAcctMasts) throws DraritorException {
		List<SettlementAccount> listSettlementAccounts = new ArrayList<SettlementAccount>();
		if (listMisChAcctMasts != null && listMisChAcctMasts.size() > 0) {
			try {
				AccountDAO accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
				CurrencyDAO currencyDAO = (CurrencyDAO) ContextHelper.getApplicationContext().getBean("CurrencyDAO");
				BranchDAO branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
				ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");

				// All accounts in the batch share this one last-updated timestamp.
				Date lastUpdateDate = new Date();

				for (BdMisChAcctMast acct : listMisChAcctMasts) {

					SettlementAccount account = accountDAO.getSettlementAccountByAccountNo(acct.getCOD_ACCT_NO(), acct.getCOD_CUST());
					if (account != null) {
						account.setHolderName(acct.getNAM_CUST_SHRT());

						// The numeric currency code is padded with zeros to three characters
						// before the lookup. The currency must exist, because its code is read
						// without a null check.
						Currency currency = currencyDAO.selectCurrencyByNumericCode(StringUtil.padZeros(acct.getCOD_CCY().toString(), 3));
						account.setCurrencyCode(currency.getCurrencyCode());

						LookupDetail lookupAccType = null;
						// Product type "L" maps to account type SAV and "A" maps to CUR. Any other
						// value leaves the type null, which clears it on the account. A null
						// product type throws.
						if (acct.getCOD_TYP_PROD().equals("L")) {
							lookupAccType = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, "SAV");
						} else if (acct.getCOD_TYP_PROD().equals("A")) {
							lookupAccType = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, "CUR");
						}
						account.setAccountType(lookupAccType != null ? lookupAccType.getLookupDtlId() : null);

						Branch branch = branchDAO.selectBranchByCode(StringUtil.padZeros(acct.getCOD_CC_BRN().toString(), 5));
						// An unknown branch keeps the account's existing branch instead of
						// clearing it.
						if (branch != null) {
							account.setBankBranch(branch.getBranchId());
						}

						// The senses differ. A joint flag "Y" gives -1 (HolderType), while a close
						// flag "Y" gives status inactive and anything else active (Status). A null
						// flag throws.
						account.setHolderType((short) (acct.getFLG_JOINT_ACCT().equals("Y") ? -1 : 0));
						account.setAccountStatus(acct.getFLG_ACCT_CLOSE().equals("Y") ? Status.Inactive.getCode() : Status.Active.getCode());

						account.setLastUpdatedDate(lastUpdateDate);
						account.setLastUpdatedBy("SCHEDULER");

						listSettlementAccounts.add(account);
					}
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		}

		return listSettlementAccounts;
	}

	
	/**
	 * Loads all customer and account data from MIS into staging, then
	 * updates employee customers and their accounts from the staff data.
	 */
	public void getAllDataMIS() throws DraritorException {
		
		// Only DraritorException is wrapped here; runtime exceptions propagate as they are.
		try {
			integrationWithCoreBankingDAO = (IntegrationWithCoreBankingDAO) ContextHelper.getApplicationContext().getBean("IntegrationWithCoreBankingDAO");

			logger.info("All MIS Data start: " + "All");
			logger.info("All MIS Data : get customer data");
			
			// Reads the full customer set from MIS, not a daily delta, and inserts all of it into
			// the new-customer staging table.
			List<BdCiCustmast> listResultBdCiCustmasts = integrationWithCoreBankingDAO.getAllCustomerMIS();
			logger.info("All MIS Data : get customer data done");
			logger.info("All MIS Data : insert stg customer new");
			integrationWithCoreBankingDAO.insertAllBdCiCustmastToTempNew(listResultBdCiCustmasts);
			logger.info("All MIS Data : insert stg customer new done");
			
			logger.info("All MIS Data : get account data");
			// The full account set is loaded after the customers, so a customer failure stops the
			// account load.
			List<BdMisChAcctMast> listResultAcctMasts = integrationWithCoreBankingDAO.getAllAccountMIS();
			logger.info("All MIS Data : get account data done");
			logger.info("All MIS Data : insert account data");
			integrationWithCoreBankingDAO.insertAllBdMisChAcctMast(listResultAcctMasts);
			logger.info("All MIS Data : insert account data done");
			logger.info("All MIS Data finish: " + "All");
			
			logger.info("All MIS Data : get DB Reporting data");
			// Staff CIF data is fetched only after customers and accounts are staged, and the
			// employee updates below depend on it.
			integrationWithCoreBankingDAO.fetchCifStaffFromMISToTemp();
			logger.info("All MIS Data : insert DB Reporting data done");
			
			// The same list of employee customers drives both the customer update and the
			// investment account update, in that order.
			List<Customer> listCustomerEmployee = integrationWithCoreBankingDAO.getCustomerNotExistStaging();
			integrationWithCoreBankingDAO.updateCustomerByDbReporting(listCustomerEmployee);
			integrationWithCoreBankingDAO.updateInvAccountByDbReporting(listCustomerEmployee);
			} catch (DraritorException ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
	}
	
	
	/**
	 * Employee names are updated before the staging customer rows are read below. Customers are
	 * processed before accounts. Only DraritorException is wrapped.
	 */
	public void updateAllDataMIS() throws DraritorException {

		try {
			integrationWithCoreBankingDAO = (IntegrationWithCoreBankingDAO) ContextHelper.getApplicationContext().getBean("IntegrationWithCoreBankingDAO");
			//update employee customer
			List<Customer> listNewCustomerEmployeeName = integrationWithCoreBankingDAO.getNewCustomerEmployeeName();
			logger.info("Update employee stg cust new start: " + (listNewCustomerEmployeeName == null ? "0" : listNewCustomerEmployeeName.size()));
			// The list is passed on even when it is null. Only the log line guards against null.
			integrationWithCoreBankingDAO.updateNewCustomerEmployeeName(listNewCustomerEmployeeName);
			//update employee account
			List<Customer> listAccountEmployeeName = integrationWithCoreBankingDAO.getAccountEmployeeName();
			logger.info("Update employee stg account start: " + (listAccountEmployeeName == null ? "0" : listAccountEmployeeName.size()));
			integrationWithCoreBankingDAO.updateAccountEmployeeName(listAccountEmployeeName);

			// These staging DAO beans use lower-case bean names, unlike the other beans looked up
			// in this class.
			BdCiCustmastDao bdCiCustmastDao = (BdCiCustmastDao) ContextHelper.getApplicationContext().getBean("bdCiCustmastDao");
			logger.info("Processing MIS Customer: get all data");
			List<BdCiCustmast> listBdCiCustmasts = bdCiCustmastDao.getBdCiCustmastNewExist();
			logger.info("Processing MIS Customer: convert all data "
					+ (listBdCiCustmasts == null ? "0" : listBdCiCustmasts.size()));

			// A null staging list makes the converter throw. Its DraritorException is caught below
			// and wrapped a second time.
			List<Customer> listCustomers = convertCustomerMIStoCustomer(listBdCiCustmasts);
			logger.info("Processing MIS Customer: update all data "
					+ (listCustomers == null ? "0" : listCustomers.size()));

			// Customer updates are applied before any account work starts, so an account failure
			// leaves the customer changes in place.
			integrationWithCoreBankingDAO.updateCustomerByMIS(listCustomers);
			
			BdMisChAcctMastDAO bdMisChAcctMastDao = (BdMisChAcctMastDAO) ContextHelper.getApplicationContext().getBean("bdMisChAcctMastDao");
			logger.info("Processing MIS Account: get all data");
			List<BdMisChAcctMast> listBdMisChAcctMasts = bdMisChAcctMastDao.getBdMisChAcctMastFromMIS();
			logger.info("Processing MIS Account: convert all data "
					+ (listBdMisChAcctMasts == null ? "0" : listBdMisChAcctMasts.size()));

			// Never returns null, so the null check in the next log line always falls through to
			// the size.
			List<SettlementAccount> listSettlementAccounts = convertAccountMIStoAcount(listBdMisChAcctMasts);
			logger.info("Processing MIS Account: update all data "
					+ (listSettlementAccounts == null ? "0" : listSettlementAccounts.size()));

			integrationWithCoreBankingDAO.updateSettlementAccountByMIS(listSettlementAccounts);

			// Deletes the staging account rows that were read, including rows skipped for having
			// no matching account. Because it runs after the update, a failed update leaves the
			// staged rows in place for the next run. The returned count is logged.
			logger.info("Processing MIS Account: deleted data " + bdMisChAcctMastDao.deleteBdMisChAcctMast(listBdMisChAcctMasts));
			
			
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reports whether the day before the given date is a holiday; for example, a Tuesday date
	 * checks Monday. A DraritorException from the holiday lookup is logged and the method returns
	 * false, so a failed lookup counts as a normal processing day. Runtime exceptions propagate to
	 * the caller.
	 */
	protected boolean isNoProcessDay(Date date) {

		boolean isHoliday = false;
		try {
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			
			Date yesterday = DateUtil.getDateMinusDay(date, 1);
			isHoliday = businessUtil.isHoliday(yesterday);
			
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return isHoliday;
	}
}
