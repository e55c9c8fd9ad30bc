/*
 * Shows a read-only grid of the investment balances whose dividend split was changed on the edit
 * screen, and submits them. doAfterCompose registers this window with the parent search window,
 * reads the application type and the "updateReinvest" list passed in the arguments, and binds that
 * list to the grid. On confirm, doUpdate turns each balance into a ReinvestSetup holding fractions
 * instead of percentages and hands the whole group to the engine. Success navigates to the notify
 * page; an error return code or a DraritorException shows the same failure label, and Back returns
 * to the edit window that the parent holds.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avantrade.ut.model.engine.UpdateDividendReinvestEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionConfirmComposer extends CommonComposer 
{
	private static final long serialVersionUID = 1072647943738114512L;
	
	private Window winUTUDROConfirm;
	
	/**
	 * Set in doAfterCompose and used afterwards to reach the edit window and the create page for
	 * the notify screen.
	 */
	private MainWinUTUpdateDividendReinvestOptionSearch parent;
	private Grid grdInvestmentSelection;
	private Label errCommonError;
	private Label lblCustomerName;
	private Label lblCustomerCIF;
	private Column colSellingAgent;
	private Column colBranchName;
	
	private short appType;
	/**
	 * Row counter shared with the renderer, which increments it before each row, so rows are
	 * numbered from 1 and label ids get the same suffix.
	 */
	private int indexNo;
	/**
	 * The edited balances passed in by the create screen; the grid renders them and doUpdate reads
	 * them again.
	 */
	private List<InvestmentBalance> invBalances;
	
	private static final Logger logger = 
		LogManager.getLogger (UTUpdateDividendReinvestOptionConfirmComposer.class);
	
	private static final String MODULE_NAME = "Update Dividend Reinvested Option";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Divisor that turns the on-screen percentages into the fractions stored in setups, e.g. 75
	 * becomes 0.75.
	 */
	private final static BigDecimal ONE_HUNDRED = new BigDecimal("100");
	
	private final NumberFormat nfPercent = 
		new DecimalFormat (ResourceHelper.getUtResource (PERCENT_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		// The cast assumes this window sits inside the search window, which keeps the references
		// between the screens.
		parent = (MainWinUTUpdateDividendReinvestOptionSearch) winUTUDROConfirm.getParent();
		parent.setWinConfirm(winUTUDROConfirm);
		
		// Unboxing cast, so a missing "appType" argument throws NullPointerException; a selling
		// agent shows the branch column and a custodian shows the selling agent column, while any
		// other code leaves both columns unchanged.
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode())
		{
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode())
		{
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
		}
		
		indexNo = 0;
		invBalances = (List<InvestmentBalance>) arg.get("updateReinvest");
		ListModelList modelList = new ListModelList(invBalances);
    	grdInvestmentSelection.setModel(modelList);
    	grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() 
	{
        return new SerializableRowRenderer() 
        {
			private static final long serialVersionUID = 1L;
			
			public void render(Row row, Object data) throws Exception 
            {
				renderDataRow(row, (InvestmentBalance) data);
			}

			private void renderDataRow(Row row, InvestmentBalance invModel) 
			{
				// Pre-increment makes the first rendered row show 1.
				new Label (Integer.toString(++indexNo)).setParent(row);
				new Label (invModel.getInvAccountNo()).setParent(row);
				new Label (invModel.getInvAccountName()).setParent(row);
				new Label (invModel.getStlAccountNo()).setParent(row);
				// Both branches add two cells, with a dash in the one whose column is hidden, so
				// the cells stay aligned with the columns; for any other application type neither
				// cell is added.
				if (appType == ApplicationType.CUSTODIAN.getCode())
				{
					new Label (invModel.getSellingAgentName()).setParent(row);
					new Label ("-").setParent(row);
				}
				else if (appType == ApplicationType.SELLINGAGENT.getCode())
				{
					new Label ("-").setParent(row);
					new Label (invModel.getBranchName()).setParent(row);
				}
				new Label (invModel.getProductName()).setParent(row);
				new Label (invModel.getCurrency()).setParent(row);
				
				Label reinvested = new Label ();
				reinvested.setId("dcbReinvested" + indexNo);
				reinvested.setParent(row);
				reinvested.setStyle("text-align: right;");
				// The *New values are already percentages from 0 to 100, so they are formatted
				// without scaling.
				reinvested.setValue(nfPercent.format(invModel.getReinvestedNew()));
				
				Label cashdividend = new Label ();
				cashdividend.setId("dcbCashDividend" + indexNo);
				cashdividend.setParent(row);
				cashdividend.setStyle("text-align: right;");
				cashdividend.setValue(nfPercent.format(invModel.getCashDividendNew()));
			}
		};		
	}
	
	public void onClick$btnBack (Event e)
	{
		backTo(parent.getWinEdit(), winUTUDROConfirm);
	}
	
	public void onClick$btnCancel (Event e)
	{
		this.onClick$btnClose(e);
	}
	
	public void onClick$btnConfirm (Event e)
	{
		// Hides any earlier failure message before this attempt.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object> ();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.dividendreinvestupdate.create.notify"));
		
		try
		{
			ReturnCode result = doUpdate();
			
			if (!result.isError())
			{
				args.put("Notification", 
					CommonFns.getLabel("lbl.ut.dividendreinvestupdate.create.notifysuccess"));
				
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUTUDROConfirm);
			}
			else
			{
				// The message placeholders are filled with the module name and the CIF passed from
				// the create screen.
				String errMessage = MessageHelper.getMessage(result.getCode(), 
					new Object[] { MODULE_NAME, arg.get("lblCustomerCIF") } );
				
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.dividendreinvestupdate.create.notifyfail", 
					new Object[] { errMessage } ));
				errCommonError.setVisible(true);
				
				Clients.scrollIntoView(errCommonError);
			}
		}
		catch (DraritorException ex)
		{
			// Engine exceptions are logged and shown in the same label as an error return code
			// instead of reaching the UI.
			logger.error(ex.getMessage(), ex);
			
			String errMessage = MessageHelper.getMessage(ex.getCode(), 
				new Object[] { MODULE_NAME, arg.get("lblCustomerCIF") } );
			
			errCommonError.setValue(CommonFns.getLabel("lbl.ut.dividendreinvestupdate.create.notifyfail",
				new Object[] { errMessage } ));
			errCommonError.setVisible(true);
			
			Clients.scrollIntoView(errCommonError);
		}
	}
	
	private ReturnCode doUpdate() throws DraritorException 
	{
		UpdateDividendReinvestEngine udroEngine = 
			(UpdateDividendReinvestEngine) ContextHelper.getApplicationContext().getBean("updateDividendReinvestEngine");
		
		ReinvestSetupGroup reinvestSetups = new ReinvestSetupGroup();
		// The customer id comes from the arguments, while the name and CIF are read from this
		// window's labels.
		reinvestSetups.setCustomerUUID((UUID) arg.get("customerId"));
		reinvestSetups.setCustomerName(lblCustomerName.getValue());
		reinvestSetups.setCustomerCIF(lblCustomerCIF.getValue());
		
		List<ReinvestSetup> group = new ArrayList<ReinvestSetup>();
		for (InvestmentBalance balan : invBalances)
		{
			ReinvestSetup reinvest = new ReinvestSetup();
			reinvest.setReinvestId(balan.getReinvestId());
			reinvest.setInvAccountId(balan.getInvAccountId());
			reinvest.setProductId(balan.getProductId());
			// BigDecimal.divide without a scale throws on a non-terminating quotient, but dividing
			// by 100 always terminates, e.g. 33.33 becomes 0.3333.
			reinvest.setReinvested(balan.getReinvestedNew().divide(ONE_HUNDRED));
			reinvest.setCashDividend(balan.getCashDividendNew().divide(ONE_HUNDRED));
			reinvest.setLastVersionDate(balan.getLastVersionDate());
			
			group.add(reinvest);
		}
		reinvestSetups.setReinvestSetups(group);
		
		ReturnCode result = udroEngine.submitReinvestSetups(TransactionType.UPDATE_REINVEST_OPTION, reinvestSetups);
		
		return result;
	}
}
