/*
 * Shows the rows of a rejected NAV upload so a user can correct each NAV before resubmitting it.
 * doAfterCompose deserializes the upload group from the avmData argument and turns each raw upload
 * row into a NAVPerProduct. The row renderer lays each one out as a date, a product name, an
 * editable NAV box and a rejection note, and stores the looked-up Product as the row value. On
 * submit the rows are validated and compared with each product's last bid NAV. getArg then reads
 * the edited boxes back into a list that is passed to the resubmit confirm page.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.NAVPerProduct;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTNAVFileRejectedDetailComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1L;
	
	private Window winUTNAVFileRejectedDetail;
	private AbstractMainWindowRejected parent;
	private Div divFileResult;
	private Grid grdFileResult;
	
	private ListModelList fileResultModel;
	
	/**
	 * Validation messages that doValidateSubmit shows or hides per attempt and that refresh hides
	 * before each check.
	 */
	private Label msgFieldEmpty, msgInvalidValue, msgToleranceExceeded;
	
	
	/**
	 * Formats the NAV date at index 1 of each upload row as an eight-digit year, month and day
	 * string for display.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Upper bound for an entered NAV, with twenty integer digits and ten fractional digits;
	 * doValidateSubmit passes it to ComponentValidation.
	 */
	private BigDecimal maxValue = new BigDecimal("99999999999999999999.9999999999");
	
	/**
	 * Looked up from the application context when the composer is created; the renderer uses it to
	 * find each row's Product from the value in the product name field.
	 */
	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
	
	private static final Logger logger = LogManager.getLogger(UTNAVFileRejectedDetailComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window with the main window so the confirm page's back button can return
		// to it through getWinResubmit.
		parent = (MainWinUTNAVFileRejected) this.winUTNAVFileRejectedDetail.getParent();
		parent.setWinResubmit(winUTNAVFileRejectedDetail);
		
		this.grdFileResult.setRowRenderer(this.getFileResultRowRenderer());
		
		AVMApplicationData avmData = (AVMApplicationData)arg.get("avmData");
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		
	
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup)serializedData;
		
		// The upload may have no NAV part, so both the logging and the conversion below check
		// getTrxNAVUpload for null.
		if (utTransactionUploadGroup.getTrxNAVUpload() != null && utTransactionUploadGroup.getTrxNAVUpload().getNavs().length > 0)
			logger.info("data NAV length: "+utTransactionUploadGroup.getTrxNAVUpload().getNavs()[0].size());
		if (utTransactionUploadGroup.getTrxNAVUpload() != null)
		for (List<java.lang.Object> objects : utTransactionUploadGroup.getTrxNAVUpload().getNavs()) {
			logger.info("product code: "+objects.get(0));
			logger.info("nav date: "+objects.get(1));
			logger.info("product issuer code: "+objects.get(5));
			logger.info("nav value: "+objects.get(2));
			logger.info("nav offer: "+objects.get(3));
			logger.info("dividend: "+objects.get(4));
			logger.info("rejection notes: "+objects.get(6));
		}
		
		List<NAVPerProduct> navPerProduct = new ArrayList<NAVPerProduct>();
		if(utTransactionUploadGroup.getTrxNAVUpload()!=null) {
			UTTrxNAVUpload navUpload = utTransactionUploadGroup.getTrxNAVUpload();
			List<Object>[] navs = navUpload.getNavs();
			for (List<Object> objects : navs) {
				NAVPerProduct nav = new NAVPerProduct();
				String navDate = sdf.format(objects.get(1));
				nav.setNavDate(navDate);
				// The product name field holds the issuer code from index 5, which the renderer
				// later passes to getProductByIssuerCode.
				nav.setProductName(objects.get(5).toString());
				// Only the NAV value at index 2 is carried over; the offer and dividend are not
				// put on the page.
				nav.setNavValue(objects.get(2).toString());
				nav.setNote(objects.get(6).toString());
				navPerProduct.add(nav);
			}
		}
		
		// The model holds one NAVPerProduct per upload row in upload order, and the confirm page
		// later pairs rows with the upload by this index.
		this.fileResultModel = new ListModelList(navPerProduct);
		this.grdFileResult.setModel(fileResultModel);
		this.grdFileResult.setParent(divFileResult);
		

	}
	
	@SuppressWarnings("rawtypes")
	private SerializableRowRenderer getFileResultRowRenderer(){
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -823487652845980089L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (NAVPerProduct) data);
				
			}

			private void renderRow(Row row, NAVPerProduct navPerProduct) throws DraritorException {
					Label date = new Label (navPerProduct.getNavDate());
					date.setParent(row);
					
					Label issuerCode = new Label(navPerProduct.getProductName());
					issuerCode.setParent(row);
	    	        
					Decimalbox navValue = new Decimalbox();
					Product product = utReferenceLookupEngine.getProductByIssuerCode(navPerProduct.getProductName());
					// The box's format and rounding come from the product's pricing decimal and
					// rounding settings, so each row can show a different number of decimals.
					String priceDecimalFormat = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
					int roundingMode = FormatterUtil.getIntRoundingMode(product.getPricingRounding());
					navValue.setFormat(priceDecimalFormat);
					navValue.setValue(navPerProduct.getNavValue());
					navValue.setRoundingMode(roundingMode);
					navValue.setWidth("135px");
					navValue.setParent(row);
					
					Label reason = new Label (navPerProduct.getNote());
					reason.setParent(row);				
					
					// Storing the Product on the row lets submit and getArg reach its scale,
					// rounding, tolerance and last price date without another lookup.
					row.setValue(product);
			}
		};
	}
	
	/**
	 * Builds the confirm page arguments: the original avmData, the edited NAVs as listNav, a
	 * create-new label and the main window's create page. When called from submit,
	 * doValidateSubmit has already ensured that every box has a value.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("avmData", arg.get("avmData"));	
		List<Row> rows = this.grdFileResult.getRows().getChildren();
		List<NAVPerProduct> navs = new ArrayList<NAVPerProduct>();
		for(Row row : rows){
			Product product = (Product)row.getValue();
			logger.info("product Id: "+product.getProductId());
			
			Label navDate = (Label) row.getFirstChild();
			Label productName = (Label) navDate.getNextSibling();
			Decimalbox navBid = (Decimalbox) navDate.getNextSibling().getNextSibling();
					
			int productScale = product.getPricingDecimal().shortValue();
			RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
			
			// Rescales the entered value to the product's pricing decimal. For example, with a
			// scale of 4 and a half-up mode, an entered 1.23456 becomes 1.2346.
			BigDecimal navValue = navBid.getValue().setScale(productScale, roundingMode);
			
			NAVPerProduct nav = new NAVPerProduct();
			nav.setNavDate(navDate.getValue());
			nav.setProductName(productName.getValue());
			// No note is copied; the confirm page clears the rejection note when it rebuilds the
			// upload.
			nav.setNavValue(navValue.toString());
			logger.info("nav date: "+nav.getNavDate());
			logger.info("product name: "+nav.getProductName());
			logger.info("nav value: "+nav.getNavValue());
			
			navs.add(nav);
			
		}
		logger.info("navs: "+navs.size());
		args.put("listNav",navs);
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		
		return args;
	}
	
	/**
	 * Validates the rows, then collects products whose new NAV differs from the last bid NAV by more
	 * than the tolerance. If any are found the user must confirm before navigating; otherwise it
	 * goes straight to the confirmation page.
	 */
	public void onClick$btnSubmit(Event e) throws DraritorException {
		logger.info("start resubmit nav");
		if (doValidateSubmit()) {
			logger.info("nav valid");
			List<Row> rows = grdFileResult.getRows().getChildren();

			// Stays null until the first product exceeds its tolerance, and null means the user
			// goes to the confirm page without a question dialog.
			StringBuffer sbTolerance = null;

			for (Row row : rows) {

				Product product = (Product) row.getValue();
				Label firstChild = (Label) row.getFirstChild();
				Decimalbox navValue = (Decimalbox) firstChild.getNextSibling().getNextSibling();

				FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
						.getBean("FundPriceEngine");

				// find last available price
				FundPrice lastPrice = null;
				// Products with no last price date skip the tolerance check entirely.
				if (product.getLastPriceDate() != null)
					lastPrice = fundPriceEngine.getFundPriceByProductAndDate(product.getProductId(), product.getLastPriceDate());

				// if tolerance exceeded, build string
				if (lastPrice != null && navValue.getValue()
						.subtract(lastPrice.getBidNav()).abs().compareTo(product.getNavTolerance()) > 0) {
					// A change in either direction counts. For example, with a last bid of 1.0000
					// and a tolerance of 0.0500, new NAVs of 1.0600 and 0.9000 are both flagged.
					if (sbTolerance == null)
						sbTolerance = new StringBuffer(product.getProductName());
					else
						sbTolerance.append(", ").append(product.getProductName());
				}
			}

			// if sbTolerance is not null, show question dialog first
			if (sbTolerance != null) {
				logger.info("sbTolerance is not null");
				try {
					// The dialog lists each flagged product name, separated by commas. Only YES
					// calls getArg and navigates; any other answer leaves the user on this page to
					// edit.
					Messagebox.show(CommonFns.getLabel("msg.ut.uploadnav.toleranceexceeded", new Object[] { sbTolerance.toString() }),
							CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, 
							new SerializableEventListener() {
						private static final long serialVersionUID = 4255483985587299152L;

						@Override
						public void onEvent(Event event) throws Exception {
							int data = (Integer)event.getData();
							switch (data) {
							case Messagebox.YES:
								Map<String, Object> args = getArg();
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utUploadNAVFileResubmitConfirm"), args, winUTNAVFileRejectedDetail);
								break;
							default:
								break;
							}
							
						}

					});

				} catch (InterruptedException e1) {
					// An interrupted dialog is only logged, and the page stays as it is.
					logger.error(e1.getMessage(), e1);
				}
			} 
			else {
				logger.info("process resubmit nav to confirmation page");
				Map<String, Object> args = getArg();
				navigateTo(ResourceBundle.getBundle("ut").getString("zul.utUploadNAVFileResubmitConfirm"), args, winUTNAVFileRejectedDetail);
			}
		}
	}
	
	/**
	 * Checks rows in order and stops at the first bad one. An empty box shows msgFieldEmpty, and a
	 * value above maxValue or at or below zero shows msgInvalidValue. For example, values 1.5, 0
	 * and an empty box fail on the 0 row with msgInvalidValue. An empty rows list fails through
	 * the counter i.
	 */
	private boolean doValidateSubmit() {

		boolean validate = true;

		// Clears messages from an earlier attempt before the rows are checked again.
		refresh();

		// check if there are data in the grid
		if (grdFileResult.getRows() != null) {

			int i = 0;
			List<Row> rows = grdFileResult.getRows().getChildren();
			for (Row row : rows) {
				Label firstChild = (Label) row.getFirstChild();
				Decimalbox navValue = (Decimalbox) firstChild.getNextSibling().getNextSibling();
				i += 1;
				if (navValue.getValue() == null) {
					validate = false;
					msgFieldEmpty.setVisible(true);
					msgInvalidValue.setVisible(false);
					break;
				} else {
					msgFieldEmpty.setVisible(false);

					if (ComponentValidation.isInvalidMaxNumber(navValue, maxValue, msgInvalidValue) || navValue.getValue().compareTo(BigDecimal.ZERO) <= 0) { 
						validate = false;
						msgInvalidValue.setVisible(true);
						break;
					} else {
						msgInvalidValue.setVisible(false);
					}
				}
			}
			if (i == 0) {
				validate = false;
			}
			return validate;
		}
		// Reached only when the grid has no rows container, and returns the initial value of true.
		return validate;
	}
	
	/**
	 * Hide the validation messages
	 */
	public void refresh() {
		msgFieldEmpty.setVisible(false);
		msgInvalidValue.setVisible(false);
		msgToleranceExceeded.setVisible(false);
	}
	
	
	/**
	 * Returns to the rejected-list window held by the main window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), this.winUTNAVFileRejectedDetail);
	}
	
	
}
