/*
 * Drives a ZK detail window that lists one product's pending subscription transactions so they can
 * be authorized or rejected. doAfterCompose reads the window arguments, shows or hides columns by
 * application type, pages through the full transaction list and loads the product's name and daily
 * cut-off time. The row renderer puts a checkbox first and an editable note textbox last in each
 * row. The authorize, authorize-all and reject handlers rely on that layout: they collect the
 * chosen transactions with their notes, sum net and fee amounts, and open the confirmation page.
 * The fields offset, limit, transactions and modelList are shared by the renderer, the paging
 * listener and the handlers, so doAfterCompose must run before any of them.
 */
package draritor.avantrade.ut.web.transactionauthorization.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.DifferentRiskProfileStatus;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Auxheader;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The fields gridResult, modelList and arg are used here without being declared in this class, so
 * they come from CommonGridComposer or its own superclasses.
 */
public class UTTransactionSubscriptionDetailComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;
	private Window winUTSubscriptionTransactionPerDetail;
	/**
	 * Formats the transaction date column with the application-wide date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	/**
	 * Set in doAfterCompose from the window's parent; btnBack uses it to return to the per-product
	 * window.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;

	private final String UT = "ut";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";
	
	private Row rowBranch;
	private Row rowSellingAgent;
	private Checkbox chkSelectAll;
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private Label lblDifferentRiskProfile;
	private Column colSalesCode;
	private Column colSubsType;
	private Column colTransValue;
	private Auxheader hdrTransInfo;
	private Auxheader hdrFirst;

	private static final Logger logger = LogManager
			.getLogger(UTTransactionSubscriptionDetailComposer.class);

	private Div divTransaction;
	private Paging paging;
	/**
	 * offset is the list index of the first transaction on the current page, and limit is the page
	 * size from getRecordSize. The renderer also advances offset once per rendered row so it can
	 * serve as the running row number.
	 */
	private int offset, limit;
	/**
	 * The full transaction list passed in as listTrx. It covers every page, but the grid model
	 * only ever holds the current page's slice of it.
	 */
	private List<Transaction> transactions;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Each instance holds its own format, so the reassignment in doAfterCompose changes the amount
	 * format for this window only.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Chooses the layout in doAfterCompose and the sales-code and subscription cells in the
	 * renderer.
	 */
	private short appType;

	private SimpleDateFormat sdfCutoff = new SimpleDateFormat(FormatterUtil.getTimeFormat());

	/**
	 * The product name and formatted daily cut-off time are filled in doAfterCompose.
	 * validateCutOff reads them, and the authorize handlers pass them to the confirmation page;
	 * both stay null when the product lookup returns null.
	 */
	private String productName1;
	private String cutoffTimeProductSubs;
	private String cutOffTimePattern = FormatterUtil.getTimeFormat();

	private Label errCommonError;
	
	/**
	 * Lookup code for the CRP_EXPIRY_DATE category. Its value is read as the number of days a risk
	 * profile stays valid.
	 */
	private String lookupCodeRiskExpired = "CRE_2";
	/**
	 * Lookup code for the CUSTOMER_RISK_EXPIRED category. The expiry check in btnAuthorize runs
	 * only when its value is "1".
	 */
	private String LookupCode = "CRE_1";

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		// The cells must be added in the same order as the grid's columns. The click handlers
		// depend on the checkbox being the row's first child and the note textbox being its last
		// child.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6260959684398989740L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction)
					throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");

				// Scans transactions from offset up to limit entries. When any of them is marked
				// DIFFERENT, the row being rendered is styled red and the different-risk-profile
				// label is shown.
				for(int i=offset; i<offset+limit && i<transactions.size();i++){
					String differentRisk = transactions.get(i).getDifferentRiskProfile().toString();
					if(differentRisk.equals(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode()))){
						row.setStyle("background-color: #FF0000");
						lblDifferentRiskProfile.setVisible(true);
					}
				}

				Checkbox checkBox = new Checkbox();
				// Each checkbox toggle calls checkAllSelected, which keeps the select-all box in
				// step with the rows on the page.
				checkBox.addEventListener("onCheck",
						new SerializableEventListener() {

							private static final long serialVersionUID = -6341727706910739331L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onCheck")) {
									checkAllSelected();	
								}
							}
						});
				
				checkBox.setParent(row);
				// Pre-incrementing offset numbers the rows. On page 0 the first row shows 1; after
				// paging to page 2 with limit 10, refreshModel sets offset to 20, so numbering
				// starts at 21.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);

				// Selling-agent windows show the sales code, or "-" when the transaction has no
				// salesId. Custodian windows get an empty cell so the column count stays the same.
				if(appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null){
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode(); 
					new Label(salesCode).setParent(row);
				}else if(appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null){
					new Label("-").setParent(row);
				}else if(appType == ApplicationType.CUSTODIAN.getCode() ){
					new Label().setParent(row);
				}
				
				String cif = utReferenceLookupEngine.getCustomerById(
						transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);

				String invAccNo = referenceLookupEngine.getInvestmentAccountById(
						transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccNo).setParent(row);

				SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountLookupByTrxId(transaction.getTrxId());
				// Prefers the MCA account number and falls back to the settlement account number
				// when it is null.
				if (settlementAccount.getMcaAcctNo()!=null){
					new Label(settlementAccount.getMcaAcctNo()).setParent(row);
				}else{
					new Label(settlementAccount.getStlAccountNo()).setParent(row);	
				}

				InvestmentAccount invAcc = accountEngine
						.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountName()).setParent(row);

				// For selling agents, the subscription type and value columns are hidden in
				// doAfterCompose, but two "-" cells are still added to keep the later cells under
				// the right columns.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label("-").setParent(row);
					new Label("-").setParent(row);
				} else {
					new Label(CommonFns
							.getLabel(SubscriptionType.getType(
									transaction.getSubscriptionType()
											.shortValue()).getLabel()))
							.setParent(row);

					// AMOUNT subscriptions show the transaction amount with amountDecimal places;
					// other types show the order unit with unitDecimal places.
					if (transaction.getSubscriptionType().shortValue() == SubscriptionType.AMOUNT
							.getCode()) {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat((Short) (arg
												.get("amountDecimal"))));
						new Label(nf.format(transaction.getTrxAmount()))
								.setParent(row);
					} else {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat((Short) (arg
												.get("unitDecimal"))));
						new Label(nf.format(transaction.getOrderUnit()))
								.setParent(row);
					}
				}

				new Label(AppliedCalculationType.fromShort(
						transaction.getCalculationType().shortValue())
						.getValue()).setParent(row);

				new Label(numberFormatDecimal.format(transaction.getNetAmount()))
						.setParent(row);

				Product prodoct = utReferenceLookupEngine
						.getProductById(transaction.getProductId());
				// The product's amount precision sets the scale of the fee division below.
				int scale = prodoct.getAmountDecimal().shortValue();

				BigDecimal actualFee = null;
				// For NET calculations the fee is rate times net amount. Otherwise the fee is
				// taken back out of a settlement amount that already includes it: settlement ×
				// rate / (1 + rate). For example, 1010 × 0.01 / 1.01 = 10.00 at scale 2, rounded
				// HALF_UP.
				if (transaction.getCalculationType().shortValue() == AppliedCalculationType.NET
						.getCode()) {
					actualFee = transaction.getOrigFeeRate().multiply(
							transaction.getNetAmount());
				} else {
					actualFee = transaction.getSettlementAmount().multiply(
							transaction.getOrigFeeRate()).divide(
							transaction.getOrigFeeRate().add(BigDecimal.ONE),
							scale, RoundingMode.HALF_UP);
				}
				new Label(numberFormatDecimal.format(actualFee)).setParent(row);

				new Label(AppliedFeeType.fromShort(
						transaction.getAppliedFeeType().shortValue())
						.getValue()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount()))
						.setParent(row);
				
				if(transaction.getNewFeeRate() == null){
					new Label("-").setParent(row);
				}else{
					// Shows the new fee rate as a percentage using BigDecimal.toString, so the
					// scale carries through. For example, 0.015 × 100 prints as 1.500.
					new Label(transaction.getNewFeeRate().multiply(new BigDecimal(100)).toString()).setParent(row);
				}
				
				BigDecimal feeRate = new BigDecimal(0);
				DecimalFormat df = new DecimalFormat("#.##");
				// FEE_SETUP shows the original rate and PERCENTAGE shows the new rate, both as
				// percentages formatted "#.##"; 0.0125 becomes 1.25. Any other fee type shows "-".
				if(transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP.getCode()){
					feeRate = transaction.getOrigFeeRate().multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row);
				}else if(transaction.getAppliedFeeType().shortValue() == AppliedFeeType.PERCENTAGE.getCode()){
					feeRate = transaction.getNewFeeRate().multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);

				new Label(numberFormatDecimal
						.format(transaction.getSettlementAmount())).setParent(row);

				if(transaction.getReasonId() != null){
					LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
					new Label(lookupDetail.getLookupValue()).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				
				// Both branches add a disabled three-row textbox, so the reason column always has
				// a cell; only the first fills it with reasonOthers.
				if(transaction.getReasonOthers() != null){
					Textbox tbReason = new Textbox();
					tbReason.setRows(3);
					tbReason.setMaxlength(1000);
					tbReason.setParent(row);
					tbReason.setValue(transaction.getReasonOthers());
					tbReason.setDisabled(true);
				}else{
					Textbox tbReason = new Textbox();
					tbReason.setRows(3);
					tbReason.setMaxlength(1000);
					tbReason.setParent(row);
					tbReason.setDisabled(true);
				}
				
				// The editable note cell. It must remain the row's last child because the
				// authorize, reject and note-validation code read it with getLastChild.
				Textbox tb = new Textbox();
				tb.setMaxlength(200);
				tb.setParent(row);

			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registers this window as the parent's detail window, so the parent can reach it.
		parent = (MainWinUTTransactionSubscription) winUTSubscriptionTransactionPerDetail
				.getParent();
		parent.setWinDetail(winUTSubscriptionTransactionPerDetail);
		appType = (Short) arg.get("appType");

		// Selling-agent and custodian layouts differ in the sales-code, subscription-type and
		// value columns. hdrFirst spans 9 columns in the first and 8 in the second to match the
		// visible columns under it.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			hdrFirst.setColspan(9);
			colTransValue.setVisible(false);
			colSubsType.setVisible(false);
			hdrTransInfo.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			hdrFirst.setColspan(8);
			colTransValue.setVisible(true);
			colSubsType.setVisible(true);
			hdrTransInfo.setVisible(true);
		}


		transactions = (List<Transaction>) arg.get("listTrx");

		// The renderer must be set before the model, because setting the model is what produces
		// the rows.
		gridResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();
		offset = 0;
		// Paging covers the whole list while the grid shows one page. With 25 transactions and 10
		// per page, the paging bar reports three pages.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		List<Transaction> displayedTrxNew = new ArrayList<Transaction>();
		
		// Builds the first page's slice, at most limit transactions, starting at offset 0.
		for (int i=offset; i<offset+limit && i<transactions.size();i++){
			String differentRisk = transactions.get(i).getDifferentRiskProfile().toString();
			displayedTrx.add(transactions.get(i));
			displayedTrxNew.add(displayedTrx.get(i));
			if(displayedTrxNew.get(i).getDifferentRiskProfile().equals(differentRisk)){
				gridResult.getRows().setStyle("background-color: #FF0000");
			}
		}

		modelList = new ListModelList(displayedTrxNew);
		gridResult.setModel(modelList);

		// Replaces this window's format with its amount precision. Totals passed to the
		// confirmation page use it.
		short amountDecimal = (Short) arg.get("amountDecimal");
		String format = FormatterUtil.getDecimalFormat(amountDecimal);
		numberFormatDecimal = new DecimalFormat(format);
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		logger.debug("============= product subs pas mau masuk confirm aprove : " + (UUID) arg.get("productId"));

		Product product = utReferenceLookupEngine.getProductById((UUID) arg.get("productId"));
		logger.debug("============= cut off product subs pas mau masuk confirm aprove : " + product.getDailyCutOffTime());

		// The product lookup result is stored in productName1 and cutoffTimeProductSubs, which
		// validateCutOff and the confirmation arguments read.
		if (product != null) {
			productName1 = product.getProductName();
			cutoffTimeProductSubs = sdfCutoff.format(product
					.getDailyCutOffTime());

		}
		
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), winUTSubscriptionTransactionPerDetail);
	}
	
	/**
	 * Copies the header values received by this window into the confirmation arguments and marks
	 * the action as authorize.
	 */
	public void onClick$btnAuthorize(Event e) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("Notification", "Transaction has been Authorized");
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("branchName", arg.get("branchName"));
		args.put("invManager", arg.get("invManager"));
		args.put("issuer", arg.get("issuer"));
		args.put("currency", arg.get("currency"));
		args.put("numberFormatDecimal", numberFormatDecimal);
		args.put("action", "authorize");
		args.put("amountDecimal", arg.get("amountDecimal"));
		args.put("unitDecimal", arg.get("unitDecimal"));

		// doAuthorize fails when no row is checked. In that case it shows the empty-selection
		// error and nothing below runs.
		if (doAuthorize()) {
			// These are the rows of the current page only. Index i of a row matches index i in
			// modelList because each model item renders exactly one row.
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			int numberOfTransaction=0;
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
				
					if (chk.isChecked()) {
						
						numberOfTransaction++;
						Transaction transaction = (Transaction) modelList.get(i);
				        ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper
								.getApplicationContext().getBean(
										"ReferenceLookupDAO");
						
						ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						
						// Both lookups are fetched again for every checked row. A missing
						// CRP_EXPIRY_DATE lookup stops the whole authorization with a dialog.
						LookupDetail lookupDetail = referenceLookupEngine
								.getLookupByCategoryAndCode(
										LookupCategory.CUSTOMER_RISK_EXPIRED,
										LookupCode);
						
						LookupDetail lookupDetailRiskExpired = referenceLookupEngine
			        			.getLookupByCategoryAndCode(
			        				LookupCategory.CRP_EXPIRY_DATE,
			        				lookupCodeRiskExpired);
				
			        	if(lookupDetailRiskExpired==null){
			        		showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
				    		// Returning here leaves the page without navigating. Notes already set
				    		// on earlier checked rows stay set on those Transaction objects.
				    		return;
			        	}
				        
				        CustomerRiskProfileHistory riskProfileHistory = lookupDAO
						.getRiskProfileIssuedDateById(transaction.getCustomerId());
						
				        CustomerEngine customerEngine = (CustomerEngine) ContextHelper
										.getApplicationContext().getBean("customerEngine");
								Customer cust = customerEngine.getCustomerById(transaction.getCustomerId());
								String cifBank="";
								if(cust!=null){
									cifBank=cust.getCifBank();
								}	
				        
				        Date issuedDateYear=null;
				        Date now=null;
				        // The expiry check runs only for customers with a risk profile history and
				        // only when the CUSTOMER_RISK_EXPIRED value is "1". The expiry date is the
				        // issued date plus the configured number of days; for example, a value of
				        // 365 gives the issued date plus 365 days. When DateUtil.isAfter(expired,
				        // now) holds, the authorization stops and a dialog names the customer's
				        // CIF.
				        if(riskProfileHistory != null){	
				        	String lookupValue = lookupDetail.getLookupValue();
				        	String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
				        	logger.info("============ lookup risk profile expired"+lookupDetailRiskExpired.getLookupValue());
				        	
				        	issuedDateYear = DateUtil.getDateOnly(riskProfileHistory == null ? null : riskProfileHistory.getIssuedDate());
							now = DateUtil.getDateOnly(new Date());
							if (lookupValue != null) {
								if (lookupValue.equals("1")) {
									Date expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired) != null ? Integer.valueOf(lookupValueRiskExpired).intValue() : 0);
									
									if (DateUtil.isAfter(expired, now)) {
										showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[] { cifBank }));
										return;
									}
								}
							}
				        }
				        
						// Only checked rows that pass the risk check reach this point. Their notes
						// and amounts go into the totals and the list sent to the confirmation
						// page.
						transaction.setNote(txtNote.getValue());
						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
						listTransaction.add(transaction);
					}
				}
			}
			// Totals are formatted with the amountDecimal-based format set in doAfterCompose.
			args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
			args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			args.put("appType", appType);
			args.put("sellingAgent", arg.get("sellingAgent"));
			args.put("productNameCutOff", productName1);
			args.put("cutOffTimeSubs", cutoffTimeProductSubs);

			navigateTo(ResourceBundle.getBundle("ut").getString(
					"zul.utSubscriptionTransactionConfirmation"), args,
					winUTSubscriptionTransactionPerDetail);
			errCheckEmpty.setVisible(false);
			logger.info("ON CLICK BTN AUTHORIZE" + UTTransactionSubscriptionDetailComposer.class);
		}
	}
	/* validate all cut off time before authorize */
		public void onClick$btnAuthorizeAll(Event e) throws Exception {

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("Notification", "Transaction has been Authorized");
			args.put("transactionDate", arg.get("transactionDate"));
			args.put("transactionTime", arg.get("transactionTime"));
			args.put("productCode", arg.get("productCode"));
			args.put("isinCode", arg.get("isinCode"));
			args.put("productName", arg.get("productName"));
			args.put("cutOffTime", arg.get("cutOffTime"));
			args.put("branchName", arg.get("branchName"));
			args.put("invManager", arg.get("invManager"));
			args.put("issuer", arg.get("issuer"));
			args.put("currency", arg.get("currency"));
			args.put("numberFormatDecimal", numberFormatDecimal);
			args.put("action", "authorize");
			args.put("amountDecimal", arg.get("amountDecimal"));
			args.put("unitDecimal", arg.get("unitDecimal"));

			// validateCutOff returns true once the product's cut-off has passed, and in that case
			// nothing is authorized. Otherwise every transaction in the full list is taken, across
			// all pages and regardless of checkboxes.
			if (!validateCutOff()) {
				List<Transaction> listTransaction = new ArrayList<Transaction>();
				Textbox txtNote = new Textbox();
				BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
				BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
				int numberOfTransaction = 0;

				for (Transaction transaction : transactions) {
					numberOfTransaction++;
					// Each note comes from a newly created Textbox rather than from the grid's
					// note cells.
					transaction.setNote(txtNote.getValue());
					totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
					totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
					listTransaction.add(transaction);
				}
				args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
				args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
				args.put("listTransaction", listTransaction);
				args.put("numberOfTransaction", numberOfTransaction);
				args.put("appType", appType);
				args.put("sellingAgent", arg.get("sellingAgent"));
				args.put("productNameCutOff", productName1);
				args.put("cutOffTimeSubs", cutoffTimeProductSubs);

				navigateTo(ResourceBundle.getBundle("ut").getString(
								"zul.utSubscriptionTransactionConfirmation"), args,
								winUTSubscriptionTransactionPerDetail);
				errCheckEmpty.setVisible(false);
			}
			
		}

	/**
	 * Rejection does not run the cut-off or risk-profile checks. It forwards productQuota in place
	 * of the product name and cut-off values.
	 */
	public void onClick$btnReject(Event e) {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("Notification", "Transaction has been Rejected");
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("branchName", arg.get("branchName"));
		args.put("invManager", arg.get("invManager"));
		args.put("currency", arg.get("currency"));
		args.put("numberFormatDecimal", numberFormatDecimal);
		args.put("action", "reject");
		args.put("amountDecimal", arg.get("amountDecimal"));
		args.put("unitDecimal", arg.get("unitDecimal"));
		

		// doAuthorizeReject requires at least one checked row, and every checked row must carry a
		// note.
		if (doAuthorizeReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
					if (chk.isChecked()) {
						Transaction transaction = (Transaction) modelList.get(i);
						transaction.setNote(txtNote.getValue());
						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
						listTransaction.add(transaction);
					}
				}
			}
			args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
			args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
			args.put("listTransaction", listTransaction);
			// As in authorize, the count here is the number of checked rows.
			args.put("numberOfTransaction", listTransaction.size());
			args.put("appType", appType);
			args.put("sellingAgent", arg.get("sellingAgent"));
			logger.debug(arg.get("productQuota"));
			args.put("productQuota",arg.get("productQuota"));
			

			navigateTo(ResourceBundle.getBundle("ut").getString("zul.utSubscriptionTransactionConfirmation"), args,
					winUTSubscriptionTransactionPerDetail);
			errCheckEmpty.setVisible(false);
		}
	}
	

	/**
	 * Returns true when at least one row on the current page is checked, and toggles the error
	 * labels to match.
	 */
	public boolean doAuthorize(){
    	List<Row> rows = gridResult.getRows().getChildren();
    	if(doValidate(rows)){
	    	errNoteEmpty.setVisible(false);
	    	errCheckEmpty.setVisible(false);
	    	return true;
    	}else{
    		errNoteEmpty.setVisible(false);
    		errCheckEmpty.setVisible(true);
    		return false;
    	}
    }
	
	/**
	 * Checks selection first, then notes. When notes are missing, the errNoteEmpty label is left
	 * to ComponentValidation.isEmptyTextbox, which receives it in doValidateNote.
	 */
	public boolean doAuthorizeReject(){
    	List<Row> rows = gridResult.getRows().getChildren();
    	if(doValidate(rows)){
    		errCheckEmpty.setVisible(false);
	    	if(doValidateNote(rows)){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    	}else{
	    		errNoteEmpty.setVisible(false);
	    		errCheckEmpty.setVisible(true);
	    		return false;
    	}
    }
    
    /**
     * Returns true as soon as any row whose first child is a Checkbox is checked. An empty page or
     * a page with nothing checked gives false.
     */
    public boolean doValidate(List<Row> rows){
    	boolean checked=false;
    	for(Row row : rows){
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox = (Checkbox) child;
				if(checkbox.isChecked()){
					checked = true;
				}
			}
		}
    	return checked;
    }

    /**
     * Checks every checked row's last-child textbox, passing errNoteEmpty to the validation
     * helper. One empty note makes the result false, but all rows are still visited.
     */
    public boolean doValidateNote(List<Row> rows){
    	boolean check = true;
		for(Row row : rows){
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox = (Checkbox) child;
				Textbox note = (Textbox) row.getLastChild();
				if(checkbox.isChecked()){
					if(ComponentValidation.isEmptyTextbox(note, errNoteEmpty)){
						check = false;
					}
				}
			}
		}
		return check;
    }
    
    /**
     * Shows one warning dialog for each transaction in the full list marked DIFFERENT, including
     * transactions on other pages.
     */
    public void checkDifferentRiskProfile(){
    	for(int i=0;i<transactions.size();i++){
			String differentRisk = transactions.get(i).getDifferentRiskProfile().toString();
			if(differentRisk != null && differentRisk.equals(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode()))){
				try {
					Messagebox.show(CommonFns.getLabel("msg.ut.transactionauthorization.differentriskprofile"), CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
    	}
    }
    
    /**
     * Checks or unchecks every row on the current page only. Before checking, it shows the
     * different-risk-profile warnings.
     */
    public void onClick$chkSelectAll(Event e){
    	if(chkSelectAll.isChecked()){
    		checkDifferentRiskProfile();
    		Rows rows = gridResult.getRows();
    		List<Row> rowList = rows.getChildren();
    		for(Row row : rowList){
    			Checkbox cb = null;
    			Component child = row.getFirstChild();
    			if(child instanceof Checkbox){
    				cb = (Checkbox) child;
    				cb.setChecked(true);
    			}
    		}
    	} else {
    		Rows rows = gridResult.getRows();
    		List<Row> rowList = rows.getChildren();
    		for(Row row : rowList){
    			Checkbox cb = null;
    			Component child = row.getFirstChild();
    			if(child instanceof Checkbox){
    				cb = (Checkbox) child;
    				cb.setChecked(false);
    			}
    		}
    	}
    }
    

    
    /**
     * flag becomes false at the first unchecked row and stays false, and the select-all box is
     * then set to flag. For each checkbox row, while every row seen so far is checked, one warning
     * is shown per DIFFERENT transaction in the full list. With 3 checked rows and 2 such
     * transactions, that makes 6 dialogs.
     */
    public void checkAllSelected(){
    	boolean flag = true;
    	Rows rows = gridResult.getRows();
		List<Row> rowList = rows.getChildren();
		for(Row row : rowList){
			Checkbox cb = null;
			Component child = row.getFirstChild();
			
			if(child instanceof Checkbox){
				cb = (Checkbox) child;
				if(!cb.isChecked()){
					flag = false;
				}
				
					for(int i=0;i<transactions.size();i++){
						String differentRisk = transactions.get(i).getDifferentRiskProfile().toString();
							if(differentRisk != null && differentRisk.equals(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode())) && flag){
								try {
								Messagebox.show(CommonFns.getLabel("msg.ut.transactionauthorization.differentriskprofile.warning"), CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
					}
			}
		}
		chkSelectAll.setChecked(flag);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener{

		private static final long serialVersionUID = -7409614782372669751L;
		
		@Override
        public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// The page index times the page size gives the first list index; page 2 with limit 10
			// starts at index 20.
			offset = pageNo * limit;
			refreshModel(offset);
			// The new page's rows are rendered with fresh unchecked checkboxes, so the select-all
			// box is cleared to match.
			chkSelectAll.setChecked(false);
		}
	}
	
	/**
	 * Replaces the grid model with the slice of transactions starting at offset. With 25
	 * transactions and limit 10, offset 20 gives indexes 20 to 24, which is five rows.
	 */
	void refreshModel(int offset){
        modelList.clear();
        this.offset = offset;
        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        for(int i=offset; i<offset+limit && i<transactions.size();i++){
        	displayedTrx.add(transactions.get(i));
        }
        paging.setTotalSize(transactions.size());
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
    }

	/**
	 * Falls back to 10 when the lookup throws DraritorException. A non-numeric value throws
	 * NumberFormatException, which is not caught.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		int size = 10;

		try {
			// The RECORD_PER_PAGE parameter value becomes both the paging page size and the length
			// of each model slice.
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

	// default cut-off time validation
	public boolean validateCutOff() throws Exception {
		Date now = new Date();
		boolean iscutoff = false;

		logger.debug("===========sebelum submit approve cut off subs: "
				+ cutoffTimeProductSubs);
		logger.debug("===========sysdate sebelum confirm " + now);

		if (isSubscriptionAfterCutOffTime(now, cutoffTimeProductSubs,
				cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName1
					+ " already reached Cut Off Time");

			iscutoff = true;
			
			return iscutoff;
		}
		
		return false;
		
	}

	/**
	 * Puts the cut-off time of day onto the approval date's calendar day and compares the two. The
	 * cut-off string is parsed with cutOffTimePattern, reformatted as a time of day and appended
	 * to the approval date's yyyyMMdd. For a 15:00 cut-off, approving at 15:00:01 that day returns
	 * true, while approving at exactly 15:00:00.000 returns false because after is strict. A
	 * string that does not match the pattern throws a ParseException.
	 */
	public static boolean isSubscriptionAfterCutOffTime(Date approveDateTime,
			String cutOffTimeStr, String cutOffTimePattern) throws Exception {
		String dateOnlyPattern = "yyyyMMdd";
		String timeOnlyPattern = "HHmmss.SSSS";
		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(
				cutOffTimePattern);
		
		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime)
				+ timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));
		Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);

		logger.debug("before final compare approved date time: "
				+ approveDateTime);
		logger.debug("before final compare cut off date time: "
				+ cutOffDateTime);

		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		}

		return false;
	}

}
