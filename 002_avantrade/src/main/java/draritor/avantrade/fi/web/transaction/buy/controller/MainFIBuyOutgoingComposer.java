/*
 * Sets up the main approval window for FI buy creation. getArgs builds a new map on each call
 * holding the composer class resource and the title label, and initiateCreateZul returns the
 * resource name of the outgoing page.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainFIBuyOutgoingComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer",ResourceHelper.getFiResource("class.FIBuyOutgoingComposer"));
		args.put("title", CommonFns.getLabel("lbl.fi.buytransaction.create.title"));
		return args;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBuyOutgoing");
	}

}
