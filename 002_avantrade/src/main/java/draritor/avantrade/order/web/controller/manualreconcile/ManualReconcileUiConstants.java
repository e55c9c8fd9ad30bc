/*
 * Collects the shared constants for the manual reconcile screens: label bundle keys, argument
 * names, component ids, page and report keys, styles, and index positions into metadata and lookup
 * arrays. ManualReconcileUiUtils reads LABEL_LOOKUPS by the IDX_LOOKUP_* positions and metadata
 * rows by IDX_META_HEADER, resolves lbl.* keys through CommonFns.getLabel, and falls back to
 * DEFAULT_PAGE_SIZE when the configured page size cannot be read. Every field sits in an
 * interface, so each is implicitly public, static and final, even where no modifiers are written.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

/**
 * The utilities refer to these constants through the interface name, while an implementing class
 * can use them unqualified.
 */
public interface ManualReconcileUiConstants {

    /**
     * Indexes for accessing metadata array.
     */
    int IDX_META_HEADER = 0;
    /**
     * Of these positions, renderGridHeader reads only IDX_META_HEADER and passes that slot to
     * CommonFns.getLabel, so it must hold a label key rather than display text.
     */
    int IDX_META_KEY = 1;
    int IDX_META_TYPE = 2;

    /**
     * Component types.
     */
    String COMPONENT_TYPE_LABEL_TEXT = "LABEL_TEXT";
    String COMPONENT_TYPE_LABEL_DECIMAL = "LABEL_DECIMAL";
    String COMPONENT_TYPE_INPUT_TEXT = "INPUT_TEXT";
    String COMPONENT_TYPE_INPUT_DECIMAL = "INPUT_DECIMAL";

    /**
     * Argument mapping for zul page
     */
    String ARG_MANUAL_RECONCILE = "MANUAL_RECONCILE";
    
    /**
     * These notification keys differ in case and style ("title", "Notification", "zul") from the
     * uppercase keys around them. Argument maps look entries up by exact string, so callers must
     * use these constants rather than retype the keys.
     */
    String ARG_NOTIFICATION_TITLE = "title";
    String ARG_NOTIFICATION_MESSAGE = "Notification";
    String ARG_NOTIFICATION_ZUL = "zul";


    String ARG_TRANSACTION_TYPE = "TRANSACTION_TYPE";
    String ARG_AVM_APPLICATION_DATA = "AVM_APPLICATION_DATA";

    String ARG_ACTION = "action";
    String ARG_MANUAL_RECONCILE_STATUS = "MANUAL_RECONCILE_STATUS";
    String ARG_TRANSACTION_DATE = "TRANSACTION_DATE";

    String ARG_STATUS_APPROVED = "STATUS_APPROVED";
    String ARG_STATUS_PENDING = "STATUS_PENDING";
    String ARG_STATUS_REJECTED = "STATUS_REJECTED";
    String ARG_STATUS_ORIGINAL = "STATUS_ORIGINAL";


    /**
     * These uppercase argument names are different strings from the raw codes in LABEL_LOOKUPS,
     * such as "BUY". A value of one set therefore never equals a value of the other.
     */
    String ARG_TYPE_BUY = "TYPE_BUY";
    String ARG_TYPE_SELL = "TYPE_SELL";
    String ARG_TYPE_COUPON = "TYPE_COUPON";
    String ARG_TYPE_MATURITY = "TYPE_MATURITY";
    String ARG_TYPE_SUBSCRIPTION = "TYPE_SUBSCRIPTION";
    String ARG_TYPE_REDEMPTION = "TYPE_REDEMPTION";
    String ARG_TYPE_SWITCHING_IN = "TYPE_SWITCHING_IN";
    String ARG_TYPE_SWITCHING_OUT = "TYPE_SWITCHING_OUT";
    String ARG_TYPE_DISBURSEMENT = "TYPE_DISBURSEMENT";
    String ARG_TYPE_CASH_DIVIDEND = "TYPE_CASH_DIVIDEND";
    /**
     * These are lowercase action values, unlike the uppercase ARG_* constants. The explicit public
     * static final modifiers repeat what the interface already implies.
     */
    public static final String ACTION_APPROVE = "approve";
	public static final String ACTION_REJECT = "reject";

    /**
     * Component Identifiers.
     */
    String ID_PRODUCT_CATEGORY = "PRODUCT_CATEGORY";
    

    
    /**
     * Message label constants.
     */
    String LABEL_MANUAL_RECONCILE = "lbl.order.manualreconcile";
    /**
     * loadListboxItems resolves LABEL_PLEASE_SELECT for the placeholder item it puts first on each
     * reload.
     */
    String LABEL_PLEASE_SELECT = "lbl.order.manualreconcile.pleaseselect";
    String LABEL_FI = "lbl.order.manualreconcile.productcategory.fixedincome";
    String LABEL_UT = "lbl.order.manualreconcile.productcategory.unittrust";
    String LABEL_DISBURSEMENT = "lbl.order.manualreconcile.transactiontype.disbursement";
    String LABEL_SUBSCRIPTION = "lbl.order.manualreconcile.transactiontype.subscription";
    String LABEL_REDEMPTION = "lbl.order.manualreconcile.transactiontype.redemption";
    String LABEL_REDEEMED_DIVIDEND = "lbl.order.manualreconcile.transactiontype.redeemeddividend";
    String LABEL_SWITCHING = "lbl.order.manualreconcile.transactiontype.switching";
    String LABEL_BUY = "lbl.order.manualreconcile.transactiontype.buy";
    String LABEL_SELL = "lbl.order.manualreconcile.transactiontype.sell";
    String LABEL_COUPON = "lbl.order.manualreconcile.transactiontype.coupon";
    /**
     * LABEL_LOOKUPS maps the "COUPON" code to this key, not to LABEL_COUPON, so
     * getLookupLabel("COUPON") shows the coupon payment text.
     */
    String LABEL_COUPON_PAYMENT = "lbl.order.manualreconcile.transactiontype.couponpayment";
    String LABEL_MATURITY = "lbl.order.manualreconcile.transactiontype.maturity";
    String LABEL_CONTRACT_NO_BOOKING_NO = "lbl.order.manualreconcile.contractnobookingno";
    String LABEL_INVESTMENT_ACCOUNT = "lbl.order.manualreconcile.investmentaccount";
    String LABEL_CURRENCY = "lbl.order.manualreconcile.currency";
    String LABEL_ACCRUED_INTEREST = "lbl.order.manualreconcile.accruedinterest";
    String LABEL_PRINCIPAL = "lbl.order.manualreconcile.principal";
    String LABEL_TRANSACTION_NO = "lbl.order.manualreconcile.transactionno";
    String LABEL_AMOUNT = "lbl.order.manualreconcile.amount";
    String LABEL_UNIT = "lbl.order.manualreconcile.unit";
    String LABEL_FEE_AMOUNT = "lbl.order.manualreconcile.feeamount";
    String LABEL_CREATION_ERROR_MESSAGE = "lbl.order.manualreconcile.manualreconcilecreateerrormessage";
    String LABEL_CREATION_NOTIFICATION_TITLE = "lbl.order.manualreconcile.manualreconcilecreatenotification";
    String LABEL_CREATION_NOTIFICATION_MESSAGE = "lbl.order.manualreconcile.manualreconcilecreatenotification.message";
    String LABEL_PRODUCT_NAME = "lbl.order.manualreconcile.productname";
    String LABEL_CUSTODY = "lbl.order.manualreconcile.custody";
    String LABEL_FUND_MANAGER = "lbl.order.manualreconcile.fundmanager";
    String LABEL_ISSUER = "lbl.order.manualreconcile.issuer";
    String LABEL_TRANSACTION_DATE = "lbl.order.manualreconcile.transactiondate";
    String LABEL_TRANSACTION_TYPE = "lbl.order.manualreconcile.transactiontype";
    String LABEL_TRANSACTION_MAKER = "lbl.order.manualreconcile.maker";
    /**
     * This key and LABEL_CONFIRMATION_CANCEL belong to the shared common namespace rather than
     * lbl.order.manualreconcile.
     */
    String LABEL_DATE = "lbl.common.date";
    String LABEL_NOTIFICATION_APPROVED_TITLE = "lbl.order.manualreconcile.manualreconcileapproved.notification.title";
    String LABEL_NOTIFICATION_APPROVED_MESSAGE = "lbl.order.manualreconcile.manualreconcileapproved.notification.message";
    String LABEL_NOTIFICATION_REJECTED_TITLE = "lbl.order.manualreconcile.manualreconcilerejected.notification.title";
    String LABEL_NOTIFICATION_REJECTED_MESSAGE = "lbl.order.manualreconcile.manualreconcilerejected.notification.message";
    String LABEL_NOTIFICATION_DELETED_TITLE = "lbl.order.manualreconcile.manualreconciledeleted.notification.title";
    String LABEL_NOTIFICATION_DELETED_MESSAGE = "lbl.order.manualreconcile.manualreconciledeleted.notification.message";
    String LABEL_NOTIFICATION_RESUBMITTED_TITLE = "lbl.order.manualreconcile.manualreconcileresubmitted.notification.title";
    String LABEL_NOTIFICATION_RESUBMITTED_MESSAGE = "lbl.order.manualreconcile.manualreconcileresubmitted.notification.message";
    String LABEL_CONFIRMATION_CANCEL = "msg.common.cancelconfirmation";

    public static final String LABEL_STATUS_APPROVED = "lbl.order.manualreconcile.status.approved";
    public static final String LABEL_STATUS_PENDING = "lbl.order.manualreconcile.status.pending";
    public static final String LABEL_STATUS_REJECTED = "lbl.order.manualreconcile.status.rejected";
    /**
     * The original status is displayed under the not-reconciled label key.
     */
    public static final String LABEL_STATUS_ORIGINAL = "lbl.order.manualreconcile.status.notreconciled";
    /**
     * Both constants are typed Object and are filled by the static helpers below when the
     * interface initialises. A caller needs a cast or toString() before using them where a String
     * label key is expected.
     */
    public static final Object LABEL_REJECTION_NOTE = labelRejectionNote();
    public static final Object LABEL_REJECTED_BY = labelRejectedBy();

	/**
	 * Returns the reject note label key. As an interface static method it is implicitly public.
	 */
	static Object labelRejectionNote() {
		return "lbl.common.rejectnote";
	}
	
	static Object labelRejectedBy() {
		return "lbl.common.rejector";
	}
    /**
     * Zul page locations.
     */
    String ZUL_MANUAL_RECONCILE_CREATION_MAIN_WIN = "zul.manualReconcile";
    String ZUL_MANUAL_RECONCILE_CREATION = "zul.manualReconcileCreation";
    String ZUL_MANUAL_RECONCILE_CREATION_CONFIRMATION = "zul.manualReconcileCreationConfirmation";
    String ZUL_MANUAL_RECONCILE_APPROVAL = "zul.manualReconcileApproval";
    String ZUL_MANUAL_RECONCILE_APPROVAL_DETAIL = "zul.manualReconcileApprovalDetail";
    String ZUL_MANUAL_RECONCILE_APPROVAL_CONFIRMATION = "zul.manualReconcileApprovalConfirmation";
    String ZUL_MANUAL_RECONCILE_OUTGOING = "zul.manualReconcileOutgoing";
    String ZUL_MANUAL_RECONCILE_OUTGOING_DETAIL = "zul.manualReconcileOutgoingDetail";
    String ZUL_MANUAL_RECONCILE_REJECTED = "zul.manualReconcileRejected";
    String ZUL_MANUAL_RECONCILE_REJECTED_DETAIL = "zul.manualReconcileRejectedDetail";
    String ZUL_MANUAL_RECONCILE_NOTIFICATION = "zul.manualReconcileNotification";
    
    String ZUL_MANUAL_RECONCILE_REPORT = "zul.manualReconcileReport";
    String ZUL_MANUAL_RECONCILE_REPORT_VIEW = "zul.manualReconcileReportView";


    /**
     * Report keys.
     */
    String REPORT_MANUAL_RECONCILE_STATUS_UT = "report.order.manualreconcile.status.ut";
    String REPORT_MANUAL_RECONCILE_STATUS_FI = "report.order.manualreconcile.status.fi";

    /**
     * Numeric constants.
     */
    int DEFAULT_PAGE_SIZE = 10;
    
    /**
     * Event types
     */
    public static final String EVENT_ON_PAGING = "onPaging";

     /**
     * Index enum value
     */
     int IDX_LOOKUP_VALUE = 0;
     int IDX_LOOKUP_LABEL = 1;

     /**
      * Each row pairs a raw code with a label key, read by IDX_LOOKUP_VALUE and IDX_LOOKUP_LABEL.
      * getLookupLabel scans the rows in order and returns on the first match, so a duplicated code
      * would keep its earliest entry. For example, "UT" resolves LABEL_UT, and any code not listed
      * yields an empty string.
      */
     String[][] LABEL_LOOKUPS = new String[][] {
        {"FI", LABEL_FI},
        {"UT", LABEL_UT},
        {"BUY", LABEL_BUY},
        {"SELL", LABEL_SELL},
        {"COUPON", LABEL_COUPON_PAYMENT},
        {"MATURITY", LABEL_MATURITY},
        {"SUBSCRIPTION", ManualReconcileUiConstants.LABEL_SUBSCRIPTION},
        {"REDEMPTION", ManualReconcileUiConstants.LABEL_REDEMPTION},
        {"SWITCHING", LABEL_SWITCHING},
        {"DISBURSEMENT", LABEL_DISBURSEMENT},
        {"REDEEMED_DIVIDEND", LABEL_REDEEMED_DIVIDEND}
    };

    /**
     * Displayed value alignment.
     */
    String STYLE_ALIGN_RIGHT = "text-align:right;";
    /**
     * These are inline CSS declarations that include the trailing semicolon.
     */
    String STYLE_ALIGN_LEFT = "text-align:left;";
    String STYLE_ALIGN_CENTER = "text-align:center;";

    /**
     * Default style constants.
     */
    String COMPONENT_WIDTH = "99%";

    /**
     * Bean names.
     */
    String BEAN_MANUAL_RECONCILE_ENGINE = "ManualReconcileEngine";

    /**
     * Field postfix.
     */
    String FIELD_POSTFIX_SCALE = "_SCALE";
    String FIELD_POSTFIX_ROUNDING = "_ROUNDING";

    

}
