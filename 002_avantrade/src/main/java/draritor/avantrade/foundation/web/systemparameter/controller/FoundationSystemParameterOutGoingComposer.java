/*
 * Lists the signed-in user's pending system-parameter update transactions in a grid, and links
 * each one to a read-only detail page. doAfterCompose registers this window as the parent's
 * summary window, installs the row renderer, then loads the pending transactions of type
 * UPDATE_SYSTEM_PARAMETER into the model. For each row, the renderer deserializes the payload,
 * builds the detail page's argument map through getArgs, and adds a link, the submitter and the
 * submit time. Clicking a link opens the detail page with the map built when that row was
 * rendered.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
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

public class FoundationSystemParameterOutGoingComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing approval main window; it holds this window as its summary window so the detail
	 * page's back button can return here.
	 */
	private AbstractMainWindowApproval parent;

	private Window winSystemParameterOutGoing;

	private Grid grdSystemParameterEdit;

	@SuppressWarnings("rawtypes")
	private SimpleListModel editModel;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationSystemParameterOutGoingDetail";

	private static final String PASSWORD = "Password";

	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * Shared by getArgs and the renderer, so the grid's date column and the detail page's trxDate
	 * use the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires this window to sit directly inside an AbstractMainWindowApproval; any
		// other parent throws ClassCastException.
		parent = (AbstractMainWindowApproval) this.winSystemParameterOutGoing.getParent();
		parent.setWinSummary(this.winSystemParameterOutGoing);
		// The renderer is set before the model, so rows are built through it when the model
		// arrives.
		grdSystemParameterEdit.setRowRenderer(getRowRenderer());

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.UPDATE_SYSTEM_PARAMETER.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);

		editModel = new SimpleListModel(resultListEdit);
		grdSystemParameterEdit.setModel(editModel);
	}

	/**
	 * Builds the map the detail page receives. The payload is cast without a type check. A null
	 * payload gives a map with only title and trxDate. For a Password type, "ab 1" becomes "****".
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		SysParam sysParam = (SysParam) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (sysParam != null) {
			args.put("sysParamCat", sysParam.getSysParamCat());
			args.put("sysParamKey", sysParam.getSysParamId());
			args.put("sysParamValue", sysParam.getParamValue());
			// The data-type match ignores case, so "PASSWORD" or "password" is masked as well.
			if (PASSWORD.equalsIgnoreCase(sysParam.getDataType())) {
				// only a masked value is passed on for display, as on the edit page
				String password = sysParam.getParamValue().replaceAll("[A-Za-z0-9 ]", "*");
				args.put("sysParamValue", password.replaceAll("[$&+,:;=?@#|'<>.-^*()%!]", "*"));
			}
			args.put("sysParamDesc", sysParam.getParamDescription());

			args.put("submitterName", sysParam.getLastUpdatedBy());
		}
		args.put("title", CommonFns.getLabel("lbl.foundation.systemparameter.title.outgoingdetail"));

		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	/**
	 * The link text is the parameter id. The listener keeps the args map, so the page gets the
	 * values from render time, not current ones.
	 */
	private A createDataLink(final SysParam sysParam, final String zulName, final Map<String, Object> args) {
		A link = new A(sysParam.getSysParamId());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 7067331311506789289L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winSystemParameterOutGoing);
				}
			}
		});

		return link;
	}

	@SuppressWarnings("rawtypes")
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6062017031070143585L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				// The payload is deserialized here and again inside getArgs, so twice per rendered
				// row.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof SysParam) {
					SysParam sysParam = (SysParam) serializedData;

					String submitterName = "";
					// The submitter column shows the payload's lastUpdatedBy value as stored.
					submitterName = sysParam.getLastUpdatedBy();

					createDataLink(sysParam, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					// A row whose payload is not a SysParam is detached from the grid, so it does
					// not appear as an empty line.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
