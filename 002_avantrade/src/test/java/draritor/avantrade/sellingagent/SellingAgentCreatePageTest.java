package draritor.avantrade.sellingagent;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.web.sellingagent.controller.FoundationSellingAgentCreateComposer;
import draritor.avantrade.foundation.web.sellingagent.controller.FoundationSellingAgentResubmitComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;

/** The selling agent create and resubmit pages (FoundationSellingAgentCreateComposer, FoundationSellingAgentResubmitComposer) check their cash accounts. */
public class SellingAgentCreatePageTest extends ZkExecutionTestSupport {

	@Test
	public void settlementToTheAgentNeedsAnAccountForAllProducts() throws Exception {
		FoundationSellingAgentCreateComposer composer = controls(new FoundationSellingAgentCreateComposer());
		Radio toAgent = new Radio();
		toAgent.setValue(String.valueOf(SettlementTo.SELLING_AGENT.getCode()));
		((Radiogroup) get(composer, "rgrSettlementTo")).appendChild(toAgent);
		toAgent.setSelected(true);
		CashAccount account = new CashAccount();
		account.setCashAccountNo("1234567899");
		account.setCurrencyCode("IDR");
		account.setAllowForAllProducts(BooleanStatus.No.getCode());
		((ListModelList) get(composer, "cashAccountModelList")).add(account);

		composer.doValidate();
		assertTrue(((Label) get(composer, "errDefaultCashAccountNotExist")).isVisible());
	}

	@Test
	public void resubmitToTheAgentNeedsAnAccountForAllProducts() throws Exception {
		FoundationSellingAgentResubmitComposer composer = controls(new FoundationSellingAgentResubmitComposer());
		Radio toAgent = new Radio();
		toAgent.setValue(String.valueOf(SettlementTo.SELLING_AGENT.getCode()));
		((Radiogroup) get(composer, "rgrSettlementTo")).appendChild(toAgent);
		toAgent.setSelected(true);
		CashAccount account = new CashAccount();
		account.setCurrencyCode("IDR");
		account.setAllowForAllProducts(BooleanStatus.No.getCode());
		((ListModelList) get(composer, "cashAccountModelList")).add(account);

		composer.doValidate();
		assertTrue(((Label) get(composer, "errDefaultCashAccountNotExist")).isVisible());
	}
}
