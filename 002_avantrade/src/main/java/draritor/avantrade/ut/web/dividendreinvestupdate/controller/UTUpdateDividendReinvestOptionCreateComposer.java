/*
 * Loads a customer's investment balances into an editable grid where each balance's dividend split
 * is entered as two percentages, validates them, and forwards only the changed balances to the
 * confirmation screen. doAfterCompose registers the window as the parent's edit window, reads the
 * application type from a system parameter, fetches the balances for "customerId" and fills the
 * customer labels from "customer". The renderer gives each row a pair of Decimalboxes whose ids
 * end in the row number, and doValidate and onClick$btnSubmit look them up again by those ids, so
 * row i matches invHolder index i-1. Stored values are fractions that are shown and entered as
 * percentages scaled by 100.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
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
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionCreateComposer extends 
	CommonComposer 
{
	private static final long serialVersionUID = -1507769375363278737L;
	
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Rounds entered and stored values to the configured percent pattern so that comparisons
	 * ignore digits beyond that pattern.
	 */
	private final NumberFormat numberFormatPercentage = 
		new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	private final static BigDecimal ONE_HUNDRED = new BigDecimal("100");
	
	private Window winUTUDROCreate;
	
	private MainWinUTUpdateDividendReinvestOptionSearch parent;
	
	private Label lblCustomerName;
	private Label lblCustomerCIF;
	private Label errInvalidValue;
	private Label errNoneEdited;
	
	private Column colSellingAgent;
	private Column colBranchName;
	
	private Grid grdInvestmentSelection;
	
	/**
	 * Row counter shared with the renderer; it is reset to 0 before the model is bound so the ids
	 * run dcbReinvested1 to dcbReinvestedN.
	 */
	private int indexNo;
	private short appType;
	/**
	 * Wraps invHolder; its size bounds the id lookups in submit and validation.
	 */
	private ListModelList modelList;
	private List<InvestmentBalance> invHolder;
	
	private static final Logger logger = 
		LogManager.getLogger(UTUpdateDividendReinvestOptionCreateComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		parent = (MainWinUTUpdateDividendReinvestOptionSearch) winUTUDROCreate.getParent();
		parent.setWinEdit(winUTUDROCreate);
		
		ReferenceLookupEngine refEngine =
			(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// Short.valueOf throws NumberFormatException if the parameter value is not numeric.
		appType = Short.valueOf(sysPar.getParamValue());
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
		
		try
		{
			UUID custId = (UUID) arg.get("customerId");
			UpdateDividendReinvestEngine udrEngine = 
				(UpdateDividendReinvestEngine) ContextHelper.getApplicationContext().getBean("updateDividendReinvestEngine");
			
			invHolder = udrEngine.listInvestmentBalance(custId);
			
			indexNo = 0;
			modelList = new ListModelList(invHolder);
	    	grdInvestmentSelection.setModel(modelList);
	    	grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			// The exception is logged and rethrown, so composing stops and the customer labels
			// below are not filled.
			throw ex;
		}
		
		Customer cust = (Customer) arg.get("customer");
		lblCustomerCIF.setValue(cust.getCifBank());
		// Personal customers get a built name and all others get the company name.
		if (CustomerType.PERSONAL.getCode() ==
			cust.getCustomerType().shortValue())
		{
			// Null middle or last names are skipped together with their space, e.g. first "A",
			// middle null, last "B" gives "A B".
			StringBuffer sb = new StringBuffer();
			sb.append(cust.getFirstName());
			if (cust.getMiddleName() != null)
			{
				sb.append(' ');
				sb.append(cust.getMiddleName());
			}
			if (cust.getLastName() != null)
			{
				sb.append(' ');
				sb.append(cust.getLastName());
			}
			lblCustomerName.setValue(sb.toString());
		}
		else
		{
			lblCustomerName.setValue(cust.getCompanyName());
		}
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
				new Label (Integer.toString(++indexNo)).setParent(row);
				new Label (invModel.getInvAccountNo()).setParent(row);
				new Label (invModel.getInvAccountName()).setParent(row);
				new Label (invModel.getStlAccountNo()).setParent(row);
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
				
				Decimalbox reinvested = new Decimalbox ();
				reinvested.setId("dcbReinvested" + indexNo);
				reinvested.setParent(row);
				reinvested.setWidth("99%");
				reinvested.setStyle("text-align: right;");
				reinvested.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
				
				Decimalbox cashdividend = new Decimalbox ();
				cashdividend.setId("dcbCashDividend" + indexNo);
				cashdividend.setParent(row);
				cashdividend.setWidth("99%");
				cashdividend.setStyle("text-align: right;");
				cashdividend.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
				
				// Both boxes stay empty when the balance has no previous setup; otherwise a stored
				// 0.4 is shown as 40.
				if (invModel.getReinvested() != null && invModel.getCashDividend() != null)
				{
					reinvested.setValue(invModel.getReinvested().multiply(ONE_HUNDRED));
					cashdividend.setValue(invModel.getCashDividend().multiply(ONE_HUNDRED));
				}
			}
		};		
	}
	
	public void onClick$btnBack (Event e)
	{
		backTo(parent.getWinSearch(), winUTUDROCreate);
	}
	
	public void onClick$btnCancel (Event e)
	{
		this.onClick$btnClose(e);
	}
	
	public void onClick$btnSubmit (Event e)
	{
		errNoneEdited.setVisible(false);
		List<InvestmentBalance> balanUpdated = new ArrayList<InvestmentBalance> ();
		
		if (doValidate())
		{
			// Walks the rows by position, which relies on the renderer numbering them in model
			// order starting at 1.
			for (int i = 1; i <= modelList.size(); i++)
			{
				Decimalbox reinvested = (Decimalbox) winUTUDROCreate.getFellowIfAny("dcbReinvested" + i);
				Decimalbox cashdividend = (Decimalbox) winUTUDROCreate.getFellowIfAny("dcbCashDividend" + i);
				
				if (reinvested.getValue() != null && cashdividend.getValue() != null)
				{
					// The comma is replaced with a dot so that BigDecimal can parse the formatted
					// text when the pattern uses a decimal comma.
					String tmp = numberFormatPercentage.format(reinvested.getValue());
					BigDecimal bd1 = new BigDecimal(tmp.replace(',', '.'));
					
					InvestmentBalance newBalan = invHolder.get(i-1);
					// a balance without a previous setup always counts as edited
					boolean changed = newBalan.getReinvested() == null;
					if (!changed)
					{
						tmp = numberFormatPercentage.format(newBalan.getReinvested().multiply(ONE_HUNDRED));
						BigDecimal bd2 = new BigDecimal(tmp.replace(',', '.'));
						// Only the reinvested share is compared, because doValidate already forces
						// both shares to sum to 100; a stored 0.6 and an entered 60 count as
						// unchanged.
						changed = bd1.compareTo(bd2) != 0;
					}
					
					if (changed)
					{
						// The *New fields hold percentages, not fractions; the confirm screen
						// divides them by 100 before submitting.
						newBalan.setReinvestedNew(reinvested.getValue());
						newBalan.setCashDividendNew(cashdividend.getValue());
						balanUpdated.add(newBalan);
					}
				}
			}
			
			if (balanUpdated.size() > 0)
			{
				Map<String, Object> args = new HashMap<String, Object> ();
				// These keys are the ones the confirm composer reads back from its arguments.
				args.put("lblCustomerCIF", lblCustomerCIF.getValue());
				args.put("lblCustomerName", lblCustomerName.getValue());
				
				args.put("appType", appType);
				args.put("updateReinvest", balanUpdated);
				args.put("customerId", arg.get("customerId"));
				
				navigateTo(ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionConfirm"), args, winUTUDROCreate);
			}
			else
				errNoneEdited.setVisible(true);
		}
	}
	
	/**
	 * A row is valid only when both boxes are filled, neither value is negative and the rounded
	 * values sum to exactly 100, e.g. 70 and 30 pass but 70 and 20 fail. The loop keeps going
	 * after a failure so every row is checked, and all errors share one label. A null model
	 * returns false without showing any message.
	 */
	public boolean doValidate()
	{
		boolean flag = true;
		errInvalidValue.setVisible(false);
		errNoneEdited.setVisible(false);
		if (modelList != null)
		{
			for (int i = 1; i <= modelList.size(); i++)
			{
				Decimalbox db1 = (Decimalbox) winUTUDROCreate.getFellowIfAny("dcbReinvested" + i);
				Decimalbox db2 = (Decimalbox) winUTUDROCreate.getFellowIfAny("dcbCashDividend" + i);
				
				if (db1.getValue() != null && db2.getValue() != null)
				{
					if (db1.getValue().compareTo(BigDecimal.ZERO) < 0)
					{
						errInvalidValue.setVisible(true);
						flag = false;
					}
					if (db2.getValue().compareTo(BigDecimal.ZERO) < 0)
					{
						errInvalidValue.setVisible(true);
						flag = false;
					}
					
					String tmp = numberFormatPercentage.format(db1.getValue());
					BigDecimal bd1 = new BigDecimal(tmp.replace(',', '.'));
					
					tmp = numberFormatPercentage.format(db2.getValue());
					BigDecimal bd2 = new BigDecimal(tmp.replace(',', '.'));
					
					if (bd1.add(bd2).compareTo(ONE_HUNDRED) != 0)
					{
						errInvalidValue.setVisible(true);
						flag = false;
					}
				}
				else if (db1.getValue() == null || db2.getValue() == null)
				{
					errInvalidValue.setVisible(true);
					flag = false;
				}
			}
		}
		else
		{
			flag = false;
		}
		return flag;
	}
}
