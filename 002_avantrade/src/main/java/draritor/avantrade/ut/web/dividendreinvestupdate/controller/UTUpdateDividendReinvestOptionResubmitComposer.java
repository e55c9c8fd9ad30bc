/*
 * Builds an editable grid of a customer's rejected dividend reinvest setups so the split between
 * reinvested and cash dividend can be changed and sent on for resubmission. On compose it reads
 * the application type to choose whether the selling-agent or the branch column is shown,
 * deserializes the setup group from the "AVMData" argument, and indexes the customer's investment
 * balances by reinvest id. The renderer pairs each setup with its balance and adds two
 * Decimalboxes whose ids end in the 1-based row number. Validation and resubmit later find the
 * boxes by those same ids, and when every row passes, the edited balances and the label values are
 * handed to the confirm page.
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
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.model.util.Serialization;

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
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionResubmitComposer extends CommonComposer {

	private static final long		serialVersionUID			= 1L;
	private static final String		PERCENT_FORMAT				= "format.decimal.percent";
	/**
	 * Built from the same resource pattern as the Decimalboxes, so validation rounds each value
	 * the way the box shows it.
	 */
	private final NumberFormat numberFormatPercentage	= new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT));
	/**
	 * Setups hold fractions while the boxes show percentages, so 0.25 is displayed as 25.
	 */
	private static final BigDecimal	ONE_HUNDREAD = new BigDecimal("100");
	
	private static final Logger		logger						= LogManager.getLogger(UTUpdateDividendReinvestOptionResubmitComposer.class);
    
    private MainWinUTUpdateDividendReinvestOptionRejected parent;

    private Window	winUTUDROResubmit;

    private Label	errInvalidValue;
    private Label	errNoneEdited;
	
    private Label lblCustomerCIF;
    private Label lblCustomerName;
    private Label lblRejector;
    private Label lblRejectionNote;

    private Column	colSellingAgent;
	private Column	colBranchName;
	
    private Grid	grdInvestmentSelection;

    
	/**
	 * Incremented once per rendered row, giving both the number in the first column and the id
	 * suffix of that row's two Decimalboxes.
	 */
	private int						indexNo						= 0;
	private short					appType;
	
	private SimpleListModel			modelList;
	/**
	 * Lets the renderer and the resubmit handler find the balance for a setup by its reinvest id.
	 */
	private Map<UUID, InvestmentBalance> maps;
	private List<InvestmentBalance> balances;
	
	private ReinvestSetupGroup 		group;

    @Override
    public void doAfterCompose(Component comp)
        throws Exception {
        super.doAfterCompose(comp);
		
        parent =
            (MainWinUTUpdateDividendReinvestOptionRejected) winUTUDROResubmit.getParent();
        parent.setWinResubmit(winUTUDROResubmit);

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        SysParam syspar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// Short.valueOf throws NumberFormatException if the parameter is not numeric; a code
		// matching neither type below leaves column visibility as the page declares it.
		appType = Short.valueOf(syspar.getParamValue());
		
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			this.colSellingAgent.setVisible(false);
			this.colBranchName.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			this.colSellingAgent.setVisible(true);
			this.colBranchName.setVisible(false);
        }
		
        try {

        	AVMApplicationData data = (AVMApplicationData) this.arg.get("AVMData");
			group = (ReinvestSetupGroup) Serialization.deserializedObject(data.getSerializedData());
			
			UpdateDividendReinvestEngine udrEngine =
            (UpdateDividendReinvestEngine) ContextHelper.getApplicationContext()
                .getBean("updateDividendReinvestEngine");
			
			balances = udrEngine.listInvestmentBalance(group.getCustomerUUID());
			
			// If two balances share a reinvest id, the later one replaces the earlier one in the
			// map.
			maps = new HashMap<UUID, InvestmentBalance>();
			for (InvestmentBalance balan : balances)
				maps.put(balan.getReinvestId(), balan);
			
			
			udrEngine.listInvestmentBalance(group.getCustomerUUID());
			// Rows follow the order of the group's setups, so the row numbered i shows model
			// element i - 1.
			modelList = new SimpleListModel(group.getReinvestSetups());
			
			// Reset before the model is set so the first rendered row gets number 1 and ids ending
			// in 1.
			indexNo = 0;
            grdInvestmentSelection.setModel(modelList);
            grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
            
        } catch (Exception ex) {
            // Logged and rethrown, so a failed load aborts composition of the window.
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer () {
			private static final long	serialVersionUID	= 1L;

            public void render(Row row, Object data)
                    throws Exception {
                renderDataRow(row, (ReinvestSetup) data);
            }

            private void renderDataRow(Row row, ReinvestSetup reinvest) {
				// Pre-increment, so the counter is already at the row's own number when the box
				// ids are built below.
				new Label(Integer.toString(++indexNo)).setParent(row);
				
				InvestmentBalance balan = maps.get(reinvest.getReinvestId());
				
                new Label(balan.getInvAccountNo()).setParent(row);
                new Label(balan.getInvAccountName()).setParent(row);
                new Label(balan.getStlAccountNo()).setParent(row);
                
                // For both known types, each row adds a cell for the selling agent and a cell for
                // the branch, with "-" filling the one whose column is hidden.
                if (appType == ApplicationType.CUSTODIAN.getCode()) {
                    new Label(balan.getSellingAgentName()).setParent(row);
					new Label("-").setParent(row);
                } else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                    new Label("-").setParent(row);
                    new Label(balan.getBranchName()).setParent(row);
                }
				
                new Label(balan.getProductName()).setParent(row);
                new Label(balan.getCurrency()).setParent(row);
				
				Decimalbox reinvested = new Decimalbox();
				// The suffix must match the loop index used by doValidate and onClick$btnResubmit,
				// which look the box up with getFellowIfAny.
				reinvested.setId("dcbReinvested" + indexNo);
				reinvested.setParent(row);
				reinvested.setWidth("99%");
				reinvested.setStyle("text-align: right;");
				reinvested.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				
				Decimalbox cash = new Decimalbox();
				cash.setId("dcbCashDividend" + indexNo);
				cash.setParent(row);
				cash.setWidth("99%");
				cash.setStyle("text-align: right;");
				cash.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				
				// Both boxes are filled only when both stored values exist, e.g. 0.6 and 0.4
				// become 60 and 40; otherwise both start empty and the row fails validation until
				// the user fills them.
				if (reinvest.getReinvested() != null && reinvest.getCashDividend() != null) {
					reinvested.setValue(reinvest.getReinvested().multiply(ONE_HUNDREAD));
					cash.setValue(reinvest.getCashDividend().multiply(ONE_HUNDREAD));
				}
            }
        };
    }
	
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winUTUDROResubmit);
    }

    public void onClick$btnCancel(Event e) {
        onClick$btnClose(e);
    }
	
    public void onClick$btnResubmit(Event e) {
		List<InvestmentBalance> balanUpdated = new ArrayList<InvestmentBalance>();
		
		// Nothing is collected unless every row passes, and doValidate has already shown any error
		// label.
		if (this.doValidate()) {
	
			for (int i = 1; i <= modelList.getSize(); i++) {
				Decimalbox reinvested = (Decimalbox) winUTUDROResubmit.getFellowIfAny("dcbReinvested" + i);
				Decimalbox cash = (Decimalbox) winUTUDROResubmit.getFellowIfAny("dcbCashDividend" + i);
				// After a successful validation every row has both values, so each row's balance
				// is collected here.
				if (reinvested.getValue() != null && cash.getValue() != null) {
					// The row at 1-based index i is paired with the balance whose reinvest id
					// matches the setup at position i - 1 of the model, as in the renderer.
					InvestmentBalance newBalan = maps.get(((ReinvestSetup) modelList.getElementAt(i - 1)).getReinvestId());
					// New values stay in percent units, such as 60; the confirm page divides them
					// by 100.
					newBalan.setReinvestedNew(reinvested.getValue());
					newBalan.setCashDividendNew(cash.getValue());
					balanUpdated.add(newBalan);
				}
			}
			
			// The confirm composer reads appType, updateReinvest, customerId, AVMData and
			// lblCustomerCIF from these arguments.
			if (balanUpdated.size() > 0) {
                Map<String, Object> args = new HashMap<String, Object>();

                args.put("lblCustomerCIF", lblCustomerCIF.getValue());
                args.put("lblCustomerName", lblCustomerName.getValue());
                args.put("lblRejector", lblRejector.getValue());
                args.put("lblRejectionNote", lblRejectionNote.getValue());
				
                args.put("appType", appType);
				
                args.put("updateReinvest", balanUpdated);
                args.put("customerId", group.getCustomerUUID());
                args.put("reinvestSetupGroup", group);
                args.put("AVMData",this.arg.get("AVMData"));
                navigateTo(ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionResubmitConfirm"), args, winUTUDROResubmit);
            } else {
                this.errNoneEdited.setVisible(true);
            }
        }
    }
	
	/**
	 * Both error labels are hidden first, and every row is checked without stopping at the first
	 * failure. A null model returns false.
	 */
	public boolean doValidate() {
		boolean flag = true;
		
        this.errInvalidValue.setVisible(false);
        this.errNoneEdited.setVisible(false);
		
		if (modelList != null) {
		
			for (int i = 1; i <= modelList.getSize(); i++) {
				Decimalbox reinvestedBox = (Decimalbox) winUTUDROResubmit.getFellowIfAny("dcbReinvested" + i);
				Decimalbox cashBox = (Decimalbox) winUTUDROResubmit.getFellowIfAny("dcbCashDividend" + i);
				
				if (reinvestedBox.getValue() != null && cashBox.getValue() != null) {
					if (reinvestedBox.getValue().compareTo(BigDecimal.ZERO) < 0) {
						errInvalidValue.setVisible(true);
						flag = false;
					}
					
					if (cashBox.getValue().compareTo(BigDecimal.ZERO) < 0) {
						errInvalidValue.setVisible(true);
						flag = false;
					}
				
					// Formatting rounds the value to the display pattern, and a comma decimal
					// separator becomes a dot so BigDecimal can parse the text. With a two-decimal
					// pattern, 33.333 and 66.666 become 33.33 and 66.67.
					String tmp = numberFormatPercentage.format(reinvestedBox.getValue());
					BigDecimal bd1 = new BigDecimal(tmp.replace(',', '.'));
					tmp = numberFormatPercentage.format(cashBox.getValue());
					BigDecimal bd2 = new BigDecimal(tmp.replace(',', '.'));
					
					// compareTo ignores scale, so 33.33 + 66.67 = 100.00 passes. A split of 60 and
					// 30 fails.
					if (bd1.add(bd2).compareTo(new BigDecimal("100")) != 0) {
						errInvalidValue.setVisible(true);
						flag = false;
					}
				} else if (reinvestedBox.getValue() == null || cashBox.getValue() == null) {
					errInvalidValue.setVisible(true);
					flag = false;
				}
			}
		} else {
			flag = false;
		}
		
		return flag;
	}
	
}
