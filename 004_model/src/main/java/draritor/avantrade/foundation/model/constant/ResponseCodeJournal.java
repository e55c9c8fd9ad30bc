/*
 * Catalogues response codes with their messages. Each code has ten characters: an HTTP-style
 * status number such as 200, 403 or 504, the letter R, and six digits. This enum has no lookup
 * from code to constant, so callers compare getCode strings.
 */
package draritor.avantrade.foundation.model.constant;

public enum ResponseCodeJournal {
    SUCCESS("200R000000","Successful"),
    INVALID_MANDATORY("400R000000", "Invalid Mandatory Field"),
    INVALID_FIELD_FORMAT("400R000001", "Invalid Field Format"),
    UNAUTHORIZE("401R000000", "Unauthorized"),
    TOO_MANY_REQUEST("429R000000", "Too Many Request"),
    GENERAL_ERROR("500R000000", "General Error"),
    TIMEOUT("504R000000", "Timeout"),

    /**
     * From here on, the six digits fall in the 002xxx range. Most of these codes begin with 403,
     * and only the first two begin with 500 and 504.
     */
    NOT_CONNECTED("500R002054", "Not Connected"),
    TIMEOUT_FROM_NGI("504R002000", "Timeout from NGI"),
    LOCKING_CORE_BANKING("403R002000", "Locking Core Banking"),
    TRANSACTION_MIGHT_HAVE_BEEN_PROCESSED("403R002001", "Transaction might have been processed, please  check Transaction Today or call Help Desk (retry)"),
    ACCOUNT_HAVE_MEMO("403R002003", "Account Have Memo"),
    ACCOUNT_NOT_FOUND("403R002004", "Account Not Found"),
    INVALID_AMOUNT("403R002006", "Invalid Amount"),
    CUSTOMER_DISPUTE("403R002009", "Customer Dispute"),
    ACCOUNT_BLOCKED("403R002011", "Account Blocked"),
    GENERAL_LEDGER_CODE_NOT_FOUND("403R002013", "General Ledger Code Not Found"),
    FAILURE_OB_CASA_GL("403R002016", "Failure OB CASA GL"),
    CARD_ACCEP_CONTACT_ACQ("403R002017", "Card Accep. Contact Acq.(Pickup)"),
    /**
     * This message has a carriage return and line feed in it, so it prints on two lines wherever
     * it is shown.
     */
    ACCOUNT_BALANCE_BELOW_MINIMUM_ALLOWABLE("403R002019", "Account Balance going below Minimum\r\n" +
            "allowable Balance"),
    NO_CREDIT_ACCOUNT("403R002022", "No Credit Account"),
    NO_SAVING_ACCOUNT("403R002024", "No Savings Account");

    private String code;
    private String value;

    ResponseCodeJournal(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
