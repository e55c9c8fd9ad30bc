/*
 * Configures the inherited settlement-authorization main window for dividend redemption approval
 * by returning UT resource values for its redemption detail, confirm and per-product composers and
 * its create page. The subscription composer hooks return empty strings. getArgs passes the
 * per-product composer name and the approval title label to the page.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;

public class MainWinDividendApprovalComposer extends AbstractMainWindowSettlementAuthorization  {
	private static final long serialVersionUID = 60108858138L;
	private final static Logger log = LogManager.getLogger(MainWinDividendApprovalComposer.class);
	
	@Override
	protected String initiateRedDetailComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempApprovalDividendDetailComposer");
	}
	
	@Override
	protected String initiateRedPerConfirmComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempApprovalConfirmComposer");
	}
	
	@Override
	protected String initiateRedPerProductComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempApprovalPerProductComposer");
	}
	
	@Override
	protected String initiateSubDetailComposer() {
		// The subscription side is not used for this window, so each of its hooks returns an empty
		// string.
		return "";
	}
	
	@Override
	protected String initiateSubPerConfirmComposer() {
		return "";
	}
	
	@Override
	protected String initiateSubPerProductComposer() {
		return "";
	}
	
	@Override
	protected String initiateCreateZul(){
		// The resource is read twice, once for the log and once for the return.
		log.debug("Initiate create zul : {}", ResourceHelper.getUtResource("zul.winDividendPerProduct"));
		return ResourceHelper.getUtResource("zul.winDividendPerProduct");
	}

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", initiateRedPerProductComposer());
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.redemp.ex.title.approval"));
		log.debug("Composer : {}", initiateRedPerProductComposer());
		return args;
	}
}
