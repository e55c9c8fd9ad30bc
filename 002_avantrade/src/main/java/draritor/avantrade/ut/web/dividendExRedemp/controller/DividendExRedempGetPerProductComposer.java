/*
 * Lists the redeemed-dividend settlements for today, grouped by product, and opens a product's
 * detail page when its name is clicked. doAfterCompose registers the window with its parent and
 * reads the application type from a system parameter via initialize. It then sets row visibility
 * and fetches summaries in four pre-processing statuses for the current date. The click handler
 * builds its navigation arguments from that application type and the parent's detail composer, so
 * initialize must run before any row is clicked.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class DividendExRedempGetPerProductComposer extends CommonGridComposer {
	
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Window divExRedempPerProduct;
	/**
	 * Totals use the nominal pattern and the transaction count uses the integer pattern, both read
	 * when the instance is created.
	 */
	private final NumberFormat numFormDecimal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private final NumberFormat intFormDecimal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Set only by initialize; it stays 0 if the system parameter matches neither known type,
	 * leaving row visibility unchanged and sending neither branchId nor sellingAgent to the detail
	 * page.
	 */
	private short appType;
	
	private static final Logger log = Logger.getLogger(DividendExRedempGetPerProductComposer.class);
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowAuthorizeAndSettle) divExRedempPerProduct.getParent();
		parent.setWinPerProduct(divExRedempPerProduct);
		SettlementEngine engine = (SettlementEngine)ContextHelper.getApplicationContext().getBean("UTSettlementEngine"); 
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEEMED_DIVIDEND.getCode());
		
		// Must run before the visibility checks below, which read appType.
		initialize();
		
		UUID batchId = new UUID(0L, 0L);
		
		// Selling agents see the date row but not the selling-agent row; custodians see the
		// opposite.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
		}
		
		// Only summaries in one of these four pre-processing statuses are fetched.
		List<String> processStatus = new ArrayList<String>();
		processStatus.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatus.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatus.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatus.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
		// Restricted to the redeemed-dividend trade type and to today's date as given by
		// DateUtil.getDateOnly.
		List<SettlementSummaryByProduct> transactions = engine.listTransactionRedSettlementbyALLProduct(processStatus, trxTypes, DateUtil.getDateOnly(new Date()));
		
		modelList= new ListModelList(transactions);
		
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2130293L;
			// Cells in order: product link, total settlement amount, total fee amount and
			// transaction count; getProductById must return a product or this row throws.
			public void render(Row row, Object data) throws Exception {
				 UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				 final SettlementSummaryByProduct trans = (SettlementSummaryByProduct)data;
				 String productName = utReferenceLookupEngine.getProductById(trans.getProductId()).getProductName();
				 A redirect = new A(productName);
				 redirect.setParent(row);
				 
				 new Label(numFormDecimal.format(trans.getTotalSettlementAmount())).setParent(row);
				 new Label(numFormDecimal.format(trans.getTotalFeeAmount())).setParent(row);
				 new Label(intFormDecimal.format(trans.getTotalTransaction())).setParent(row);
				 // Captured by the listener so the detail page receives the same name as the link.
				 final String prodName= productName;
				 redirect.addEventListener("onClick", new SerializableEventListener() {

					 public void onEvent(Event event) throws Exception{
				    	 String name = event.getName();
				    	 if(name.equals("onClick")){
				    		Map<String, Object> arg = new HashMap<String, Object>();
				    		arg.put("composer", parent.getDetailComposer());
				    		navigateTo(ResourceHelper.getUtResource("zul.winDividendProductDetail"),
				    				getArgs(trans, prodName), divExRedempPerProduct);
				    	 }
					 }
				 }); 
			}
		};
	}
	
	/**
	 * A selling agent passes the summary's branch id; a custodian forwards the "sellingAgent"
	 * argument this composer was opened with. Both pass the type, product, name, date and detail
	 * composer.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct trans, String prodName){
		Map<String, Object> args = new HashMap<String, Object>();
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			args.put("branchId", trans.getTrxBranchId());
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		args.put("appType", appType);
		args.put("productId", trans.getProductId());
		args.put("productName", prodName);
		args.put("transactionDate", trans.getTrxDate());
		args.put("composer", parent.getDetailComposer());
		return args;
	}
	
	/**
	 * Returns to the per-branch window that the parent recorded.
	 */
	public void onClick$btnBack(Event event){
		backTo(parent.getWinPerBranch(), divExRedempPerProduct);
	}
	
	/**
	 * Parses the APPLICATION_TYPE parameter value as a short; a missing parameter or a non-numeric
	 * value throws.
	 */
	private void initialize() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam param = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		if (Short.valueOf(param.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
			Map<String, Object> args = new HashMap<String, Object>();
			appType = ApplicationType.SELLINGAGENT.getCode();
			args.put("appType", appType);
		} else if (Short.valueOf(param.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
		}
	} 

}
