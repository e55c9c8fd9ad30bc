/*
 * Lists the current user's pending dividend create and update submissions in two grids, each row
 * showing a product-name link, the submitter and the submit time. doAfterCompose fetches pending
 * transactions of each type from the AVM engine and binds both grids to one row-renderer factory.
 * The renderer deserializes each entry into a Dividend, builds the detail-page arguments with
 * getArgs, and attaches a link that navigates to the outgoing detail page inside this window's
 * approval parent. getArgs rebuilds the amount and rate formats on every call, so the
 * number-format fields reflect whichever row was rendered last.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTDividendOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 4040392547732880705L;
	
    /**
     * Set in doAfterCompose; the detail page later reads the summary window registered here to
     * return to this list.
     */
    private AbstractMainWindowApproval parent;

    private Window winDividendOutgoing;
    private Grid grdDividendCreate;
    private Grid grdDividendEdit;

    private SimpleListModel createModel;
    private SimpleListModel editModel;
    /**
     * Date-time format shared by getArgs (trxDate) and the renderer (submit time column).
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    private final static String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utDividendOutgoingDetail";

    /**
     * Static, so it is looked up once from the application context when the class is loaded.
     */
    private final static AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class); 
    
    /**
     * These four fields are overwritten by each getArgs call with the formats of the product being
     * rendered.
     */
    private NumberFormat numberFormatAmount;
	private NumberFormat numberFormatUnit;
	
	private String formatAmount;
	private String formatUnit;
	   
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The window's parent must be an AbstractMainWindowApproval, otherwise this cast throws
        // ClassCastException.
        parent = (AbstractMainWindowApproval) winDividendOutgoing.getParent();
        parent.setWinSummary(winDividendOutgoing);

        grdDividendCreate.setRowRenderer(getRowRenderer());
        grdDividendEdit.setRowRenderer(getRowRenderer());

        final UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId(); 

        // Create and update are queried separately so each grid's model holds only one transaction
        // type.
        int trxType = TransactionType.CREATE_DIVIDEND.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		
		trxType = TransactionType.UPDATE_DIVIDEND.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
        grdDividendCreate.setModel(createModel);
        grdDividendEdit.setModel(editModel);    
    }
	
	/**
	 * Builds the argument map for the detail page from the serialized payload; the cast throws
	 * ClassCastException if the payload is not a Dividend.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
    	UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
    	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
    	Dividend dividend = (Dividend)serializedData;
    	
    	Map<String, Object> args = new HashMap<String, Object>();
    	
    	InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(dividend.getProductId());
    	String invName = invManager.getFullName();
    	Product product =engineRef.getProductById(dividend.getProductId());
    	String productName = product.getProductName();
    	// Amount decimals come from the product, so two products can format the same amount
    	// differently.
    	formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		numberFormatAmount = new DecimalFormat(formatAmount);

    	//NumberFormat for the dividend rate, decimals taken from the RATE_DECIMAL lookup
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
		// Rate decimals come from the first RATE_DECIMAL lookup entry: a value of 4 gives
		// "#,##0.0000", while 0, anything above 15 or a missing entry gives 15 decimals; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		if(!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
			
			formatUnit = "#,##0";
			if(rateDecimal > 0 && rateDecimal <= 15) {
				formatUnit = formatUnit + ".";
				for (int i = 0; i < rateDecimal; i++) {
					formatUnit = formatUnit + "0";	
				}
			} else {
				formatUnit = "#,##0.000000000000000";
			}
		} else {
			formatUnit = "#,##0.000000000000000";
		}
		numberFormatUnit = new DecimalFormat(formatUnit);
		
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		if(dividend != null){
			args.put("invesmentManager", invName);
			args.put("productName", productName);
			args.put("navDate", sdf.format(dividend.getNavDate()));
			args.put("navRecordDate", sdf.format(dividend.getRecordDate()));
			args.put("reInvestedDate", sdf.format(dividend.getReinvestedDate()));
			// Any NAV code other than Bid is shown as Offer, and any dividend type other than
			// Amount as Rate.
			if(dividend.getNavType().shortValue() == DividendNAV.Bid.getCode()){
				args.put("navUsed", DividendNAV.Bid.getLabel());
			}else{
				args.put("navUsed", DividendNAV.Offer.getLabel());
			}
			if(dividend.getDividendType().shortValue() == DividendType.Amount.getCode()){
				args.put("dividendType", DividendType.Amount.getLabel());
			}else{
				args.put("dividendType", DividendType.Rate.getLabel());
			}
			// Amount dividends use the product's amount format, rate dividends the lookup-driven
			// rate format.
			if(dividend.getDividendType().shortValue() == DividendType.Amount.getCode()){
				args.put("dividendValue", numberFormatAmount.format(dividend.getDividendAmount()));
			}else{
				args.put("dividendValue", numberFormatUnit.format(dividend.getDividendRate()));
			}
			args.put("dividendId", dividend.getDividendId());
			
			String submitterName = "";
			// Create submissions credit the creator, all other types the last updater; renderRow
			// applies the same rule.
			if (data.getTrxType() == TransactionType.CREATE_DIVIDEND.getCode()) {
				submitterName = dividend.getCreatedBy();
			} else {
				submitterName = dividend.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);
		}

		args.put("title", CommonFns.getLabel("lbl.ut.dividend.titleoutgoing"));
		// The submit time keeps its time of day, unlike the date-only NAV dates above.
		args.put("trxDate", format.format(data.getSubmitTime()));
		
    	return args;
    }
    
    /**
     * Returns a link labelled with the product name whose click opens the given page with args
     * captured at render time.
     */
    private A createDataLink(Dividend dividend, final String zulName, final Map<String, Object> args) throws DraritorException {
    	UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
    	Product product =engineRef.getProductById(dividend.getProductId());
    	String productName = product.getProductName();
    	
        A link = new A(productName);
        link.addEventListener("onClick", new SerializableEventListener() {
            private static final long serialVersionUID = 2170108583616172506L;

            @Override
            public void onEvent(Event event) throws Exception {
                final String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    // winDividendOutgoing is passed as the window being left, so the detail page
                    // opens within the same parent.
                    navigateTo(ResourceHelper.getUtResource(zulName), args, winDividendOutgoing);
                }
            }
        });
        return link;
    }
    
    private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -1195862500190907951L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            // Adds three cells in order: product link, submitter, submit time.
            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
            	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
            	if(serializedData instanceof Dividend){
            		Dividend dividend = (Dividend)serializedData;
            		String submitterName = "";
            		if (data.getTrxType() == TransactionType.CREATE_DIVIDEND.getCode()) {
            			submitterName = dividend.getCreatedBy();
            		} else {
            			submitterName = dividend.getLastUpdatedBy();
            		}
	            	
            		// getArgs runs for each rendered row, so every render repeats the product and
            		// lookup queries.
            		createDataLink(dividend, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
	            	new Label(submitterName).setParent(row);
	            	new Label(format.format(data.getSubmitTime())).setParent(row);
            	}else{
            		// Rows whose payload is not a Dividend are detached from the grid and stay
            		// empty.
            		row.setParent(null);
            		row = null;
            	}
            }
        };
    }
}
