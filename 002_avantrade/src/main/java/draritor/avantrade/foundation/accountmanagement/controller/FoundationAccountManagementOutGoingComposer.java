/*
 * Lists the account update transactions that the logged-in user submitted and that are still
 * pending, one grid row each. doAfterCompose registers this window with its approval parent,
 * resolves the user's name, asks AVMEngine for pending UPDATE_ACCOUNT transactions and sets them
 * as the grid model. The row renderer deserializes each transaction's data and, for an Account,
 * adds a CIF link, the submitter name and the submit time. Clicking the link opens the outgoing
 * detail page with arguments built by getArgs. submitterName and format are shared by the renderer
 * and getArgs, so doAfterCompose must set them before any rows render.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Account;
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

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationAccountManagementOutGoingComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private UserEngine userEngine;
	private AbstractMainWindowApproval parent;
	private Window winAccountManagementOutGoing;
	private Grid grdAccountEdit;

	private SimpleListModel editModel;

	private String submitterName;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.amAccountManagementOutgoingDetail";

	/**
	 * One formatter instance is shared by getArgs and the renderer for the submit time text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");

		parent = (AbstractMainWindowApproval) winAccountManagementOutGoing.getParent();
		// Registers this window as the parent's summary window.
		parent.setWinSummary(winAccountManagementOutGoing);

		grdAccountEdit.setRowRenderer(getRowRenderer());

		// Every row shows this same name, because only this user's own pending transactions are
		// queried.
		UUID submitterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		submitterName = userEngine.loadUser(submitterId).getUserName();

		int trxType = TransactionType.UPDATE_ACCOUNT.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// Fetches only transactions that are still pending for this submitter and the
		// UPDATE_ACCOUNT type code.
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(submitterId, trxType);

		editModel = new SimpleListModel(resultListEdit);
		grdAccountEdit.setModel(editModel);
	}

	/**
	 * Builds the detail page arguments: account and submitterName only when the data deserializes
	 * to a non-null account, while title and trxDate are always present, with trxDate "null date"
	 * when there is no submit time.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		// The renderer calls this only after its instanceof Account check, so the cast succeeds on
		// that path.
		Account account = (Account) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (account != null) {

			args.put("account", account);
			args.put("submitterName", submitterName);
		}
		args.put("title", CommonFns.getLabel("lbl.accountmanagement.title.outgoingdetail"));
		args.put("trxDate", data.getSubmitTime() == null ? "null date" : format.format(data.getSubmitTime()));

		return args;
	}

	@SuppressWarnings("serial")
	private A createDataLink(final Account account, final String zulName, final Map<String, Object> args) {
		// The link text becomes the literal "null" when the account has no CIF.
		String CIF = null;
		if (account.getCif() != null) {
			CIF = account.getCif();
		} else {
			CIF = "null";
		}
		A link = new A(CIF);
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -1796577281540015021L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// The args map was built when the row was rendered, so the detail page shows
					// data from render time, not from click time.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winAccountManagementOutGoing);
				}
			}

		});
		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2717246917844708149L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {

				// Deserializes on every render; getArgs deserializes the same bytes again for the
				// link.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Account) {
					Account account = (Account) serializedData;
					String trxDate = null;
					if (data.getSubmitTime() == null) {
						trxDate = "null date";
					} else {
						trxDate = format.format(data.getSubmitTime());
					}

					// ------------column_1------------------
					// cif number
					createDataLink(account, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);

					// --------------column_2-------------
					// submitter name
					new Label(submitterName).setParent(row);

					// -------------column_3--------------
					// transaction date
					new Label(trxDate).setParent(row);

				} else {
					// Rows whose data is not an Account are detached from the grid; setting row to
					// null only clears the local parameter.
					row.setParent(null);
					row = null;
				}

			}
		};
	}

}
