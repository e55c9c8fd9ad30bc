/*
 * Builds the questionnaire approval summary: three grids list the current user's pending create,
 * update and delete questionnaire requests. On compose it registers its window with the enclosing
 * main window and attaches one row renderer per grid. It then fetches pending approvals for each
 * transaction type from the approval engine and sorts them into three list models. Each rendered
 * row shows a link named after the questionnaire, the submitter and the action time. Clicking the
 * link navigates to a detail page with an argument map that was built when the row was rendered.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

@SuppressWarnings("serial")
public class FoundationRPQQuestionnaireApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing main window; it keeps a reference to this summary window so that a detail page can
	 * navigate back to it.
	 */
	private AbstractMainWindowApproval parent;

	private Window winQuestionnaireApproval;
	private Grid grdQuestionnaireCreate;
	private Grid grdQuestionnaireEdit;
	private Grid grdQuestionnaireDelete;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	/**
	 * Bean name used to look up the QuestionnaireEngine when building the arguments for an update
	 * request.
	 */
	private static final String ENGINE_ID = "questionnaireEngine";
	/**
	 * Create and delete requests open the same detail page key, while updates open a separate page
	 * that also receives the stored version.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.rpqQuestionnaireApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.rpqQuestionnaireApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.rpqQuestionnaireApprovalDetail";
	/**
	 * Resolved once from the application context when the class is initialized, so the context
	 * must be available before this composer is first loaded; all instances share it.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	/**
	 * Date-time pattern for the action time, used both in the rows and in the trxDate argument;
	 * the detail page formats its dates with a date-only pattern instead.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because the window and grid fields read below are never assigned in this
		// class and must already be wired when they are used.
		super.doAfterCompose(comp);

		// The approval window must sit inside an AbstractMainWindowApproval, or this cast fails.
		parent = (AbstractMainWindowApproval) winQuestionnaireApproval
				.getParent();
		parent.setWinSummary(winQuestionnaireApproval);

		// Renderers are attached before the models, so rows render through them as soon as each
		// model is set.
		grdQuestionnaireCreate.setRowRenderer(getSubmitRowRenderer());
		grdQuestionnaireEdit.setRowRenderer(getEditRowRenderer());
		grdQuestionnaireDelete.setRowRenderer(getDeleteRowRenderer());

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_QUESTIONNAIRE.getCode();
		// One query runs per transaction type, and the results are merged into the list returned
		// by the create query; the loop below splits them apart again.
		List<AVMApplicationData> resultList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_QUESTIONNAIRE.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType));
		trxType = TransactionType.DELETE_QUESTIONNAIRE.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		int tType;
		// Each entry goes to the list matching its transaction type only if its payload
		// deserializes to a Questionnaire. For example, an update entry with any other payload
		// lands in no grid. The payload is deserialized again for every branch that is tested.
		for (AVMApplicationData data : resultList) {
			tType = data.getTrxType();
			if (tType == TransactionType.CREATE_QUESTIONNAIRE.getCode()
					&& (Serialization.deserializedObject(data
							.getSerializedData()) instanceof Questionnaire)) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_QUESTIONNAIRE.getCode()
					&& (Serialization.deserializedObject(data
							.getSerializedData()) instanceof Questionnaire)) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_QUESTIONNAIRE.getCode()
					&& (Serialization.deserializedObject(data
							.getSerializedData()) instanceof Questionnaire)) {
				deleteList.add(data);
			}
		}
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdQuestionnaireCreate.setModel(createModel);
		grdQuestionnaireEdit.setModel(editModel);
		grdQuestionnaireDelete.setModel(deleteModel);
	}

	/**
	 * Builds the navigation arguments for create and delete requests from the deserialized
	 * payload. When the payload is null, only AVMData, title and trxDate are set. The submitter is
	 * createdBy for a create request and lastUpdatedBy for any other type, so a delete row shows
	 * who last updated the questionnaire. The renderers check that the payload is a Questionnaire
	 * before calling this, because the cast would fail otherwise.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Questionnaire questionnaire = (Questionnaire) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (questionnaire != null) {
			args.put("questionnaireId",
					questionnaire.getQuestionnaireId());
			args.put("questionnaire", questionnaire);
			if (data.getTrxType() == TransactionType.CREATE_QUESTIONNAIRE
					.getCode()) {
				args.put("submitterName",
						questionnaire.getCreatedBy());
			} else {
				args.put("submitterName",
						questionnaire.getLastUpdatedBy());
			}
		}
		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.questionnaire.title.approval"));
		args.put("trxDate",
				format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Works like getArgs but for updates: it also loads the currently stored questionnaire by the
	 * pending one's id, so the detail page gets both the old and new versions. The old keys are
	 * left out when nothing is loaded. Engine errors propagate to the renderer.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Questionnaire questionnaire = (Questionnaire) serializedData;
		Questionnaire oldQuestionnaire = null;

		Map<String, Object> args = new HashMap<String, Object>();

		if (questionnaire != null) {
			final QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
					.getApplicationContext().getBean(ENGINE_ID);
			// Old Object
			oldQuestionnaire = questionnaireEngine
					.loadQuestionnaire(questionnaire.getQuestionnaireId());
			// New Object
			args.put("questionnaireId",
					questionnaire.getQuestionnaireId());
			args.put("questionnaire", questionnaire);
			args.put("submitterName",
					questionnaire.getLastUpdatedBy());
		}
		if (oldQuestionnaire != null) {
			args.put("oldQuestionnaireId",
					oldQuestionnaire.getQuestionnaireId());
			args.put("oldQuestionnaire",
					oldQuestionnaire);
		}
		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.questionnaire.title.approval"));
		args.put("trxDate",
				format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Returns a link labelled with the questionnaire name. The args map is captured when the row
	 * renders, so the detail page receives the values computed then, not values computed at click
	 * time.
	 */
	private A createDataLink(Questionnaire questionnaire, final String zulName,
			final Map<String, Object> args) {
		A link = new A(questionnaire.getQuestionnaireName());

		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {

					private static final long serialVersionUID = -1035925240996122888L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceHelper
									.getFoundationResource(zulName), args,
									winQuestionnaireApproval);
						}
					}
				});
		return link;
	}

	/**
	 * Each update row holds a link to the edit detail page, the last updater and the action time.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2037109291247033664L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Questionnaire) {
					Questionnaire questionnaire = (Questionnaire) serializedData;
					String submitterName = questionnaire.getLastUpdatedBy();
					createDataLink(questionnaire, ZUL_APPROVE_UPDATE_PAGE_NAME,
							getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					// A row whose payload is not a Questionnaire is detached from the grid, so
					// that entry shows nothing.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Create rows use the same layout, but the submitter column shows createdBy.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3163178672873027695L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Questionnaire) {
					Questionnaire questionnaire = (Questionnaire) serializedData;
					String submitterName = questionnaire.getCreatedBy();
					createDataLink(questionnaire, ZUL_APPROVE_SUBMIT_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Delete rows reuse getArgs and the same page key as create rows, and the submitter column
	 * shows lastUpdatedBy.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1145674360321062664L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Questionnaire) {
					Questionnaire questionnaire = (Questionnaire) serializedData;
					String submitterName = questionnaire.getLastUpdatedBy();
					createDataLink(questionnaire, ZUL_APPROVE_DELETE_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
