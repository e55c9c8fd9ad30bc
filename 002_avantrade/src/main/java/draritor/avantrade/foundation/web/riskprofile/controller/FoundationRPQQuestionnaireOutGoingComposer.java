/*
 * Shows the logged-in user's pending questionnaire create, update and delete transactions from the
 * AVM engine in three grids. doAfterCompose registers this window as the parent approval window's
 * summary window, gives each grid its own row renderer, and then loads one pending list per
 * transaction type code. The renderer deserializes each entry's payload. Rows whose payload is a
 * Questionnaire get a link, the submitter's name and the formatted submit time; the link opens the
 * detail page with the arguments built by getArgs.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Questionnaire;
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

public class FoundationRPQQuestionnaireOutGoingComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	/**
	 * Set in doAfterCompose from the window's parent, so the window must sit inside an
	 * AbstractMainWindowApproval or the cast fails.
	 */
	private AbstractMainWindowApproval parent;
	
	/**
	 * These components are used right after super.doAfterCompose, so they must already be
	 * populated by the time that call returns.
	 */
	private Window winQuestionnaireOutGoing;
	private Grid grdQuestionnaireCreate;
	private Grid grdQuestionnaireEdit;
	private Grid grdQuestionnaireDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.rpqQuestionnaireOutGoingDetail";
	/**
	 * Looked up once when the class loads and shared by every instance of this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	/**
	 * Date-time pattern used both for the trxDate argument in getArgs and for the submit-time
	 * column, so the two always match.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registering as the summary window lets the detail page's back button return here through
		// parent.getWinSummary().
		parent = (AbstractMainWindowApproval) winQuestionnaireOutGoing.getParent();
		parent.setWinSummary(winQuestionnaireOutGoing);
		
		grdQuestionnaireCreate.setRowRenderer(getRowRenderer());
		grdQuestionnaireEdit.setRowRenderer(getRowRenderer());
		grdQuestionnaireDelete.setRowRenderer(getRowRenderer());
		
		// The same user id is used for all three queries, and only trxType changes between them.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_QUESTIONNAIRE.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		
		trxType = TransactionType.UPDATE_QUESTIONNAIRE.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_QUESTIONNAIRE.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);

		grdQuestionnaireCreate.setModel(createModel);
		grdQuestionnaireEdit.setModel(editModel);
		grdQuestionnaireDelete.setModel(deleteModel);
	}

	/**
	 * Builds the detail page's arguments. If the payload deserializes to null, only title and
	 * trxDate are set. It is only called from renderRow after the instanceof check, so the cast
	 * there always receives a Questionnaire.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Questionnaire questionnaire = (Questionnaire) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (questionnaire != null) {
			args.put("questionnaireId", questionnaire.getQuestionnaireId());
			args.put("questionnaire", questionnaire);
			
			String submitterName = "";
			// Create transactions credit the creator, while update and delete transactions credit
			// the last updater. For example, a DELETE_QUESTIONNAIRE entry shows
			// getLastUpdatedBy().
			if (data.getTrxType() == TransactionType.CREATE_QUESTIONNAIRE.getCode()) {
				submitterName = questionnaire.getCreatedBy();
			} else {
				submitterName = questionnaire.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);
		}
		args.put("title",
				CommonFns.getLabel("lbl.questionnaire.title.outgoingdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	/**
	 * The arguments are captured when the row is rendered, so a click passes the values computed
	 * at render time rather than fresh ones.
	 */
	private A createDataLink(final Questionnaire questionnaire,
			final String zulName, final Map<String, Object> args) {
		A link = new A(questionnaire.getQuestionnaireName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 5256193613009101710L;
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is only registered for onClick, so this check matches every event
				// it receives.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winQuestionnaireOutGoing);
				}
			}
		});
		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8536594538944220164L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			// The payload is deserialized here and again inside getArgs, so each rendered row
			// decodes it twice.
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Questionnaire) {
					Questionnaire questionnaire = (Questionnaire) serializedData;
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_QUESTIONNAIRE.getCode()) {
						submitterName = questionnaire.getCreatedBy();
					} else {
						submitterName = questionnaire.getLastUpdatedBy();
					}

					// The cell order is link, submitter and submit time, which must line up with
					// the grid's column order.
					createDataLink(questionnaire, ZUL_OUTGOING_DETAIL_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);
				} else {
					// A payload that is not a Questionnaire gets no cells, and its row is detached
					// from the grid instead.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

}
