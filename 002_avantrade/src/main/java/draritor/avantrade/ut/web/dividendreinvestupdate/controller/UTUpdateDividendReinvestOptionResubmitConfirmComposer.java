/*
 * Shows the edited reinvest percentages read-only and, on confirm, sends them as a new setup group
 * for resubmission. Compose reads appType and the list of edited balances from the arguments
 * passed by the resubmit page, then renders one row per balance with the new values formatted for
 * display. Confirm rebuilds setups from the same balances, turning percentages back into
 * fractions, and passes them with the AVMData argument to the engine. Success navigates to a
 * notification page, while an error return code or a DraritorException shows a message in the
 * error label.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avantrade.ut.model.engine.UpdateDividendReinvestEngine;
import draritor.avm.domain.AVMApplicationData;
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

public class UTUpdateDividendReinvestOptionResubmitConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager
			.getLogger(UTUpdateDividendReinvestOptionResubmitConfirmComposer.class);

	/**
	 * Converts percentages back into stored fractions, so 60 becomes 0.6.
	 */
	private static final BigDecimal	ONE_HUNDREAD = new BigDecimal("100");

	/**
	 * Passed as the first argument of the failure message, followed by the customer CIF.
	 */
	private static final String MODULE_NAME = "Update Dividend Reinvested Option";

	private static String PERCENT_FORMAT = "format.decimal.percent";
	/**
	 * Uses the same pattern resource as the resubmit page's boxes, so values look as they did when
	 * entered.
	 */
	private NumberFormat format = new DecimalFormat(
			ResourceHelper.getUtResource(PERCENT_FORMAT));

	private MainWinUTUpdateDividendReinvestOptionRejected parent;

	private Window winUTUDROResubmitConfirm;

	private Grid grdInvestmentSelection;
	
	private Label	errCommonError;

	private Label lblCustomerName;
	private Label lblCustomerCIF;
	
	private Column colSellingAgent;
	private Column colBranchName;

	private short appType;
	/**
	 * Counter for the first column, reset to 0 in doAfterCompose before the model is set.
	 */
	private int indexNo;
	
	private List<InvestmentBalance> balances;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (MainWinUTUpdateDividendReinvestOptionRejected) winUTUDROResubmitConfirm.getParent();
        parent.setWinConfirm(winUTUDROResubmitConfirm);

        // The argument is unboxed into a short, which throws NullPointerException if it is
        // missing.
        appType = (Short) this.arg.get("appType");
		
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			this.colSellingAgent.setVisible(false);
			this.colBranchName.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			this.colSellingAgent.setVisible(true);
			this.colBranchName.setVisible(false);
		}
	
		indexNo = 0;
		// Kept in a field because doResubmit walks this same list, so the rows submitted are
		// exactly the rows displayed.
		balances = (List<InvestmentBalance>) this.arg.get("updateReinvest");
		ListModelList modelList = new ListModelList(balances);
		
		grdInvestmentSelection.setModel(modelList);
		grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
	}
	
    private SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= 1L;

            public void render(Row row, Object data)
                    throws Exception {
                renderDataRow(row, (InvestmentBalance) data);
            }

            private void renderDataRow(Row row, InvestmentBalance balan) {
				
				new Label(Integer.toString(++indexNo)).setParent(row);
                new Label(balan.getInvAccountNo()).setParent(row);
                new Label(balan.getInvAccountName()).setParent(row);
                new Label(balan.getStlAccountNo()).setParent(row);
				
                // Keeps the same cell layout as the resubmit grid, with "-" filling the hidden
                // column's cell.
                if (appType == ApplicationType.CUSTODIAN.getCode()) {
                    new Label(balan.getSellingAgentName()).setParent(row);
					new Label("-").setParent(row);
                } else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                    new Label("-").setParent(row);
                    new Label(balan.getBranchName()).setParent(row);
                }
				
                new Label(balan.getProductName()).setParent(row);
                new Label(balan.getCurrency()).setParent(row);
				
				Label reinvested = new Label();
				reinvested.setParent(row);
				reinvested.setStyle("text-align: right;");
				// Values are still in percent units here, such as 60, and are shown using the
				// pattern.
				reinvested.setValue((format.format(balan.getReinvestedNew())));
				
				Label cash = new Label();
				cash.setParent(row);
				cash.setStyle("text-align: right;");
				cash.setValue((format.format(balan.getCashDividendNew())));

            }
        };
    }
	
	public void onClick$btnBack(Event e) {
		// Returns to the resubmit window that its composer registered with the parent.
		backTo(this.parent.getWinResubmit(), this.winUTUDROResubmitConfirm);
	}

	public void onClick$btnCancel(Event e) {
		onClick$btnClose(e);
	}
	
	/**
	 * The error label is hidden first so a retry after a failure starts clean. An error return
	 * code and a DraritorException both show the same message, built from the module name and the
	 * customer CIF.
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args =
			new HashMap<String, Object>();

        // The target page and title are set before the outcome is known, because only the success
        // path navigates.
        args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.dividendreinvestupdate.resubmit.notify"));

        try {
			ReturnCode result = this.doResubmit();

            // The returned code carries the failure case, and the same message is used when a
            // DraritorException is thrown.
            if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.ut.dividendreinvestupdate.resubmit.notifysuccess"));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						   args, winUTUDROResubmitConfirm);
            } else {
                String errMessage =
                    MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME,arg.get("lblCustomerCIF") });

                errCommonError.setValue(CommonFns.getLabel("lbl.ut.dividendreinvestupdate.resubmit.notifyfail",
                								new Object[] { errMessage }));
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
            }
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);

            String errMessage = MessageHelper.getMessage(ex.getCode(), new Object[] { MODULE_NAME,arg.get("lblCustomerCIF") });

            errCommonError.setValue(CommonFns.getLabel("lbl.ut.dividendreinvestupdate.resubmit.notifyfail",
            								new Object[] { errMessage}));
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
		}
	}

	/**
	 * Only the balances passed from the resubmit page become setups. The customer id comes from
	 * the arguments, and the name and CIF come from this page's labels.
	 */
	private ReturnCode doResubmit() throws DraritorException {
		
		UpdateDividendReinvestEngine udrEngine = (UpdateDividendReinvestEngine) ContextHelper.getApplicationContext().getBean("updateDividendReinvestEngine");
		ReinvestSetupGroup group = new ReinvestSetupGroup();
		group.setCustomerUUID((UUID) arg.get("customerId"));
		group.setCustomerName(lblCustomerName.getValue());
		group.setCustomerCIF(lblCustomerCIF.getValue());
		
		List<ReinvestSetup> reinvests = new ArrayList<ReinvestSetup>();
		
		for (InvestmentBalance balan:balances) {
			ReinvestSetup reinvest = new ReinvestSetup();
			
			reinvest.setReinvestId(balan.getReinvestId());
			reinvest.setInvAccountId(balan.getInvAccountId());
			reinvest.setProductId(balan.getProductId());
			// Dividing by 100 always gives a terminating decimal, so divide without a scale does
			// not throw, e.g. 62.5 becomes 0.625.
			reinvest.setReinvested(balan.getReinvestedNew().divide(ONE_HUNDREAD));
			reinvest.setCashDividend(balan.getCashDividendNew().divide(ONE_HUNDREAD));
			reinvest.setLastVersionDate(balan.getLastVersionDate());
			
			reinvests.add(reinvest);
		}
		
		group.setReinvestSetups(reinvests);
		
		AVMApplicationData data = (AVMApplicationData) this.arg.get("AVMData");
		// The AVMData received from the resubmit page is passed on unchanged with the rebuilt
		// group.
		return udrEngine.resubmitReinvestSetups(data, group);
	}
	
}
