/*
 * Runs the confirm step of a NAV upload. The NAV date and the uploaded fund prices come in through
 * the window arguments and are shown in a grid, each number formatted for its product. On confirm,
 * every price gets a new ID, and all of them are put into one new price group. That group is sent
 * to the fund price engine. The window registers itself with its parent search window. After
 * submitting, it either goes to the notify page or shows an inline error label.
 */
package draritor.avantrade.ut.web.nav.upload;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTUploadNavConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1L;
	private Window winNavUploadConfirm;
	private AbstractMainWindowSearch parent;
	private Label navDate;
	private final String UT = "ut";
	private final static String MODULE_NAME = "NAV"; 
	/**
	 * The same FundPrice objects passed in under "listFundPrice"; doInsert sets IDs on these
	 * objects rather than on copies.
	 */
	private List<FundPrice> listFundPrice;
	private static final Logger logger = LogManager.getLogger(UTUploadNavSearchComposer.class);
	private Label errCommonError;
	/**
	 * The dividend pattern is rebuilt from the RATE_DECIMAL lookup every time a row is rendered,
	 * so it always holds the pattern of the last rendered row.
	 */
	private String formatDividend;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The confirm window must be a direct child of an AbstractMainWindowSearch, or this cast
		// throws ClassCastException and the page fails to compose.
		parent = (AbstractMainWindowSearch) winNavUploadConfirm.getParent();
		parent.setWinConfirm(winNavUploadConfirm);
		
		// display nav date
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// The "navDate" argument is formatted here for display and read again in doInsert as the
		// group's NAV date, so it must be a Date.
		navDate.setValue(sdf.format(arg.get("navDate")));
		listFundPrice = (List<FundPrice>)arg.get("listFundPrice");
		
		// The grid model wraps the argument list, so the rows shown are exactly the prices that
		// doInsert later submits.
		modelList = new ListModelList(listFundPrice);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6993332179550059572L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FundPrice)data);
			}

			private void renderDataRow(Row row, FundPrice fundPrice) {
				// Both lookup engines are fetched from the application context for every row
				// rendered.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				try {
					Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());
					String productName = product.getProductName();
					// Bid and offer NAV use the product's own pricing decimals and rounding mode;
					// the dividend rate uses the one system-wide RATE_DECIMAL setting instead.
					String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
					
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
					
					// Only the first RATE_DECIMAL entry is used; any further entries are ignored.
					if(lookupDetail.get(0) != null)
					{
						Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
						
						formatDividend = "#,##0";
						
						// Example: a lookup value of 4 builds "#,##0.0000", so 1234.5 shows as
						// 1,234.5000. A value of 0, a negative value or one above 15 falls back to
						// 15 decimal places.
						if(rateDecimal > 0 && rateDecimal <= 15)
						{
							formatDividend = formatDividend + ".";
							for(int i = 0; i < rateDecimal; i++)
							{
								formatDividend = formatDividend + "0";
							}
						}
						else
						{
							formatDividend = "#,##0.000000000000000";
						}
					}
					else
					{
						formatDividend = "#,##0.000000000000000";
					}					
					
					NumberFormat numberFormatDecimal = new DecimalFormat(format);
					// Only numberFormatDecimal gets the product's rounding mode, so dividend rates
					// keep DecimalFormat's default HALF_EVEN rounding.
					NumberFormat numberFormatDividend = new DecimalFormat(formatDividend);

					RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
					
					numberFormatDecimal.setRoundingMode(roundingMode);
					
					// The order of these four adds sets the column each value lands in: product
					// name, bid NAV, offer NAV, dividend rate.
					new Label(productName).setParent(row);

					logger.info(fundPrice.getBidNav());
					String bidNav = numberFormatDecimal.format(fundPrice.getBidNav());
					new Label(bidNav).setParent(row);
					String offerNav = numberFormatDecimal.format(fundPrice.getOfferNav());
					new Label(offerNav).setParent(row);
					String dividendRate = numberFormatDividend.format(fundPrice.getDividendRate());
					new Label(dividendRate).setParent(row);
				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	/**
	 * Every price gets its own random fundPriceId but shares one priceGroupId, and that same ID
	 * also becomes the group's own ID, which links the prices to the group before submission.
	 */
	public ReturnCode doInsert() throws DraritorException{
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
		.getBean("FundPriceEngine");
		FundPriceGroup fundPriceGroup = new FundPriceGroup(); 

		List<FundPrice> listFundPrices = new ArrayList<FundPrice>();
		UUID priceGroupId = UUID.randomUUID();
		for(FundPrice fundPrice : listFundPrice){
			fundPrice.setFundPriceId(UUID.randomUUID());
			fundPrice.setPriceGroupId(priceGroupId);
			listFundPrices.add(fundPrice);
		}
		
		fundPriceGroup.setFundPrices(listFundPrices);
		
		// The investment manager is optional; when it is present, it is copied into the group
		// through its string form.
		UUID invManagerId = (UUID)arg.get("invManagerId");
		
		if(invManagerId!=null)
			fundPriceGroup.setInvestmentManagerId(UUID.fromString(arg.get("invManagerId").toString()));
		fundPriceGroup.setNAVDate((Date)arg.get("navDate"));
		fundPriceGroup.setPriceGroupId(priceGroupId);
		
		// Submits as a CREATE_NAV transaction, passing the same group object in two argument
		// positions; errors come back either in the ReturnCode or as a DraritorException.
		return fundPriceEngine.submitFundPriceGroup(TransactionType.CREATE_NAV, fundPriceGroup, fundPriceGroup, null);
	}
	
	/**
	 * The method name follows ZK's forwarding convention for the click event of the btnConfirm
	 * component. The error label is hidden first, so an earlier failure message does not stay on
	 * screen after a successful retry.
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page is given the parent's create page name and a title, in addition to the
		// message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.createnav.titlenotify"));
		ReturnCode result;
		try {
			result = doInsert();
			//success
			if(!result.isError()){
				// The success message is looked up by the result code, with "NAV" and an empty
				// string as its arguments.
				args.put("Notification", MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, ""}));
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.utUploadNavNotify"), args, winNavUploadConfirm);
			}
			else{
				// Engine-reported errors and thrown DraritorExceptions show the same label, scrolled
				// into view.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadnav.failnotify", new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadnav.failnotify", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE_NAME, ""})}));
		}
	}
}
