/*
 * Shows one pending reinvest-option group in detail: the customer header, then one row per
 * ReinvestSetup. doAfterCompose reads the group from the navigation arguments. It uses the
 * APPLICATION_TYPE system parameter to choose between the selling-agent and branch columns. It
 * also loads the customer's investment balances into a map keyed by reinvest id. The row renderer
 * joins each setup with its balance through that map to show account data beside the reinvested
 * and cash-dividend percentages. The back button returns to the summary window that the list
 * composer registered.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avantrade.ut.model.engine.UpdateDividendReinvestEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionOutgoingDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * The pattern comes from the "format.decimal.percent" resource; it is applied to values
	 * already multiplied by 100.
	 */
	private final NumberFormat percentFormat = new DecimalFormat(
			ResourceHelper.getUtResource("format.decimal.percent"));
	private static final Logger logger = LogManager.getLogger(UTUpdateDividendReinvestOptionOutgoingDetailComposer.class);

	private Window winUTUDROOutgoingDetail;

	private MainWinUTUpdateDividendReinvestOptionOutgoing parent;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Column colSellingAgent;
	private Column colBranchName;

	private Grid grdDividendReinvestUpdate;
	/**
	 * Row counter reset to 0 in doAfterCompose before the model is set; the pre-increment in the
	 * renderer numbers rows 1, 2, 3.
	 */
	private int indexNo;
	/**
	 * Parsed from the system parameter; it decides both which column is visible and which cell
	 * gets "-".
	 */
	private short appType;

	/**
	 * Filled in doAfterCompose and read by the renderer. If two balances share a reinvest id,
	 * HashMap.put keeps the later one.
	 */
	private Map<UUID, InvestmentBalance> updatedValue;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinUTUpdateDividendReinvestOptionOutgoing) winUTUDROOutgoingDetail
				.getParent();
		parent.setWinDetail(winUTUDROOutgoingDetail);
		ReinvestSetupGroup group = null;
		List<InvestmentBalance> balances = null;
		try {
			// arg is the map the outgoing list passed to navigateTo; it must contain the group,
			// which is used after the try block.
			group = (ReinvestSetupGroup) arg.get("reinvestSetupGroup");
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysPar = refEngine
					.getSysParamById(SysParamId.APPLICATION_TYPE);
			// A parameter value that is not a number throws NumberFormatException, which is logged
			// and rethrown below.
			appType = Short.valueOf(sysPar.getParamValue());
			// For any application type other than selling agent or custodian, the columns keep the
			// visibility set in the page.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				colSellingAgent.setVisible(false);
				colBranchName.setVisible(true);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				colSellingAgent.setVisible(true);
				colBranchName.setVisible(false);
			}
			UpdateDividendReinvestEngine udrEngine = (UpdateDividendReinvestEngine) ContextHelper
					.getApplicationContext().getBean("updateDividendReinvestEngine");
			// Balances are fetched for the group's customer and then indexed by reinvest id, so
			// each setup row can find its account data.
			balances = udrEngine.listInvestmentBalance(group.getCustomerUUID());
			updatedValue = new HashMap<UUID, InvestmentBalance>();

			for (InvestmentBalance balance : balances) {
				updatedValue.put(balance.getReinvestId(), balance);
			}
		} catch (Exception ex) {
			// Logged and rethrown, so a lookup failure aborts composing the page.
			logger.error(ex.getMessage(), ex);
			throw ex;
		}

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
		}

		lblCustomerCIF.setValue(group.getCustomerCIF());
		lblCustomerName.setValue(group.getCustomerName());

		indexNo = 0;
		// One grid row per ReinvestSetup in the group; indexNo is zeroed just before this so the
		// numbering starts fresh.
		SimpleListModel modelList = new SimpleListModel(
				group.getReinvestSetups());
		grdDividendReinvestUpdate.setRowRenderer(createGridRowRenderer());
		grdDividendReinvestUpdate.setModel(modelList);
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (ReinvestSetup) data);
			}

			private void renderDataRow(Row row, ReinvestSetup reinvest) {
				// A setup with no balance under its reinvest id yields null here.
				InvestmentBalance balan = updatedValue.get(reinvest
						.getReinvestId());

				new Label(Integer.toString(++indexNo)).setParent(row);
				new Label(balan.getInvAccountNo()).setParent(row);
				new Label(balan.getInvAccountName()).setParent(row);
				new Label(balan.getStlAccountNo()).setParent(row);
				// Custodian rows fill the selling-agent cell and put "-" under branch;
				// selling-agent rows do the reverse. For any other type neither cell is added, so
				// the later cells move one column left.
				if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(balan.getSellingAgentName()).setParent(row);
					new Label("-").setParent(row);
				} else if (appType == ApplicationType.SELLINGAGENT
						.getCode()) {
					new Label("-").setParent(row);
					new Label(balan.getBranchName()).setParent(row);
				}
				new Label(balan.getProductName()).setParent(row);
				new Label(balan.getCurrency()).setParent(row);

				Label reinvested = new Label();
				reinvested.setParent(row);
				reinvested.setStyle("text-align: right;");
				// Fractions are scaled to percent before formatting, e.g. reinvested 0.75 becomes
				// 75.00 and then goes through percentFormat.
				reinvested.setValue(percentFormat.format(reinvest.getReinvested().multiply(new BigDecimal("100"))));

				Label cashdividend = new Label();
				cashdividend.setParent(row);
				cashdividend.setStyle("text-align: right;");
				cashdividend.setValue(percentFormat.format(reinvest.getCashDividend().multiply(new BigDecimal("100"))));

			}
		};
	}

	/**
	 * Detaches this detail view and shows the summary window that the outgoing list registered on
	 * the shared parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUTUDROOutgoingDetail);
	}

}
