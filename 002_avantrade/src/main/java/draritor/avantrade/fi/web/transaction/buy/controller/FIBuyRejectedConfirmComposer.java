/*
 * Drives the ZK confirmation window for resubmitting a bond buy transaction, using values that the
 * previous window passes in through the `arg` map. `doAfterCompose` registers the window with its
 * parent and `initAll` copies formatted values from `arg` into labels, the optional call rows and
 * the document grid. On confirm, `getTransactionObject` deserializes the stored transaction from
 * the `AVMApplicationData`, copies it into a new `Transaction`, overwrites fields from `arg` and
 * builds a fresh `Settlement`. The result goes to the `FITransactionEngine` bean. Success opens
 * the common notify page; an error return code or `DraritorException` is shown in
 * `errCommonError`.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIBuyRejectedConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -8419226750966483374L;

	/**
	 * Set in doAfterCompose; supplies the create page and title for the notify page, and the
	 * resubmit window that Back returns to.
	 */
	private AbstractMainWindowRejected parent;
	/**
	 * Read right after super.doAfterCompose, so it must already refer to the composed window by
	 * then.
	 */
	private Window winFIBuyRejectedConfirm;
	
	private static final Logger log = LogManager.getLogger(FIBuyRejectedConfirmComposer.class);
	
	/**
	 * Key in `arg` holding the AVMApplicationData whose serialized data is the stored transaction.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Divisor that turns percent inputs into fractions, e.g. 2.5 / 100 = 0.025; dividing by 100
	 * always terminates, so the unscaled BigDecimal.divide calls below cannot fail for lack of a
	 * rounding mode.
	 */
	private static final BigDecimal multiply = new BigDecimal(100);
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * Patterns are read from FI resources once, when the class loads.
	 */
	private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	
	private static final String MODULE_NAME = "Transaction";
	
	/**
	 * Order's variable element
	 */
	private Label lblBookingNo, lblOrderNo, lblCustomerCIF, lblCustomerName, lblInvestmentAccountNo, 
					lblInvestmentAccountCurrency, lblSalesCode, lblSalesName, lblBranchCode, lblBranchName, lblTransactionDate;
	/**
	 * Security's variable element
	 */
	private Label lblSecurityCode, lblSecurityName, lblCurrency, lblIssuedDate, lblMaturityDate, 
					lblLastCouponDate, lblNextCouponDate, lblCouponRate, lblCouponFrequency, 
					lblCouponType, lblIssuer, lblRating, lblBasisType;
	/**
	 * Settlement's variable element
	 */
	private Label lblSettlementDate, lblSettlementAccount, lblSourceFund, lblBankTransferName, 
					lblCustody, lblCounterParty;
	/**
	 * Bond's variable element
	 */
	private Label lblFaceValue, lblSimulationType, lblPrice, lblNote, lblProceed, lblAccruedInterest, 
					lblAccruedDays, lblCustodianFeeRate, lblTotalProceed, lblYtm;
	private Row rowYtc, rowDateToCall, rowCallDate;
	private Label lblCallDate, lblYtc, lblDateToCall;
	/**
	 * Fee's variable element
	 */
	private Label lblAdministrationFee, lblCustodianFee, lblCustodianFeeAmount;
	/**
	 * component's variable
	 */
	private Grid grdDocument;
	/**
	 * The list passed in through `arg`; the grid renders this same instance.
	 */
	private ListModelList docModelList;
	private Label errCommonError;
	
	private Label lblBuyingFee;
	private Row rowBuyingFee;
	/**
	 * Parsed in initAll and written to the transaction in getTransactionObject, so initAll must
	 * run before a confirm.
	 */
	private short priceMethod;
	
	/**
	 * Format for yield values
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.coupon"));
	
	
	/* (non-Javadoc)
     * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first so the window and label fields are populated before they are used below.
        super.doAfterCompose(comp);
        
        // The window's parent must be an AbstractMainWindowRejected, otherwise the cast throws
        // ClassCastException.
        parent = (AbstractMainWindowRejected) winFIBuyRejectedConfirm.getParent();
        parent.setWinConfirm(winFIBuyRejectedConfirm);
        
        initAll();
    }
    
    /**
     * init all main data 
     */
	private void initAll(){
		// Each `arg` key must map to a String or be absent; an absent key leaves the label with a
		// null value.
		lblOrderNo.setValue((String) arg.get("lblOrderNo"));
		lblBookingNo.setValue((String) arg.get("lblBookingNo"));
		lblCustomerCIF.setValue((String) arg.get("lblCustomerCIF"));
		lblCustomerName.setValue((String) arg.get("lblCustomerName"));
		lblInvestmentAccountNo.setValue((String) arg.get("lblInvestmentAccountNo"));
		lblInvestmentAccountCurrency.setValue((String) arg.get("lblInvestmentAccountCurrency"));
		lblSalesCode.setValue((String) arg.get("lblSalesCode"));
		lblSalesName.setValue((String) arg.get("lblSalesName"));
		lblBranchCode.setValue((String) arg.get("lblBranchCode"));
		lblBranchName.setValue((String) arg.get("lblBranchName"));
		lblTransactionDate.setValue((String) arg.get("lblTransactionDate"));
		
		lblSecurityCode.setValue((String) arg.get("lblSecurityCode"));
		lblSecurityName.setValue((String) arg.get("lblSecurityName"));
		lblCurrency.setValue((String) arg.get("lblCurrency"));
		lblIssuedDate.setValue((String) arg.get("lblIssuedDate"));
		lblMaturityDate.setValue((String) arg.get("lblMaturityDate"));
		lblLastCouponDate.setValue((String) arg.get("lblLastCouponDate"));
		lblNextCouponDate.setValue((String) arg.get("lblNextCouponDate"));
		lblCouponRate.setValue((String) arg.get("lblCouponRate"));
		lblCouponFrequency.setValue((String) arg.get("lblCouponFrequency"));
		lblCouponType.setValue((String) arg.get("lblCouponType"));
		lblIssuer.setValue((String) arg.get("lblIssuer"));
		lblRating.setValue((String) arg.get("lblRating"));
		lblBasisType.setValue((String) arg.get("lblBasisType"));
		
		lblSettlementDate.setValue((String) arg.get("lblSettlementDate"));
		// Labels show the combo display text from the `cmb...` keys, while the ids used on confirm
		// come from the matching `cmb...Value` keys.
		lblSettlementAccount.setValue((String) arg.get("cmbSettlementAccount"));
		lblSourceFund.setValue((String) arg.get("cmbSourceFund"));
		lblBankTransferName.setValue((String) arg.get("lblBankTransferName"));
		lblCustody.setValue((String) arg.get("cmbCustody"));
		lblCounterParty.setValue((String) arg.get("cmbCounterParty"));
		
		// NumberFormat.format(Object) throws IllegalArgumentException for null or non-Number
		// values, so each formatted key here must be present and numeric.
		lblFaceValue.setValue(numberFormatDecimal.format(arg.get("txtFaceValue")));
		lblSimulationType.setValue((String) arg.get("lblSimulationType"));
		
		lblAdministrationFee.setValue(numberFormatDecimal.format(arg.get("txtAdministrationFee")));
		lblCustodianFee.setValue(numberFormatPercentage.format(arg.get("txtCustodianFee")));
		lblCustodianFeeAmount.setValue(numberFormatDecimal.format(arg.get("lblCustodianFeeAmount")));
		
		// Parsed through toString, so any number or numeric string in the short range works; other
		// text throws NumberFormatException.
		priceMethod = Short.valueOf(arg.get("priceMethod").toString());
		// Computed before the branch, so `lblBuyingFee` must be a non-null BigDecimal even when
		// the fee row is hidden.
		BigDecimal buyingFee = ((BigDecimal) arg.get("lblBuyingFee")).multiply(BondsConstant.ONE_HUNDREDS);
		// Include-fee hides the row and shows zero, and exclude-fee shows the scaled rate; any
		// other code leaves the row and label as they were.
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			rowBuyingFee.setVisible(false);
			lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
		} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			rowBuyingFee.setVisible(true);
			lblBuyingFee.setValue(numberFormatPercentage.format(buyingFee));
		}
		
		lblPrice.setValue(numberFormatPercentage.format(arg.get("lblPrice")));
		lblProceed.setValue(numberFormatDecimal.format(arg.get("lblProceed")));
		lblAccruedInterest.setValue(numberFormatDecimal.format(arg.get("lblAccruedInterest")));
		lblAccruedDays.setValue(numberFormatInteger.format(arg.get("lblAccruedDays")));
		// The rate arrives as a fraction and is scaled by ONE_HUNDREDS only for display.
		lblCustodianFeeRate.setValue(numberFormatPercentage.format(((BigDecimal) arg.get("lblCustodianFeeRate")).multiply(BondsConstant.ONE_HUNDREDS)));
		lblTotalProceed.setValue(numberFormatDecimal.format(arg.get("lblTotalProceed")));
		
		lblYtm.setValue(couponFormat.format(arg.get("lblYtm")));
		lblNote.setValue((String) arg.get("txtNote"));
		
		// The key's presence, not its value, switches on the three call rows; a present key with a
		// null value makes the format call throw.
		if (arg.containsKey("lblYtc")) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			
			lblYtc.setValue(couponFormat.format(arg.get("lblYtc")));
			lblDateToCall.setValue(numberFormatInteger.format(arg.get("lblDateToCall")));
			lblCallDate.setValue((String) arg.get("lblCallDate"));
		}
		
		// set the document grid data
		docModelList = (ListModelList) arg.get("docModelList");
		// Model and renderer are both set here; each element of the model is turned into one row
		// by the renderer below.
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}
	
	/**
     * Row renderer for transaction documents
     */
    protected SerializableRowRenderer documentGridRowRenderer() {
        // Anonymous SerializableRowRenderer, so it can be serialized along with the composer.
        return new SerializableRowRenderer() {
            /**
             * the serial version UID
             */
            private static final long serialVersionUID = -2547042852912391372L;
            
            public void render(Row row, Object data) throws Exception {
                // The model passed in must hold only TransactionDocument elements, otherwise the
                // cast throws.
                dataRender(row, (TransactionDocument) data);
            }

            // Builds a single-cell label from the lookup value, e.g. lookup "KTP" with document
            // number "123" gives "KTP : 123", and a null or blank number gives just "KTP".
            private void dataRender(Row row, TransactionDocument document) {
                final Label label = new Label();
                StringBuilder sb = new StringBuilder();
                sb.append(document.getLookupValue());
                if(document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
                   sb.append(" : ");
                   sb.append(document.getDocumentNo());
                }
                label.setValue(sb.toString());
                // Attaching the label to the row makes it the row's only cell.
                label.setParent(row);
            }
        };
    }
    
    /**
	 * listener for 'onClick' event
	 */
	public void onClick$btnConfirm(){
		// Hides any message from an earlier attempt before retrying.
		errCommonError.setVisible(false);

		// Arguments for the notify page: the page to create next and its title.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul",parent.getCreateZul());
		args.put("title",CommonFns.getLabel("lbl.fi.fitransactionbuying.title.createnotify"));
		
		try {
			// DraritorException is handled below; runtime errors raised while reading `arg` (bad
			// numbers, bad UUIDs, missing keys) are not caught here.
			ReturnCode result = doResubmitTransaction();
			
			log.info("return code : " + result);
			
			if (!result.isError()) {
				AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
				// The number in the success message comes from the stored serialized data, not
				// from the object that was sent to the engine.
				Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
				
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",new Object[]{MODULE_NAME,transaction.getTrxNo()}));
				// Replaces this window with the common notify page, passing the message and the
				// page to return to.
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBuyRejectedConfirm);
			}
			else{
				// A non-error flag is the only success path; otherwise the code's message is shown
				// and scrolled into view.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode() ));
		}						
	}
	
	/**
     * do Resubmit Transaction
     * 
     * @return {@link ReturnCode}
     * @throws DraritorException 
     */
    public ReturnCode doResubmitTransaction() throws DraritorException{
    	// The engine is looked up by bean name from the application context on each resubmit.
    	TransactionEngine engine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
    	AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
    	Transaction transaction = getTransactionObject(avmData);
    	
    	return engine.resubmitTransaction(avmData, transaction);
    }
    
    /**
     * get Transaction Object
     * 
     * @param avmData
     * @return {@link Transaction}
     * @throws DraritorException 
     */
    private Transaction getTransactionObject(AVMApplicationData avmData) throws DraritorException {
        Transaction oldTransaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
        Transaction transaction = new Transaction();
        // Spring's copyProperties copies property values by reference, so nested objects are
        // shared with the old instance; the settlement is copied separately below for that reason.
        BeanUtils.copyProperties(oldTransaction, transaction); // copy data old object transaction to new object
        
        // set(update) new data
        if (arg.get("cmbCounterPartyValue") != null) {
        	UUID counterPartyId = UUID.fromString(arg.get("cmbCounterPartyValue").toString());
        	transaction.setCounterPartyId(counterPartyId);
		}
        
        if (arg.get("cmbCustodyValue") != null) {
        	UUID custodyId = UUID.fromString(arg.get("cmbCustodyValue").toString());
        	transaction.setCustodyId(custodyId);
		}

    	// Unlike the optional ids, the note, face value, prices, override flag and fee inputs must
    	// all be present, since toString is called on them directly.
    	transaction.setNote(arg.get("txtNote").toString());
    	
    	BigDecimal faceValue = new BigDecimal(arg.get("txtFaceValue").toString());
    	transaction.setFaceValue(faceValue);
    	
    	BigDecimal normalPrice = new BigDecimal(arg.get("normalPrice").toString());
    	BigDecimal finalPrice = new BigDecimal(arg.get("finalPrice").toString());
    	transaction.setNormalPrice(normalPrice);
    	transaction.setFinalPrice(finalPrice);
    	
    	// Boolean.valueOf gives true only for "true" in any letter case; every other value selects
    	// the default price type.
    	Boolean isOverride = Boolean.valueOf(arg.get("isOverride").toString());
    	if (isOverride) {
			transaction.setPriceType(PriceType.OVERRIDE.getCode());
		} else {
			transaction.setPriceType(PriceType.DEFAULT.getCode());
		}
    	
    	// The clean price is taken from the proceed value shown on the screen.
    	transaction.setCleanPrice(new BigDecimal(arg.get("lblProceed").toString()));
    	transaction.setAccruedInterest(new BigDecimal(arg.get("lblAccruedInterest").toString()));
    	transaction.setAccruedDay(Long.valueOf(arg.get("lblAccruedDays").toString()));
    	transaction.setAdministrationFee(new BigDecimal(arg.get("txtAdministrationFee").toString()));
    	
    	transaction.setPriceMethod(priceMethod);
    	// The custodian fee input is a percent, e.g. "0.25" becomes a rate of 0.0025; the yield to
    	// maturity is converted the same way.
    	transaction.setCustodianFeeRate(new BigDecimal(arg.get("txtCustodianFee").toString()).divide(multiply));
        transaction.setYieldToMaturity(new BigDecimal(arg.get("lblYtm").toString()).divide(multiply));
		
		// The new and original fee rates are stored as given, without dividing by 100.
		BigDecimal feeRate = new BigDecimal(arg.get("newFeeRate").toString());
        if (arg.get("lblFeeStructureId") != null) {
        	transaction.setFeeStructureId(UUID.fromString(arg.get("lblFeeStructureId").toString()));
		}
        transaction.setOrigFeeRate(new BigDecimal(arg.get("originalFeeRate").toString()));
        transaction.setNewFeeRate(feeRate);

        // Reads the administration fee and custodian rate back from the transaction, so the two
        // setters above must run first; the total is the fee on face value at the new rate, plus
        // the administration fee, plus the custodian fee on face value.
        BigDecimal feeAmount = CalculationUtil.calculateFee(faceValue, feeRate).add(transaction.getAdministrationFee()).add(CalculationUtil.calculateFee(faceValue, transaction.getCustodianFeeRate()));
        transaction.setFeeAmount(feeAmount);
        transaction.setSettlementAmount(new BigDecimal(arg.get("lblTotalProceed").toString()));
        // Net equals total proceed minus total fee, e.g. 1,010,000 - 10,000 = 1,000,000, while the
        // settlement amount keeps the full total.
        transaction.setNetAmount(new BigDecimal(arg.get("lblTotalProceed").toString()).subtract(feeAmount));
        
        // Uses the same key check as initAll, so call fields are written only when the call rows
        // were shown; `lblCallDateValue` must be a Date.
        if (arg.containsKey("lblYtc")) {
        	transaction.setDateToCall(Long.valueOf(arg.get("lblDateToCall").toString()));
        	transaction.setCallDate((Date) arg.get("lblCallDateValue"));
			transaction.setCallPrice(new BigDecimal(arg.get("callPrice").toString()));
			transaction.setYieldToCall(new BigDecimal(arg.get("lblYtc").toString()).divide(multiply));
		}
        
        // Each optional date keeps the value copied from the old transaction when its key is null
        // or absent.
        if (arg.get("lblLastCouponDateValue") != null) {
        	transaction.setLastCouponDate((Date) arg.get("lblLastCouponDateValue"));
		}
        
        if (arg.get("lblNextCouponDateValue") != null) {
        	transaction.setNextCouponDate((Date) arg.get("lblNextCouponDateValue"));
		}
        
        if (arg.get("maturityDate") != null) {
        	transaction.setMaturityDate((Date) arg.get("maturityDate"));
		}
        
        // The coupon rate is stored as given, without dividing by 100.
        transaction.setCouponRate(new BigDecimal(arg.get("lblCouponRateValue").toString()));

        // Transaction, process and flow statuses are reset so the resubmitted transaction starts
        // again as submitted and pending.
        transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
        transaction.setProcessStatus(ProcessStatus.PENDING_BUY.getCode());
        transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
        
        // Built from the old transaction's settlement so the shared nested object is not modified.
        Settlement settlement = getSettlementObject(oldTransaction);
        transaction.setTransactionSettlement(settlement);
        // A direct cast, so the value must be a Short; an Integer throws ClassCastException.
        transaction.setSimulationType((Short) arg.get("simulationTypeValue"));
        transaction.setWindowTime((Date) arg.get("windowTime"));
        
        return transaction;
    }
    
    /**
     * get Settlement Object
     * 
     * @param transaction
     * @return {@link Settlement}
     */
    private Settlement getSettlementObject(Transaction transaction){
        Settlement settlement = new Settlement();
        // The old transaction must carry a settlement, since Spring's copyProperties rejects a
        // null source.
        BeanUtils.copyProperties(transaction.getTransactionSettlement(), settlement);
        
        // Same total proceed as the transaction's settlement amount, so the two stay equal.
        settlement.setSettlementAmount(new BigDecimal(arg.get("lblTotalProceed").toString()));
        settlement.setSettlementDate(DateUtil.getDateOnly((Date) arg.get("lblSettlementDateValue")));
        // Both ids must be present and valid UUID strings; UUID.fromString throws
        // IllegalArgumentException otherwise.
        settlement.setStlAccountId(UUID.fromString(arg.get("cmbSettlementAccountValue").toString()));
        settlement.setFundSource(UUID.fromString(arg.get("cmbSourceFundValue").toString()));
        settlement.setTransferBankName(arg.get("lblBankTransferName").toString());
        
        // Marks the settlement submitted to match the transaction status.
        settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
        
        return settlement;
    }

	/**
	 * Back to the resubmit window
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the resubmit window kept by the parent, leaving the transaction unchanged.
		backTo(parent.getWinResubmit(), winFIBuyRejectedConfirm);
	}

}
