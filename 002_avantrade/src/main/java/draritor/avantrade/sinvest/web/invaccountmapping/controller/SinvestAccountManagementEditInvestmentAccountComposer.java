/*
 * Lets the user change the fund unit account of one investment account mapping in a popup and
 * reports the change to the window that opened it. doAfterCompose fills the label and textbox from
 * the "investmentAccountMapping" argument. Submit validates, writes the textbox value into the
 * "object" argument, and calls the "caller" argument with "ind" before closing.
 */
package draritor.avantrade.sinvest.web.invaccountmapping.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller for editing the fund unit account of an investment account
 * mapping.
 */
public class SinvestAccountManagementEditInvestmentAccountComposer extends CommonComposer {
	private static final long serialVersionUID = 1633962828624044782L;
	private Window winSinvestInvestmentAccountEdit;

	private Textbox txtInvFundUnitAccount;

	private InvestmentAccountMapping investmentAccountMapping;

	private static final Logger log = LogManager.getLogger(SinvestAccountManagementEditInvestmentAccountComposer.class);
	private Label lblInvestmentAccountNo;
	private Label errInvFundUnitAccount;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		log.info("do after compose");
		super.doAfterCompose(comp);

		// A missing argument leaves the label and textbox at their page defaults; each null field
		// is skipped on its own.
		investmentAccountMapping = (InvestmentAccountMapping) arg.get("investmentAccountMapping");
		if (investmentAccountMapping != null) {
			if (investmentAccountMapping.getInvAccountNo() != null) {
				lblInvestmentAccountNo.setValue(investmentAccountMapping.getInvAccountNo());
			}
			if(investmentAccountMapping.getInvFundUnitAccount() != null){
				txtInvFundUnitAccount.setValue(investmentAccountMapping.getInvFundUnitAccount());
			}
		}

	}

	public void onClick$btnSubmit(Event e) {
		log.info("submit");
		if (doValidate()) {
			// This mapping is changed in place, so the caller receives the same object it passed
			// in.
			InvestmentAccountMapping investmentAccountMapping = (InvestmentAccountMapping) arg.get("object");
			investmentAccountMapping.setInvFundUnitAccount(txtInvFundUnitAccount.getValue());
			log.info("fundUnitAccount : " + investmentAccountMapping.getInvFundUnitAccount());
			SinvestEditInvestmentAccountInterface caller = (SinvestEditInvestmentAccountInterface) arg.get("caller");
			if (caller != null) {
				// The "ind" argument is turned into text and parsed, so it may arrive as an
				// Integer or a numeric String. Without a caller, the change exists only on the
				// object.
				caller.doAfterEditInvestmentAccount(Integer.valueOf(arg.get("ind").toString()),
						investmentAccountMapping);
			}
			winSinvestInvestmentAccountEdit.onClose();
		}
	}

	public void onClick$btnCancel(Event e) {
		winSinvestInvestmentAccountEdit.onClose();
	}

	public boolean doValidate() {
		boolean flag = true;

		// The only rule checked is that the fund unit account is not empty; ComponentValidation
		// gets the error label to use.
		if (ComponentValidation.isEmptyTextbox(txtInvFundUnitAccount,
				errInvFundUnitAccount)) {
			flag = false;
		}
		log.info("flag :"+flag);
		return flag;
	}
}
