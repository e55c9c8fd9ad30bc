/*
 * Lists questionnaires one page at a time and offers view, edit and delete links. On compose it
 * registers its window with the parent, reads the page size, installs the row renderer, hides the
 * add button without the create privilege, and runs the first search. search counts all
 * questionnaires and loads the first page. The paging listener turns the chosen page into an
 * offset and refreshModel loads that slice. The indexSearch counter is shared: the loading methods
 * set its start and the renderer advances it for each row. Each link loads the questionnaire again
 * by id through getArgs before navigating.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationRPQManageQuestionComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager
			.getLogger(FoundationRPQManageQuestionComposer.class);
	private static final long serialVersionUID = 6277834354126856100L;

	private Window winRPQManageQuestion;

	// Parent
	private AbstractMainWindowSearch parent;

	/**
	 * Number shown on the next rendered row. It is set to offset + 1 before each load and
	 * post-incremented per row, so a page at offset 20 shows 21, 22, and so on.
	 */
	private int indexSearch;

	/**
	 * offSet is the index of the first record on the current page and limit is the page size. Both
	 * are passed to listQuestionnaires.
	 */
	private int offSet;
	private int limit;

	private Paging paging;
	int countQuestionnaire;

	Button btnAddQuestionnaire;

	/**
	 * The date pattern is looked up as a foundation resource under the key from FormatterUtil, and
	 * the format field uses it for the effective-date column.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
			.getDateFormat();

	private static final String RP_CREATE = "RISK_PROFILE_CREATE";
	private static final String RP_UPDATE = "RISK_PROFILE_UPDATE";
	private static final String RP_DELETE = "RISK_PROFILE_DELETE";

	private SimpleDateFormat format = new SimpleDateFormat(
			ResourceHelper
					.getFoundationResource(DATE_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.parent = (AbstractMainWindowSearch) winRPQManageQuestion
				.getParent();
		this.parent.setWinSearch(winRPQManageQuestion);

		// limit must be set before search runs, because search uses it both as the query size and
		// as the paging page size.
		limit = getRecordSize();
		modelList = new ListModelList();

		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// The create privilege is checked once here, while edit and delete are checked for each
		// rendered row.
		if (!SecurityContextHelper.checkPrivilege(RP_CREATE)) {
			btnAddQuestionnaire.setVisible(false);
		} 
		
		search();
	}

	public void onClick$btnAddQuestionnaire(Event event) {
		navigateTo(
				ResourceHelper
						.getFoundationResource("zul.rpqAddQuestionnaire"), null,
				winRPQManageQuestion);
	}

	/**
	 * Loads the questionnaire by id when a link is clicked, so the target page gets what the
	 * engine returns at that moment rather than the row's object. A DraritorException propagates
	 * out of the event listener.
	 */
	private Map<String, Object> getArgs(UUID questionnaireId)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();

		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
				.getApplicationContext()
				.getBean("questionnaireEngine");

		Questionnaire questionnaire = questionnaireEngine
				.loadQuestionnaire(questionnaireId);
		args.put("questionnaire", questionnaire);

		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 7933691552987519700L;

			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (Questionnaire) data);
			}

			private void renderDataRow(Row row, final Questionnaire questionnaire) {
				final UUID questionnaireId = questionnaire.getQuestionnaireId();
				// Uses post-increment because the counter already holds the first row's number.
				new Label(indexSearch++ + "").setParent(row);

				final A view = new A(questionnaire.getQuestionnaireName());
				view.setParent(row);
				view.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -3919899004126337559L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									navigateTo(
											ResourceHelper
													.getFoundationResource("zul.rpqViewQuestionnaire"),
											getArgs(questionnaireId),
											winRPQManageQuestion);
								}
							}
						});

				new Label(format.format(questionnaire.getEffectiveDateFrom()))
						.setParent(row);

				// The Space is added only after the edit link, so it separates edit from delete.
				// The div is attached even when neither privilege is held, which keeps the row's
				// column count the same.
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(RP_UPDATE)) { 

					final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = -5614493052950856648L;

								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.rpqEditQuestionnaire"),
												getArgs(questionnaireId),
												winRPQManageQuestion);
									}
								}
							});
					edit.setParent(div);
					div.appendChild(new Space());
				} 

				if (SecurityContextHelper.checkPrivilege(RP_DELETE)) {
					final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = 1041016237103719143L;

								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										// The delete path adds the parent's confirm-delete
										// composer so the confirmation page can carry out the
										// removal.
										Map<String, Object> args = getArgs(questionnaireId);
										args.put("composer", parent
												.getConfirmDeleteComposer());
										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.rpqQuestionnaireConfirm"),
												args, winRPQManageQuestion);
									}
								}
							});
					delete.setParent(div);
				} 
				
				div.setParent(row);
			}
		};
	}

	/**
	 * Always returns to the first page and numbering restarts at 1.
	 */
	protected void search() {
		indexSearch = 1;
		offSet = 0;

		try {
			QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
					.getApplicationContext().getBean(
							"questionnaireEngine");

			countQuestionnaire = questionnaireEngine.countQuestionnaire();
			List<Questionnaire> questionnaires = questionnaireEngine
					.listQuestionnaires(offSet, limit);

			// The paging bar's page count follows from the total and the page size: 45
			// questionnaires with a limit of 10 give 5 pages, the last holding 5 rows.
			paging.setTotalSize(countQuestionnaire);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);

			paging.addEventListener("onPaging", new OnPagingEventListener());

			modelList = new ListModelList(questionnaires);
			gridSearchResult.setModel(modelList);
		} catch (DraritorException e) {
		}
	}

	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -7173875362009696277L;

		/**
		 * Converts the zero-based active page into an offset: with a limit of 10, page 2 gives
		 * offSet 20, so records 21 to 30 are loaded.
		 */
		public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offSet = pageNo * limit;
				FoundationRPQManageQuestionComposer.this.refreshModel(offSet);
			}
		}
	}

	/**
	 * The counter starts from the parameter, but the query uses the offSet field. The paging
	 * listener passes offSet itself, so the two agree.
	 */
	void refreshModel(int offset) throws DraritorException {
		indexSearch = offset + 1;
		modelList.clear();
		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
				.getApplicationContext().getBean(
						"questionnaireEngine");
		List<Questionnaire> questionnaires = questionnaireEngine
				.listQuestionnaires(offSet, limit);
		modelList = new ListModelList(questionnaires);
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Falls back to 10 rows per page when the lookup throws DraritorException, which is logged.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean(
							"ReferenceLookupEngine");
			SysParam sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Only DraritorException is caught. A non-numeric or null parameter value throws
			// NumberFormatException, and a null sysParam throws NullPointerException; both
			// propagate.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
