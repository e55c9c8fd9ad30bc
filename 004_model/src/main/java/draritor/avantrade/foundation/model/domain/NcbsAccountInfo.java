/*
 * Holds one account's data as a plain mutable bean: the number, CASA and general balances as
 * BigDecimal, status and real-status codes, product name, currency, type, due date and a
 * joint-account flag. Next to the accessors are static helpers that take a status code as an
 * argument, so they never read an instance's own fields; a caller passes in a value such as
 * getAcctRealStatus(). acctStatusDesc turns a status code into a description, and three checks
 * test a real-status code against different allow-lists. Setting accountStatus does not fill
 * acctStatusDesc, so the caller must work out the description and set it separately.
 */
package draritor.avantrade.foundation.model.domain;

import java.math.BigDecimal;

public class NcbsAccountInfo {

    private String accountNo;
    /**
     * Set to null explicitly, which is the same as the default; every field stays null until its
     * setter runs.
     */
    private BigDecimal acctCasaBalance = null;
    private String accountStatus = null;
    private String acctStatusDesc = null;
    private String acctRealStatus = null;
    private String acctProductName = null;
    private String currencyCode;
    private BigDecimal balance;
    private String accountType;
    private String dueDate;
    private String realAccountNo;
    /**
     * Boxed Boolean, so it has three states: null means it was never set, and unboxing it in a
     * condition throws NullPointerException.
     */
    private Boolean isAccountJoin;

    /**
     * Status codes are compared as exact strings, so "0" or " 00" does not count as the active
     * code.
     */
    private static final String ACCT_STATUS_CODE_ACTIVE = "00";
    private static final String ACCT_STATUS_DESC_ACTIVE = "ACTIVE";
    private static final String ACCT_STATUS_CODE_CLOSED = "10";
    private static final String ACCT_STATUS_DESC_CLOSED = "CLOSED";

    /**
     * Real-status codes are plain decimal strings with no padding, so "08" would not match the
     * regular-open code "8".
     */
    private static final String ACCT_REAL_STATUS_CODE_CLOSED = "1";
    private static final String ACCT_REAL_STATUS_CODE_BLOCKED = "2";
    private static final String ACCT_REAL_STATUS_CODE_OPEN_NO_DEBIT = "3";
    private static final String ACCT_REAL_STATUS_CODE_OPEN_NO_CREDIT = "4";
    private static final String ACCT_REAL_STATUS_CODE_CLOSED_TODAY = "5";
    private static final String ACCT_REAL_STATUS_CODE_OPENED_TODAY = "6";
    private static final String ACCT_REAL_STATUS_CODE_DORMANT = "7";
    private static final String ACCT_REAL_STATUS_CODE_OPEN_REGULAR = "8";
    private static final String ACCT_REAL_STATUS_CODE_INOPERATIVE = "9";
    private static final String ACCT_REAL_STATUS_CODE_BLOCKED_DORMANT = "10";
    private static final String ACCT_REAL_STATUS_CODE_DORMANT_NO_DEBIT = "11";
    private static final String ACCT_REAL_STATUS_CODE_DORMANT_NO_CREDIT = "12";
    private static final String ACCT_REAL_STATUS_CODE_INOPERATIVE_BLOCKED = "13";
    private static final String ACCT_REAL_STATUS_CODE_INOPERATIVE_NO_DEBIT = "14";
    private static final String ACCT_REAL_STATUS_CODE_INOPERATIVE_NO_CREDIT = "15";
    private static final String ACCT_REAL_STATUS_CODE_OPEN_DEBIT_W_OVERRIDE = "16";
    private static final String ACCT_REAL_STATUS_CODE_OPEN_CREDIT_W_OVERRIDE = "17";
    private static final String ACCT_REAL_STATUS_CODE_DORMANT_DEBIT_W_OVERRIDE = "18";
    private static final String ACCT_REAL_STATUS_CODE_DORMANT_CREDIT_W_OVERRIDE = "19";
    private static final String ACCT_REAL_STATUS_CODE_MATURED = "20";
    private static final String ACCT_REAL_STATUS_CODE_UNCLAMED = "21";

    public String getAcctStatusDesc() {
        return acctStatusDesc;
    }

    public void setAcctStatusDesc(String acctStatusDesc) {
        this.acctStatusDesc = acctStatusDesc;
    }

    /**
     * Returns the stored wrapper, which is null if setAccountJoin was never called.
     */
    public Boolean isAccountJoin() {
        return isAccountJoin;
    }

    public void setAccountJoin(Boolean accountJoin) {
        isAccountJoin = accountJoin;
    }

    /**
     * Calls constant.equals(argument), so a null code gives no exception. "00" gives ACTIVE and
     * "10" gives CLOSED; any other value, such as "01" or null, gives null, so callers must be
     * ready for a null description.
     */
    public static String acctStatusDesc(String acctStatus) {
        if (ACCT_STATUS_CODE_ACTIVE.equals(acctStatus)) {
            return ACCT_STATUS_DESC_ACTIVE;
        } else if (ACCT_STATUS_CODE_CLOSED.equals(acctStatus)) {
            return ACCT_STATUS_DESC_CLOSED;
        }

        return null;
    }

    public BigDecimal getAcctCasaBalance() {
        return acctCasaBalance;
    }

    public void setAcctCasaBalance(BigDecimal acctCasaBalance) {
        this.acctCasaBalance = acctCasaBalance;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getAcctRealStatus() {
        return acctRealStatus;
    }

    public void setAcctRealStatus(String acctRealStatus) {
        this.acctRealStatus = acctRealStatus;
    }

    public String getAcctProductName() {
        return acctProductName;
    }

    public void setAcctProductName(String acctProductName) {
        this.acctProductName = acctProductName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getRealAccountNo() {
        return realAccountNo;
    }

    public void setRealAccountNo(String realAccountNo) {
        this.realAccountNo = realAccountNo;
    }

    /**
     * True only for codes 3, 4, 6 and 8. Null or any other code gives false, including "16" (open
     * with debit override).
     */
    public static boolean isValidAccountRealStatus(String acctRealStatus) {
        return ACCT_REAL_STATUS_CODE_OPEN_NO_DEBIT.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPEN_NO_CREDIT.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPENED_TODAY.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPEN_REGULAR.equals(acctRealStatus);
    }

    /**
     * Narrower than isValidAccountRealStatus: only 6 and 8 pass. Any code accepted here is also
     * accepted there, while 3 and 4 are rejected here.
     */
    public static boolean isValidAccountRealStatusSubsDrip(String acctRealStatus) {
        return ACCT_REAL_STATUS_CODE_OPENED_TODAY.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPEN_REGULAR.equals(acctRealStatus);
    }

    /**
     * Accepts a different set: 2, 3, 6, 7, 8, 10, 11 and 16, which includes blocked and dormant
     * codes. It is not a superset of the open check, because 4 passes isValidAccountRealStatus but
     * fails here.
     */
    public static boolean isValidAccountRealStatusRedDivLiq(String acctRealStatus) {
        return ACCT_REAL_STATUS_CODE_BLOCKED.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPEN_NO_DEBIT.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPENED_TODAY.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_DORMANT.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPEN_REGULAR.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_BLOCKED_DORMANT.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_DORMANT_NO_DEBIT.equals(acctRealStatus) ||
                ACCT_REAL_STATUS_CODE_OPEN_DEBIT_W_OVERRIDE.equals(acctRealStatus);
    }

    /**
     * Prints every field, with strings quoted and nulls shown as the text null. Account numbers
     * and balances appear in full, so the output carries the whole record wherever it is written.
     */
    @Override
    public String toString() {
        return "NcbsAccountInfo{" +
                "accountNo='" + accountNo + '\'' +
                ", acctCasaBalance=" + acctCasaBalance +
                ", accountStatus='" + accountStatus + '\'' +
                ", acctStatusDesc='" + acctStatusDesc + '\'' +
                ", acctRealStatus='" + acctRealStatus + '\'' +
                ", acctProductName='" + acctProductName + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", balance=" + balance +
                ", accountType='" + accountType + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", realAccountNo='" + realAccountNo + '\'' +
                ", isAccountJoin=" + isAccountJoin +
                '}';
    }
}
