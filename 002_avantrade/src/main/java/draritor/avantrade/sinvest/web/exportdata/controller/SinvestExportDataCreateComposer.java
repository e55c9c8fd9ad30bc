/*
 * Drives the form that chooses an export file type and date range, plus an investment manager for
 * ARIA or a product and dividend type for DIV, and hands those choices to a confirmation page.
 * doAfterCompose registers this window on the MainWinExportData parent, fills the three listboxes
 * and defaults both dates to today. Choosing a file type shows or hides the extra rows. The
 * Generate button checks the dates, runs doValidate, and navigates with the map from getArgs. The
 * keys in that map are what the confirm composer reads, so they must stay in step.
 */
package draritor.avantrade.sinvest.web.exportdata.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.sinvest.model.engine.ExportDataEngine;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.avantrade.ut.model.domain.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SinvestExportDataCreateComposer extends CommonComposer
{

	/**
	 * Unlike the other file-type codes, which match their labels one to one, these two do not
	 * appear among the listbox items built here.
	 */
	private static final long serialVersionUID = -513768223450222986L;

	private Window winExportData;

	private MainWinExportData parent;

	/**
	 * Its item values are the file-type codes below, and getArgs and doValidate compare them
	 * case-insensitively.
	 */
	private Listbox ltbFileType;
	private DateboxRefined dtbBeginDate;
	private DateboxRefined dtbEndDate;

	private Row rowInvManager;
	private Listbox lbInvestmentManager;

	private Label errFileTypeEmpty;
	private Label errBeginDateEmpty;
	private Label errEndDateEmpty;
	private Label errEndDateMustGreaterThanBeginDate;

	private static final String KYC_NEW = "KYC_NEW";
	private static final String KYC_EDIT = "KYC_EDIT";
	private static final String INV = "INV";
	private static final String RED = "RED";
	private static final String TRX = "TRX";
	private static final String SWC = "SWC";
	private static final String ARIA = "ARIA";
	private static final String DIV = "DIV";

	private Listbox lbDividend;
	private Listbox lbProduct;
	private Row rowListProduct;
	private Row rowDividendType;
	private Label errProductEmpty;
	private Label errDividendTypeEmpty;

	/**
	 * Turns the chosen dates into the label strings passed with the raw Date values, using the
	 * application-wide pattern from FormatterUtil.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String EXP_TRX = "KSEI_EXPORT_TRANSACTION";
	private static final String EXP_KYC = "KSEI_EXPORT_KYC";
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// Storing this window on the shared parent lets the confirm composer's Back button return
		// to it through getWinCreate.
		parent = (MainWinExportData) winExportData.getParent();
		parent.setWinCreate(winExportData);
		// Product loading calls the exportDataEngine bean and can throw DraritorException, which
		// leaves doAfterCompose before the dates are set.
		initFileType();
		loadDividendType();
		loadProductReinvest();
		dtbBeginDate.setValue(new Date());
		dtbEndDate.setValue(new Date());
	}

	private void initFileType()
	{
		Listitem kycNewItem = new Listitem();
		kycNewItem.setValue(KYC_NEW);
		kycNewItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.kyc_new"));
		kycNewItem.setParent(ltbFileType);

		Listitem kycEditItem = new Listitem();
		kycEditItem.setValue(KYC_EDIT);
		kycEditItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.kyc_edit"));
		kycEditItem.setParent(ltbFileType);

		Listitem invItem = new Listitem();
		invItem.setValue(INV);
		invItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.inv"));
		invItem.setParent(ltbFileType);

		Listitem ariaItem = new Listitem();
		ariaItem.setValue(ARIA);
		ariaItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.aria"));
		ariaItem.setParent(ltbFileType);

		Listitem redItem = new Listitem();
		redItem.setValue(RED);
		redItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.red"));
		redItem.setParent(ltbFileType);

		Listitem trxItem = new Listitem();
		trxItem.setValue(TRX);
		trxItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.trx"));
		trxItem.setParent(ltbFileType);

		Listitem swcItem = new Listitem();
		swcItem.setValue(SWC);
		swcItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.swc"));
		swcItem.setParent(ltbFileType);

		Listitem divItem = new Listitem();
		divItem.setValue(DIV);
		divItem.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.div"));
		divItem.setParent(ltbFileType);
	}

	public void onSelect$ltbFileType(Event e) throws DraritorException
	{
		// The value is one of the codes set in initFileType.
		String fileType = (String) ltbFileType.getSelectedItem().getValue();
		if (fileType != null)
		{
			// The manager list is rebuilt on every ARIA selection rather than once at compose
			// time.
			if (fileType.equalsIgnoreCase(ARIA))
			{
				rowInvManager.setVisible(true);
				fillInInvetmentManagerList();
			}
			else
			{
				rowInvManager.setVisible(false);
			}

			if (fileType.equalsIgnoreCase(DIV))
			{
				rowDividendType.setVisible(true);
				rowListProduct.setVisible(true);
				// Both date boxes are re-enabled in every branch, so a file-type change never
				// leaves them disabled.
				dtbBeginDate.setDisabled(false);
				dtbEndDate.setDisabled(false);
			}
			else
			{

				rowDividendType.setVisible(false);
				rowListProduct.setVisible(false);
				dtbBeginDate.setDisabled(false);
				dtbEndDate.setDisabled(false);
			}
		}
		else
		{
			rowInvManager.setVisible(false);
			rowDividendType.setVisible(false);
			rowListProduct.setVisible(false);
			dtbBeginDate.setDisabled(false);
			dtbEndDate.setDisabled(false);
		}
	}

	private void fillInInvetmentManagerList() throws DraritorException
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<InvestmentManager> invManagers = refEngine.getInvestmentManagers();
		List<UUID> allInvMgrId = new ArrayList<UUID>();

		// Clearing first stops repeated ARIA selections from stacking duplicate managers under a
		// second placeholder.
		lbInvestmentManager.getItems().clear();

		Listitem pleaseSelect = new Listitem();
		// The placeholder sits at index 0 and is preselected, which getArgs relies on by only
		// reading managers whose selected index is above 0.
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(lbInvestmentManager);
		pleaseSelect.setSelected(true);

		for (InvestmentManager invMgr : invManagers)
		{
			Listitem listitem = new Listitem();
			// item value is "<id>|<code>"
			listitem.setValue(invMgr.getInvManagerId() + "|" + invMgr.getInvManagerCode());
			listitem.setLabel(invMgr.getFullName());
			listitem.setParent(lbInvestmentManager);

			allInvMgrId.add(invMgr.getInvManagerId());
		}
	}

	public Map<String, Object> getArgs()
	{
		Map<String, Object> arg = new HashMap<String, Object>();

		String labelFileType = null;
		String valueFileType = null;
		String valueInvManager = "";
		String labelInvManager = "";

		// With nothing selected, both file-type values stay null.
		if (ltbFileType.getSelectedIndex() != -1)
		{
			labelFileType = ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getLabel();
			valueFileType = (String) ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getValue();
		}

		if (valueFileType.equalsIgnoreCase(ARIA))
		{
			String invMgrInfo = (String) lbInvestmentManager.getSelectedItem().getValue();
			// Splits the "<id>|<code>" value built in fillInInvetmentManagerList. For example,
			// "id|code" gives ["id", "code"]. A value with no pipe gives a single part, and then
			// no code is put.
			String[] invMgrInfos = invMgrInfo.split("\\|");

			if (lbInvestmentManager.getSelectedIndex() > 0)
			{
				// The id stays a String here, and the confirm composer turns it into a UUID with
				// UUID.fromString.
				arg.put("invManagerId", StringUtil.nullObj(invMgrInfos[0]));
				
				if(invMgrInfos.length>1)
					arg.put("invManagerCode", invMgrInfos[1]);
				
				arg.put("invManagerName", lbInvestmentManager.getSelectedItem().getLabel());
			}
		}
		
		if (valueFileType.equalsIgnoreCase(DIV))
		{
			// Index 0 is the placeholder, whose value is the String "0", so the UUID cast runs
			// only on real product items.
			if (lbProduct.getSelectedIndex() > 0)
			{
				arg.put("productId", (UUID) lbProduct.getSelectedItem().getValue());
			}
			if(lbDividend.getSelectedItem()!= null){
				// Dividend item values "1", "0" and "-1" from loadDividendType arrive as Strings
				// and are passed on as a Short, which the confirm composer casts back from the
				// map.
				arg.put("reinvestType", Short.parseShort(String.valueOf(lbDividend.getSelectedItem().getValue())));
			}
			
			System.out.println("product id : " + arg.get("productId"));
			System.out.println("dividend type : " + arg.get("reinvestType"));
		}

		arg.put("fileTypeLabel", labelFileType);
		arg.put("fileTypeValue", valueFileType);
		// These two keys are always the empty strings set above, since nothing in this method
		// changes them.
		arg.put("invManagerLabel", labelInvManager);
		arg.put("invManagerValue", valueInvManager);
		// The raw Date values go to the export engine, and the formatted labels are for display on
		// the confirm page.
		arg.put("beginDate", dtbBeginDate.getValue());
		arg.put("beginDateLabel", sdf.format(dtbBeginDate.getValue()));
		arg.put("endDate", dtbEndDate.getValue());
		arg.put("endDateLabel", sdf.format(dtbEndDate.getValue()));

		return arg;
	}

	public boolean doValidate()
	{

		String valueFileType = null;

		boolean flag = true;

		// No check returns early, so every error label is evaluated and shown in one pass and the
		// result is false if any check fails.
		if (ComponentValidation.isEmptyCombobox(ltbFileType, errFileTypeEmpty))
		{
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dtbBeginDate, errBeginDateEmpty))
		{
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dtbEndDate, errEndDateEmpty))
		{
			flag = false;
		}

		if (ltbFileType.getSelectedIndex() != -1)
		{
			valueFileType = (String) ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getValue();

			if (valueFileType != null)
			{
				// DIV exports need a dividend type and a product, and the date-order check below
				// is not applied to them.
				if (valueFileType.equalsIgnoreCase(DIV))
				{
					if (ComponentValidation.isEmptyCombobox(lbDividend, errDividendTypeEmpty))
					{
						flag = false;
					}

					if (ComponentValidation.isEmptyCombobox(lbProduct, errProductEmpty))
					{
						flag = false;
					}
				}
				else
				{
					if (ComponentValidation.isEmptyDatebox(dtbBeginDate, errBeginDateEmpty))
					{
						flag = false;
					}
					if (ComponentValidation.isEmptyDatebox(dtbEndDate, errEndDateEmpty))
					{
						flag = false;
					}

					// Only a strictly earlier end date fails. Equal dates, such as 5 and 5, pass
					// because before() is false.
					if (dtbEndDate.getValue().before(dtbBeginDate.getValue()))
					{
						errEndDateMustGreaterThanBeginDate.setVisible(true);
						flag = false;
					}
					else
					{
						errEndDateMustGreaterThanBeginDate.setVisible(false);
					}
				}
			}
		}

		return flag;
	}

	public void onClick$btnGenerate(Event e)
	{

		// A missing date shows its error and skips validation and navigation entirely, so the user
		// stays on this form.
		if (dtbBeginDate.getValue() == null)
		{
			errBeginDateEmpty.setValue(CommonFns.getLabel("lbl.ba.product.generalinformation.errorproductcode"));
			errBeginDateEmpty.setVisible(true);
		}
		if (dtbEndDate.getValue() == null)
		{
			errEndDateEmpty.setValue(CommonFns.getLabel("lbl.ba.product.generalinformation.errorproductcode"));
			errEndDateEmpty.setVisible(true);
		}
		if (dtbEndDate.getValue() != null && dtbBeginDate.getValue() != null)
		{
			// Both error labels are hidden and emptied before doValidate, so a message left from
			// an earlier click does not stay on screen.
			errBeginDateEmpty.setVisible(false);
			errEndDateEmpty.setVisible(false);
			errBeginDateEmpty.setValue("");
			errEndDateEmpty.setValue("");

			if (doValidate())
			{
				// The confirm page receives the map from getArgs, and
				// SinvestExportDataCreateConfirmComposer reads it.
				navigateTo(SinvestResourceHelper.getSinvestResource("zul.exportDataConfirm"), getArgs(), winExportData);
			}
		}
	}

	public void loadProductReinvest() throws DraritorException
	{
		ExportDataEngine exportDataEngine = (ExportDataEngine) ContextHelper.getApplicationContext().getBean(
				"exportDataEngine");

		List<Product> products = new ArrayList<Product>();
		// Only products returned by selectProductReinvested are offered, so the DIV product choice
		// is limited to that set.
		products = exportDataEngine.selectProductReinvested();

		Listitem pleaseSelect = new Listitem();
		// The String "0" placeholder is never sent on, because getArgs reads only items whose
		// index is above 0.
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(lbProduct);

		for (Product prd : products)
		{
			Listitem listitem = new Listitem();
			listitem.setValue(prd.getProductId());
			listitem.setLabel(prd.getProductName());
			listitem.setParent(lbProduct);
		}
	}

	public void loadDividendType()
	{

		Listitem pleaseSelect = new Listitem();
		// Unlike the other items, the placeholder gets no value.
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(lbDividend);

		Listitem all = new Listitem(CommonFns.getLabel("lbl.sinvest.all"));
		// These values are what getArgs parses into reinvestType: "1" for all, "0" for cash and
		// "-1" for reinvest.
		all.setValue("1");
		all.setParent(lbDividend);

		Listitem cash = new Listitem(CommonFns.getLabel("lbl.sinvest.cash"));
		cash.setValue("0");
		cash.setParent(lbDividend);

		Listitem reinvest = new Listitem(CommonFns.getLabel("lbl.sinvest.reinvest"));
		reinvest.setValue("-1");
		reinvest.setParent(lbDividend);

	}
}
