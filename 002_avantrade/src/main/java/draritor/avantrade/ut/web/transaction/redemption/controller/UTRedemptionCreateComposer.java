/*
 * Backs the screen where a user enters a unit trust redemption for one investment account. On
 * compose it sets the transaction date and branch, shows or hides widgets for the selling-agent or
 * custodian application type, fills the document checklist, and adds the first detail window. Each
 * detail window has its own UTRedemptionCreateTransactionDetailComposer, which this class reaches
 * through the component's "controller" attribute. On submit it validates the header and every
 * detail, then checks certifications and per-product dates, cut-offs, prices and unit balances. It
 * then either shows one message or moves to the confirmation page. The sales and branch searches
 * open modal windows that call back into the doAfterSelect methods.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductAvailableUnit;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRedemptionCreateComposer 		extends CommonComposer 
										 		implements UTCommonSelectSalesInterface,
										 				   UTCommonSelectBranchInterface{

	private static final long serialVersionUID = 1L;
	
	/** UI Component */
	private Window 					winUTRedemptionCreate;
	
	/**
	 * Host window found in doAfterCompose; it is told which transaction window is current, and the
	 * back button returns to its account window.
	 */
	private AbstractMainWindowTransaction parent;
	
	/**
	 * One window per detail added by duplicate(), in order of creation; read by validation,
	 * argument collection, branch changes and date changes.
	 */
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();
	/**
	 * Incremented before each detail is created, so the first detail receives index 1; it is never
	 * decremented.
	 */
	private int detailIndex = 0;
	private Grid gridTransactionDocuments;
	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();
	/**
	 * Backs the checklist grid and is also handed to the confirmation page by getArg().
	 */
	private ListModelList modelList;
	private static final Logger 		logger								
			=LogManager.getLogger(UTRedemptionCreateComposer.class);
	/**
	 * Filled on submit with one map per detail; the custodian path adds "priceDate" and "stlDate"
	 * to these maps before they go to the confirmation page.
	 */
	private ArrayList<Map<String, Object>> transactionArg;
	
	private Label 					lblCustomerCIF;
	private Label 					lblCustomerName;
	private Label 					lblInvestmentAccountNo;
	private Label 					lblInvestmentAccountCurrency;
	
	private Groupbox				grpbxSellingAgent;						
	private Row						rowSalesCode;
	private Row						rowSalesName;
	private Row						rowReferralInfo;
	private Textbox					txtSalesCode;
	private Textbox					txtSalesName;
	private Textbox					txtReferralInfo;
	
	private Groupbox				grpbxBranch;
	private Textbox					txtBranchCode;
	private Textbox					txtBranchName;
	
	/**
	 * Holds the current branch id as text; doAfterSelectBranch compares against it to tell whether
	 * the branch really changed.
	 */
	private Label 					lblBranchId;
	
	/*UI Components*/
	private Vbox 					vbxTransactionDetail;
	
	private Label					lblTransactionDate;
	private DateboxRefined 			dtbTransactionDate;
	private	Label 					errTransactionDate;
	/**
	 * Stays null until a sales record is picked through doAfterSelectSales; the certification
	 * queries and getArg() read it.
	 */
	private UUID salesId; 
	private UUID branchId;
	private UUID salesBranchId;
	private Label 					errSalesCode;
	private Label 					errBranchCode;
	private Label					errTrxDocuments;
	/**
	 * One formatter per instance.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * Set from the "appType" argument; only the selling-agent and custodian codes get special
	 * handling.
	 */
	private short appType;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		// Publishes this composer under "controller", the same key this class uses to reach each
		// detail composer.
		c.setAttribute("controller", this, true);
		
		parent = (AbstractMainWindowTransaction) winUTRedemptionCreate.getParent();
		// Registers this window with the host as the current transaction window.
		parent.setWinTransaction(winUTRedemptionCreate);
		// Error labels start hidden; the validation helpers and validate() make them visible.
		errSalesCode.setVisible(false);
		errBranchCode.setVisible(false);
		errTrxDocuments.setVisible(false);
		
		// The label and the datebox both get the same moment. The datebox value is the one the
		// rest of the class reads, so it still carries that moment when it is hidden for selling
		// agents.
		Date now = new Date();
		lblTransactionDate.setValue(sdf.format(now));
		dtbTransactionDate.setValue(now);
		dtbTransactionDate.setFormat(FormatterUtil.getDateFormat());
		
		
		// Unboxes the argument, so the caller must pass "appType" as a Short.
		appType = (Short) arg.get("appType");
		// Selling agent: the date is fixed as a label, the branch group is shown for changing the
		// branch, and the sales and referral rows are shown.
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			/*Hide transaction date datebox*/
			dtbTransactionDate.setVisible(false);
			lblTransactionDate.setVisible(true);
			
			//hide and show selling agent
			grpbxSellingAgent.setVisible(false);
			grpbxBranch.setVisible(true);
			
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralInfo.setVisible(true);
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			// The starting branch is the one tied to the authenticated principal's context id.
			Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			// Keeps the text form of the branch id in step with branchId for later comparison.
			lblBranchId.setValue(branch.getBranchId().toString());
		} else if (appType == ApplicationType.CUSTODIAN.getCode()){
			/*Show transaction date datebox*/
			dtbTransactionDate.setVisible(true);
			lblTransactionDate.setVisible(false);
			
			// Custodian: the date is editable and the sales rows and branch group are hidden, but
			// the principal's branch is still loaded so getArg() can send it.
			grpbxSellingAgent.setVisible(true);
			grpbxBranch.setVisible(false);
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralInfo.setVisible(false);
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
		}	
		
		// Loads the redemption document checklist entries; each becomes one grid row.
		transactionDocuments = referenceLookupEngine
								.getLookupByCategory(LookupCategory.UT_RED_DOC_CHECKLIST);
		modelList = new ListModelList(transactionDocuments);
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		// Starts the screen with a single detail window.
		duplicate();
	}
	
	/**
	 * Create grid row renderer to display the transaction document checklist.
	 * 
	 * @return a {@link SerializableRowRenderer} as grid row renderer
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8540205287117200081L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(final Row row, LookupDetail transactionDocs) throws DraritorException {
				// The checkbox id is the lookup code, so codes must be unique within the enclosing
				// ID space, because ZK rejects duplicate ids there.
				Checkbox cbDet = new Checkbox();
		        cbDet.setId(transactionDocs.getLookupCode());
		        cbDet.setValue(transactionDocs.getLookupDtlId().toString());
		        cbDet.setLabel(transactionDocs.getLookupValue());
		        cbDet.setParent(row);
		        
		        // The document number box is added after the checkbox. getArg() depends on this
		        // order, reading the checkbox as the row's first child and the textbox as its
		        // last.
		        Textbox docNo = new Textbox();
		        docNo.setMaxlength(30);
		        docNo.setParent(row);
			}
		};
	}

	/**
	 * Builds the argument map for the confirmation page from the incoming arguments, the chosen
	 * sales and branch ids, and the values currently shown on screen.
	 */
	public Map<String, Object> getArg() {
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("customerID", arg.get("customerID"));
		args.put("invAccountID", arg.get("invAccountID"));
		args.put("trxBranchID", branchId);
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);
		// "sellingAgent" is copied only when the caller supplied it.
		if(arg.get("sellingAgent") != null){
			args.put("sellingAgent",arg.get("sellingAgent"));
		}
		args.put("customerCIF", lblCustomerCIF.getValue());
		args.put("customerName", lblCustomerName.getValue());
		args.put("investmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("investmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		args.put("salesName", txtSalesName.getValue());
		args.put("salesCode",txtSalesCode.getValue());
		// Sends an empty string rather than null when there is no referral.
		if(txtReferralInfo.getValue() != null) 
			args.put("referralInfo",txtReferralInfo.getValue());
		else
			args.put("referralInfo","");
		
		args.put("modelListTrxDocs", modelList);
		args.put("transactionDocuments", transactionDocuments);
		// Flattens the rendered checklist rows into numbered keys in row order; three rows give
		// lookupvalue0 to lookupvalue2 and txtbox0 to txtbox2, holding each checkbox label and
		// document number.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		int id = 0;
		for (Row row : rows) {
			
			Checkbox chk = (Checkbox) row.getFirstChild();
			Textbox txtbox = (Textbox) row.getLastChild();
			
			args.put("lookupvalue"+id, chk.getLabel());
			args.put("txtbox"+id, txtbox.getValue());
			
			id++;
		}
		
		args.put("branchName",txtBranchName.getValue());
		args.put("branchCode",txtBranchCode.getValue());
		args.put("appType",appType);
		
		return args;
	}
	
	/**
	 * Adds one detail window below vbxTransactionDetail. The map passes the next index, the
	 * account and customer ids, and the current datebox value. The account number is taken from
	 * the incoming "lblInvestmentAccountNo" key. The ZUL root must be a Window for the cast when
	 * it is recorded.
	 */
	void duplicate(){
		detailIndex++;
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("index",detailIndex);
		map.put("investmentAccountNo", arg.get("lblInvestmentAccountNo"));
		map.put("invAccountID", arg.get("invAccountID"));
		map.put("customerID", arg.get("customerID"));
		map.put("transactionDate", dtbTransactionDate.getValue());
		map.put("stlAccountNo", arg.get("stlAccountNo"));
		
		if(arg.get("sellingAgent") != null){
			map.put("sellingAgent",arg.get("sellingAgent"));
		}
		
		Component component = Executions .createComponents(ResourceHelper.getUtResource("zul.UTRedemptionCreateTransactionDetail"), vbxTransactionDetail, map);
		transactionDetailsGrid.add((Window) component);
	}
	
	/**
	 * Collects the result in a flag instead of returning early, so every error label can show at
	 * once. The one exception is an empty detail list, which returns false right away.
	 */
	public boolean validate() throws DraritorException{
		boolean flag = true;
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
				flag = false;
			}
			if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
				flag = false;
			}
		}
		
		if (transactionDetailsGrid.size()==0){
			return false;
		}
		
		// The limit is now minus 30 days with the current time of day. If it is the 31st at 14:00,
		// a date earlier than the 1st at 14:00 fails.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -30);
		Date limitDate = cal.getTime();
		
		if(null == dtbTransactionDate.getValue()){
			flag = false;
		}
		if(ComponentValidation.isEmptyDatebox(dtbTransactionDate, errTransactionDate)
				|| ComponentValidation.isFuture(dtbTransactionDate, errTransactionDate)){
			flag = false;
		}else if (dtbTransactionDate.getValue().compareTo(limitDate) < 0){
			flag = false;
			errTransactionDate.setVisible(true);
		}
		
		// Each detail's validate() runs before the &&, so every detail shows its own errors even
		// after an earlier one has failed.
		for (Component c: transactionDetailsGrid){
			UTRedemptionCreateTransactionDetailComposer composer 
				= (UTRedemptionCreateTransactionDetailComposer)c.getAttribute("controller");
			boolean b = composer.validate();
			flag = flag && b;
		}
		
		return flag;
		
	}
	
	/**
	 * For selling agents, checks that the chosen sales person holds the certifications for every
	 * distinct product type in the details. Custodians always pass, other application types fail,
	 * and any exception is logged and counts as failure.
	 */
	private boolean validateSales(ArrayList<Map<String, Object>> transaction){
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			try{
				List<UUID> productTypes = new ArrayList<UUID>();
				for(Map<String, Object> trxArg: transaction){
					Product product = (Product) trxArg.get("product");
					if(!productTypes.contains(product.getProductType())){
						productTypes.add(product.getProductType());
					}
				}
				
				TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				
				List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
				
				StringBuilder sb = null;
				String message = null;
				// Expired certifications are queried only when none are missing, so at most one
				// message appears, with the names joined by ", ".
				if (certs.size() > 0){
					for (LookupDetail cert: certs){
						if (sb == null){
							sb = new StringBuilder(cert.getLookupValue());
						} else {
							sb.append(", ").append(cert.getLookupValue());
						}
					}
					message = "msg.ut.redemption.create.missingcertificate";
				} else {
					certs = trxEngine.getExpiredCertification(productTypes, salesId);
					for (LookupDetail cert: certs){
						if (sb == null){
							sb = new StringBuilder(cert.getLookupValue());
						} else {
							sb.append(", ").append(cert.getLookupValue());
						}
					}
					message = "msg.ut.redemption.create.expiredcertificate";
				}
				
				if (sb != null){
					Messagebox.show(CommonFns.getLabel(message, new Object[]{sb.toString()}), 
							CommonFns.getLabel("error.error") ,Messagebox.OK, "z-msgbox z-msgbox-error");
					return false;
				}else
					return true;
			}catch (Exception e){
				logger.error(e.getMessage(), e);
			}
			return false;
		} else if (appType == ApplicationType.CUSTODIAN.getCode()){
			// tidak perlu pengecekan certificate untuk custodian
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the checks in this order: header and details, certifications, then a pass over the
	 * details that gathers product names into one list per problem. Only one message is shown,
	 * with holiday first, then issue date, cut-off exceeded, outside the redemption period and
	 * insufficient units. A missing price only warns, and the page then moves on to confirmation.
	 */
	public void onClick$btnSubmit(Event e) throws DraritorException{
		TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		if (validate()){
			try {
				// Stored in the field so the same maps, after the custodian additions, reach the
				// confirmation page.
				transactionArg = retrieveTransactionDetailsArg();
				
				boolean isValid = validateSales(transactionArg);
				
				if (isValid){
					BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
					FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
					Date now = new Date();
					// For selling agents this is still the moment set in doAfterCompose, because
					// the hidden datebox is never changed.
					Date date = dtbTransactionDate.getValue();
					StringBuilder sbHoliday = null;
					StringBuilder sbIssuedDate = null;
					StringBuilder sbNoNAV = null;
					StringBuilder sb = null;
					StringBuilder sbScheduleCutOff = null;
					// Keeps one running unit balance per product, so several details for the same
					// product draw from a single balance.
					Map<UUID,ProductAvailableUnit> productMap = new HashMap<UUID,ProductAvailableUnit>();
					for (Map<String, Object> trxArg: transactionArg){
						Product product = (Product) trxArg.get("product");
						Date cutoff = product.getDailyCutOffTime();
						// Unboxes the detail's flag, so every detail map must hold
						// "hasNextSchedule".
						boolean hasSchedule = (Boolean) trxArg.get("hasNextSchedule");
						Date nextSchedule = (Date) trxArg.get("nextScheduleTime");
						Date endSchedule = (Date) trxArg.get("endScheduleTime");
						logger.info("next cut off schedule: "+nextSchedule);
						logger.info("end cut off schedule: "+endSchedule);
						
						// Custodians replace the detail's schedule with the redemption cut-off
						// that applies now. The price date becomes the cut-off's value date, or
						// the transaction date when there is none. The settlement date is the next
						// business day after that, using the product's settlement period.
						if (appType == ApplicationType.CUSTODIAN.getCode()){
							Timestamp dateNow = new Timestamp(System.currentTimeMillis());
							CutOff cutOff = trxEngine.getCutOffFromTo(product.getProductId(), CutOffType.CutOffRedemption.getCode(),dateNow);
							if(cutOff != null) {
								hasSchedule = true;
								nextSchedule = cutOff.getCutOffTime();
								endSchedule = cutOff.getCutOffTimeTo();
								trxArg.put("priceDate", cutOff.getValueDate());
							} else {
								hasSchedule = false;
								trxArg.put("priceDate", date);
							}
							trxArg.put("stlDate", businessUtil.getNextBusinessDay((Date)trxArg.get("priceDate"), product.getProductType(), product.getSettlementPeriod().intValue()));
						}
						if (businessUtil.isHoliday(date, product.getProductType())){
							if (sbHoliday == null){
								sbHoliday = new StringBuilder(product.getProductName());
							} else {
								sbHoliday.append(", ").append(product.getProductName());
							}
						}
							
						// In both branches an interval schedule flags the product as outside the
						// period when now, not the transaction date, falls before its start or
						// after its end; for example 09:00 to 15:00 with now at 16:00. A single
						// scheduled time flags cut-off exceeded when its day differs from the
						// transaction day.
						if(DateUtil.isAfterTime(cutoff, date)){//jika daily cut off false
							logger.info("daily cut off false");
							if(hasSchedule){//tapi ada jadwal cut off
								logger.info("but product has redemption schedule");
								if(endSchedule != null){//jadwal cut off berupa interval
									logger.info("end schedule not null");
									if(now.compareTo(nextSchedule)<0 || now.compareTo(endSchedule)>0){//user melakukan transaksi redemption diluar jadwal
										logger.info("not in redemption period yet");
										if (sbScheduleCutOff == null){
											sbScheduleCutOff = new StringBuilder(product.getProductName());
										} else {
											sbScheduleCutOff.append(", ").append(product.getProductName());
										}
									}
								}else if(!DateUtil.getDateOnly(nextSchedule).equals(DateUtil.getDateOnly(date))){
									if (sb == null){
										sb = new StringBuilder(product.getProductName());
									} else {
										sb.append(", ").append(product.getProductName());
									}
								}
							}else{//tanpa ada jadwal cut off
								// In this branch a product without a schedule is always flagged as
								// cut-off exceeded; in the other branch it is not flagged.
								if (sb == null){
									sb = new StringBuilder(product.getProductName());
								} else {
									sb.append(", ").append(product.getProductName());
								}
							}
						}else{
							logger.info("daily cut off true");
							if(hasSchedule){//tapi ada jadwal cut off
								logger.info("but product has redemption schedule");
								if(endSchedule != null){//jadwal cut off berupa interval
									logger.info("end schedule not null");
									if(now.compareTo(nextSchedule)<0 || now.compareTo(endSchedule)>0){//user melakukan transaksi redemption diluar jadwal
										logger.info("not in redemption period yet");
										if (sbScheduleCutOff == null){
											sbScheduleCutOff = new StringBuilder(product.getProductName());
										} else {
											sbScheduleCutOff.append(", ").append(product.getProductName());
										}
									}
								}else if(!DateUtil.getDateOnly(nextSchedule).equals(DateUtil.getDateOnly(date))){
									if (sb == null){
										sb = new StringBuilder(product.getProductName());
									} else {
										sb.append(", ").append(product.getProductName());
									}
								}
							}
						}
						
						if(DateUtil.isAfter(date, product.getIssueDate())){
							if (sbIssuedDate == null){
								sbIssuedDate = new StringBuilder(product.getProductName());
							} else {
								sbIssuedDate.append(", ").append(product.getProductName());
							}
						}
						// The price is looked up only when the date is not equal to now as
						// DateUtil decides, and a missing price only produces a warning.
						if(!DateUtil.isEqual(date, now) 
								&& null == fundPriceEngine.getFundPriceByProductAndDate(product.getProductId(), date)){	
									
							if (sbNoNAV == null){
								sbNoNAV = new StringBuilder(product.getProductName());
							} else {
								sbNoNAV.append(", ").append(product.getProductName());
							}
						}
						
						// The first detail for a product seeds the balance from its
						// "availableUnit"; later details for that product keep reducing the same
						// balance.
						if(!productMap.containsKey(product.getProductId())){
							ProductAvailableUnit prodUnit = new ProductAvailableUnit();
							prodUnit.setProductName(product.getProductName());
							prodUnit.setAvailableUnit((BigDecimal) trxArg.get("availableUnit"));
							productMap.put((UUID) trxArg.get("productId"), prodUnit);
						}
						ProductAvailableUnit prodUnit = productMap.get(product.getProductId()); 
						BigDecimal availableUnit = prodUnit.getAvailableUnit();
							
						// Redeem-all and partial-by-unit subtract the ordered units.
						// Partial-by-amount subtracts the amount converted to units. With 1000
						// units available, orders of 600 units and an amount worth 500 units leave
						// -100.
						if(Short.valueOf(trxArg.get("redemptionType").toString()) == RedemptionType.Redemption_All.getCode()){
							availableUnit = availableUnit.subtract((BigDecimal) trxArg.get("orderUnit"));
							
						}else if(Short.valueOf(trxArg.get("redemptionType").toString()) == RedemptionType.Partial_By_Unit.getCode()){
							availableUnit = availableUnit.subtract((BigDecimal) trxArg.get("orderUnit"));
							
						}else if(Short.valueOf(trxArg.get("redemptionType").toString()) == RedemptionType.Partial_By_Amount.getCode()){
							BigDecimal redValue = (BigDecimal) trxArg.get("redemptionByValue");
							BigDecimal nav = (BigDecimal) trxArg.get("NAVAsOfValue");
							int productscale = product.getUnitDecimal();
							RoundingMode roundingModeUnit 
							= FormatterUtil.getRoundingMode(product.getUnitRounding());
							// Converts an amount into an indicative unit count at the product's
							// unit scale. For example, 1,000,000 / NAV 1250.5 at scale 4 gives
							// 799.6801. A zero NAV throws ArithmeticException, which the
							// DraritorException catch below does not handle.
							BigDecimal indicativeOrderUnit = redValue.divide(nav, productscale, roundingModeUnit);
							availableUnit = availableUnit.subtract(indicativeOrderUnit);
						}
						prodUnit.setAvailableUnit(availableUnit);
						productMap.put(product.getProductId(), prodUnit);
					}
					
					StringBuilder sbRed = null;
					// Lists, one per line, every product whose shared balance has gone below zero.
					if (productMap.keySet().size()>0){
						for (UUID productId: productMap.keySet()){
							ProductAvailableUnit prodUnit = productMap.get(productId);
							if(prodUnit.getAvailableUnit().compareTo(BigDecimal.ZERO) < 0){
								if(sbRed == null)
									sbRed = new StringBuilder();
								sbRed.append("\n");
								sbRed.append(prodUnit.getProductName());
							}
						}
					}
					if (sbHoliday != null){
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.holiday", new Object[] {sbHoliday.toString()}), CommonFns.getLabel("error.error") ,Messagebox.OK, "z-msgbox z-msgbox-information");
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
					} else if (sbIssuedDate != null){
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.issueddate", new Object[] {sbIssuedDate.toString()}), CommonFns.getLabel("error.error") ,Messagebox.OK, "z-msgbox z-msgbox-error");
						} catch (InterruptedException ie) {
							logger.error(ie.getMessage(), ie);
						}
					} else if (sb == null){
						if (sbScheduleCutOff != null){
							try {
								Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.notinredemptionperiod", new Object[] {sbScheduleCutOff.toString()}), CommonFns.getLabel("error.error") ,Messagebox.OK, "z-msgbox z-msgbox-error");
							} catch (InterruptedException e1) {
								logger.error(e1.getMessage(), e1);
							}
						}else if(sbRed == null){
							if (sbNoNAV != null){
								try {
									Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.nonav", new Object[] {sbNoNAV.toString()}), CommonFns.getLabel("common.warning") ,Messagebox.OK, "z-msgbox z-msgbox-information");
								} catch (InterruptedException ie) {
									logger.error(ie.getMessage(), ie);
								}
							}
								
							// This local map hides the inherited arg field; it adds the detail
							// maps and the formatted transaction date to getArg().
							Map<String, Object> arg = getArg();
							arg.put("transactionDetails", transactionArg);
							arg.put("transactionDate", sdf.format(dtbTransactionDate.getValue()));
							navigateTo(ResourceHelper.getUtResource("zul.UTRedemptionConfirm"), arg, self);
						}else {
							try {
								Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.availableunitnotsufficient", new Object[] {sbRed.toString()}), CommonFns.getLabel("error.error") ,Messagebox.OK, "z-msgbox z-msgbox-error");
							} catch (InterruptedException e1) {
								logger.error(e1.getMessage(), e1);
							}
						}
					} else {
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.cutoffexceeded", new Object[] {sb.toString()}), CommonFns.getLabel("error.error") ,Messagebox.OK, "z-msgbox z-msgbox-error");
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
					}
				}
			} catch (DraritorException e2) {
				logger.error(e2.getMessage(), e2);
			}
		}
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinAccount(), winUTRedemptionCreate);
	}
	
	public void onClick$btnAddTransaction(Event e){
		duplicate();
	}
	
	/**
	 * Replaces the whole list; validation, submit and the change handlers use whatever list is set
	 * here.
	 */
	public void setTransactionDetails(ArrayList<Window> transactionDetails) {
		this.transactionDetailsGrid = transactionDetails;
	}
	
	public ArrayList<Window> getTransactionDetails() {
		return this.transactionDetailsGrid;
	}
	
	/**
	 * Collects each detail composer's map in the order the details were added.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() throws DraritorException{
		ArrayList<Map<String, Object>> arg = new ArrayList<Map<String, Object>>();
		for (Component c: transactionDetailsGrid){
			UTRedemptionCreateTransactionDetailComposer composer 
				= (UTRedemptionCreateTransactionDetailComposer)c.getAttribute("controller");
			arg.add(composer.getArg());
		}
		return arg;
	}
	
	/**
	 * The search window gets this composer as "caller" so that it can call doAfterSelectSales or
	 * doAfterSelectReferral.
	 */
	public void onClick$btnSalesSearch(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("for", "sales");
		args.put("object", sales);
		args.put("for", "sales");

		Component c = Executions .createComponents(ResourceHelper.getUtResource("zul.searchSales"), winUTRedemptionCreate, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}
	
	@Override
	public void doAfterSelectSales(Sales sales) {
		// A selection without a sales id is ignored. Otherwise the sales person's own branch is
		// kept apart from the transaction branch.
		if(sales.getSalesId() != null){
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			salesId = sales.getSalesId();
			salesBranchId = sales.getBranchId();
		}
	}
	
	@Override
	public void doAfterSelectReferral(Sales sales) {
		// Only the sales code is kept as the referral, and only when the chosen record has a
		// branch id.
		if(sales.getBranchId() != null){
			txtReferralInfo.setValue(sales.getSalesCode());
		}
	}
	

	public void onClick$btnBranchSearch(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		args.put("object", branch);
		Component c = Executions .createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTRedemptionCreate, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// Choosing the branch already in use only rewrites the text fields. A different branch
		// makes every detail reload its product types for the account and redraw.
		if(branch.getBranchId() != null){
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();							
			if(lblBranchId.getValue().compareTo(branchId.toString()) != 0){
				lblBranchId.setValue(branch.getBranchId().toString());
				for(Component c : transactionDetailsGrid){
					UTRedemptionCreateTransactionDetailComposer composer 
						= (UTRedemptionCreateTransactionDetailComposer)c.getAttribute("controller");
					composer.getProductTypes((UUID)arg.get("invAccountID"));
					c.invalidate();
				}
			}
		}
	}
	
	/**
	 * Pushes the new date to every detail, reruns its first control step and recalculates its NAV.
	 * A failure in the first control step is logged and the loop moves on to the next detail.
	 */
	public void onChange$dtbTransactionDate(Event e){
		for(Component c : transactionDetailsGrid){
			UTRedemptionCreateTransactionDetailComposer composer 
				= (UTRedemptionCreateTransactionDetailComposer)c.getAttribute("controller");
			composer.setTransactionDate(dtbTransactionDate.getValue());
			try {
				composer.firstControl();
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
			}
			composer.calculateNAV();
		}
	}
	
}
