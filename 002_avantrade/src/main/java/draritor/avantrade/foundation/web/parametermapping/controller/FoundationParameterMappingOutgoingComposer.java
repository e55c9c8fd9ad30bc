/*
 * Builds the outgoing list of parameter mapping transactions that the current user has pending,
 * split into a create grid and an edit grid. doAfterCompose registers this window as the parent's
 * summary window and installs a renderer on both grids. It then loads each grid's model from
 * AVMEngine.getPendingTransactions, using the authenticated user and the matching transaction
 * type. The renderer deserializes each row's data into a ParameterMapping and fills the row with a
 * mapping-code link, the submitter and the submit time. Each link holds arguments prepared by
 * getArgs and opens the outgoing detail page, while the renderer and getArgs share one date
 * format.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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

/**
 * This class is composer for parameter mapping outgoing list user interface.
 */
public class FoundationParameterMappingOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = -8063846832108095874L;

	/**
	 * Enclosing approval window; this composer records its own window there as the summary window.
	 */
	private AbstractMainWindowApproval parent;

	private Window winParameterMappingOutGoing;

	private Grid grdParameterMappingCreate;

	private Grid grdParameterMappingEdit;

	private SimpleListModel createModel;

	private SimpleListModel editModel;

	/**
	 * Resource key for the detail page that every row link opens.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.parameterMappingOutGoingDetail";

	/**
	 * Looked up once from the application context when the class loads, and shared by every
	 * instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	/**
	 * Pattern comes from FormatterUtil; the same instance formats both the trxDate argument and
	 * the submit-time column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = ((AbstractMainWindowApproval) winParameterMappingOutGoing
				.getParent());
		parent.setWinSummary(winParameterMappingOutGoing);
		// Each grid gets its own renderer instance, since getRowRenderer builds a new one on every
		// call.
		grdParameterMappingCreate.setRowRenderer(getRowRenderer());
		grdParameterMappingEdit.setRowRenderer(getRowRenderer());
		// Get pending Parameter Mapping Create transactions
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		// Both queries use the same user id; only the transaction type code changes between them.
		int trxType = TransactionType.CREATE_PARAMETER_MAPPING.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		// Get pending Parameter Mapping Edit transactions
		trxType = TransactionType.UPDATE_PARAMETER_MAPPING.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine
				.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		// Models are attached after the renderers are installed, so rows are rendered by
		// getRowRenderer.
		grdParameterMappingCreate.setModel(createModel);
		grdParameterMappingEdit.setModel(editModel);
	}

	/**
	 * This method is used to get the arguments to be used in parameter mapping
	 * outgoing detail window.
	 * 
	 * @param data
	 * @return map contain arguments for parameter mapping outgoing detail.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		// A null mapping still yields the title and trxDate but none of the mapping fields.
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		ParameterMapping parameterMapping = (ParameterMapping) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (parameterMapping != null) {
			args.put("mappingCode", parameterMapping.getMappingCode());
			args.put("mappingValue", parameterMapping.getDestinationValue());
			args.put("mappingDescription",
					parameterMapping.getDestinationDescription());
			args.put("avantradeValue", parameterMapping.getSourceValue());
			args.put("avantradeDescription",
					parameterMapping.getSourceDescription());
			args.put("status",
					Status.getStatus(parameterMapping.getStatus()).getLabel());
			// The submitter is the creator for create transactions and the last updater for any
			// other type, so an update shows getLastUpdatedBy.
			if (data.getTrxType() == TransactionType.CREATE_PARAMETER_MAPPING
					.getCode()) {
				args.put("submitterName", parameterMapping.getCreatedBy());
			} else {
				args.put("submitterName", parameterMapping.getLastUpdatedBy());
			}
		}
		args.put("title", CommonFns
				.getLabel("lbl.foundation.parametermapping.title.outgoingdetail"));
		// Uses the shared format, so trxDate matches the row's time column.
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	/**
	 * This method is to create link for each row of the outgoing parameter
	 * mapping list.
	 * 
	 * @param parameterMapping
	 * @param zulName
	 * @param args
	 * @return link object that will navigate to detail window
	 */
	private A createDataLink(final ParameterMapping parameterMapping,
			final String zulName, final Map<String, Object> args) {
		// The link text is the mapping code, and the args are fixed when the row renders, so the
		// detail page shows the values as they were then.
		A link = new A(parameterMapping.getMappingCode());
		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {
					private static final long serialVersionUID = 3442268052187788349L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Navigation happens only for the onClick event name.
						if (eventName.equals("onClick")) {
							navigateTo(
									ResourceHelper
											.getFoundationResource(zulName),
									args, winParameterMappingOutGoing);
						}
					}
				});
		return link;
	}

	/**
	 * This method is used to get row renderer object and to set rendering row
	 * based on its element.
	 * 
	 * @return serializable row renderer object
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6579057858825110841L;

			public void render(Row row, Object data) throws Exception {
				AVMApplicationData avmData = (AVMApplicationData) data;
				renderRow(row, avmData);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				// Rows whose data is not a ParameterMapping are detached from the grid rather than
				// filled.
				if (serializedData instanceof ParameterMapping) {

					ParameterMapping parameterMapping = (ParameterMapping) serializedData;
					// Starts empty and is then replaced by the creator or the last updater,
					// following the same rule as getArgs.
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_PARAMETER_MAPPING
							.getCode()) {
						submitterName = parameterMapping.getCreatedBy();
					} else {
						submitterName = parameterMapping.getLastUpdatedBy();
					}
					// Child order sets cell order: first the link, then the submitter, then the
					// submit time.
					createDataLink(parameterMapping,
							ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * This method is used to close the active window.
	 * 
	 * @param e
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
