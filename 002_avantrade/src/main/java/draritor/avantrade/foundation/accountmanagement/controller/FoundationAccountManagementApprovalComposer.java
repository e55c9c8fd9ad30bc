/*
 * Shows the logged-in approver's pending UPDATE_ACCOUNT approval requests in a grid and opens a
 * detail page for the one clicked. doAfterCompose registers the window with its
 * AbstractMainWindowApproval parent, sets the row renderer, then loads the requests as the grid
 * model. Each row deserializes the stored Account and shows a CIF link, the submitter's user name
 * and the action time. Clicking the link builds the arguments in getEditArgs, which pairs the
 * proposed account with the currently stored one.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * 
 * @Application : Foundation
 * @ModuleName : Account Management
 *
 */
public class FoundationAccountManagementApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Set in doAfterCompose before the model is attached, because rendering and getEditArgs both
	 * use it to look up submitter names.
	 */
	private UserEngine userEngine;
	
	private AbstractMainWindowApproval parent;
	private Window winFoundationAccountManagementApproval;
	private Grid grdAccountEdit;
	private SimpleListModel editModel;
	private static final String ENGINE_ID = "accountEngine";
	private static final String AVM_DATA = "AVMData";

	/**
	 * Shared by the row renderer and getEditArgs, so dates in the grid and on the detail page use
	 * the same FormatterUtil pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	
	private static final Logger log = LogManager
			.getLogger(FoundationAccountManagementApprovalComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent must be an AbstractMainWindowApproval, otherwise the cast throws and
		// composing fails.
		parent = (AbstractMainWindowApproval) winFoundationAccountManagementApproval
				.getParent();
		parent.setWinSummary(winFoundationAccountManagementApproval);
		userEngine = (UserEngine) ContextHelper.getApplicationContext()
				.getBean("userEngine");
		// Set before the model so rows added by setModel go through this renderer.
		grdAccountEdit.setRowRenderer(getEditRowRenderer());

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType;
		List<AVMApplicationData> editList;

		trxType = TransactionType.UPDATE_ACCOUNT.getCode();
		// Only requests of the update-account type assigned to this approver are listed.
		editList = avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType);
		editModel = new SimpleListModel(editList);
		grdAccountEdit.setModel(editModel);
	}

	/**
	 * Deserializes the stored request and casts it to Account. When it is null, only the AVM data,
	 * title and trxDate are put. "oldAccount" is the stored account loaded by customer id; if
	 * loading throws a DraritorException, this is logged at info and that key is left out.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data)
			throws Exception {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		Account account = (Account) serializedData;
		Account oldAccount = null;

		Map<String, Object> args = new HashMap<>();
		if (account != null) {
			args.put("account", account);
			UUID submitterId = data.getSubmitterId();
			String submitterName = "";
			if (submitterId != null) {
				submitterName = userEngine.loadUser(data.getSubmitterId())
						.getUserName();
			}
			args.put("submitterName", submitterName);

			try {
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				oldAccount = accountEngine.loadAccountWithoutNormalized(account
						.getCustomerId());

			} catch (DraritorException e) {
				log.info(e.getMessage(), e);
			}
		}
		if (oldAccount != null) {
			args.put("oldAccount", oldAccount);
		}
		
		args.put(AVM_DATA, data);
		args.put("title", CommonFns.getLabel("lbl.account.title.approval"));
		String trxDate = null;
		// A missing action time is shown as the literal text "null date" instead of failing to
		// format.
		if(data.getActionTime() == null) {
			trxDate="null date";
		} else {
			trxDate = format.format(data.getActionTime());
		}
		args.put("trxDate", trxDate);
		return args;
	}

	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8880161784699673181L;

			@Override
			public void render(Row row, Object object) throws Exception {
				AVMApplicationData data = (AVMApplicationData) object;
				renderRow(row, data);
			}

			private void renderRow(Row row, final AVMApplicationData data)
					throws Exception {
				UUID submitterId = data.getSubmitterId();
				/*
				 * submitter
				 */
				String submitterName = "";
				if (submitterId != null) {
					submitterName = userEngine.loadUser(data.getSubmitterId())
							.getUserName();
				}

				// Requests whose data is not an Account get no cells and their row is detached
				// from the grid.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Account) {
					Account account = (Account) serializedData;

					final String trxDate = data.getActionTime() == null ? "null date"
							: format.format(data.getActionTime());

					final A link ;
					// An account without a CIF still gets a link, with the text "null".
					if(account. getCif() !=  null ){
						link = new A(account.getCif());
						 }
					else {
							link = new A( "null" );
						}
					// getEditArgs runs at click time, so deserialization, the submitter lookup and
					// the stored-account load are redone on every click.
					link.addEventListener("onClick", new SerializableEventListener() {
								private static final long serialVersionUID = 1963443929716064938L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {

										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.foundationAccountApprovalEditDetail" ),
												getEditArgs(data),
												winFoundationAccountManagementApproval);
									}
								}

							});
					link.setParent(row);
					new Label(submitterName ).setParent(row );
					new Label(trxDate ).setParent(row );
					}
				else {
							row.setParent(null );
							row = null ;
						}
					}
				};
	}
}
