/*
 * Fills a popup with the details of one score (risk category) taken from arg under "riskcategory":
 * code, name, description, score range, status, risk level and risk rule as labels, plus a grid of
 * its score compositions. The grid gets a model filled in doAfterCompose and a renderer that
 * numbers its rows. The OK button closes the popup.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQRiskCategoryViewPopupComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	private Window winRPQRiskCategoryViewPopup;
	private Label lblRiskCategoryCode;
	private Label lblName;
	private Label lblDescription;
	private Label lblMinScore;
	private Label lblMaxScore;
	private Label lblStatus;
	private Label lblRiskLevel;
	private Label lblRiskRule;
	private Grid grdScoreComposition;
	private ListModelList scoreCompositionModelList;
	/**
	 * Running row number for the composition grid, pre-incremented so the first row shows 1.
	 */
	private int indexRisk;
	
	private static final Logger log = LogManager.getLogger(FoundationRPQRiskCategoryViewPopupComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The score and its min score, max score, risk level and risk rule must be non-null, since
		// toString is called on each below.
		Score score = (Score) arg.get("riskcategory");
		
		lblRiskCategoryCode.setValue(score.getScoreCode());
		lblName.setValue(score.getScoreName());
		lblDescription.setValue(score.getDescription());
		lblMinScore.setValue(score.getMinScore().toString());
		lblMaxScore.setValue(score.getMaxScore().toString());
		lblStatus.setValue(Status.getStatus(score.getStatus()).getLabel());
		lblRiskLevel.setValue(score.getRiskLevel().toString());
		lblRiskRule.setValue(score.getRiskRule().toString());
		
		log.debug("list score composition :" + score.getScoreCompositions());
		List<ScoreComposition> scoreCompositionList = score.getScoreCompositions();
		// Starts from an empty model and adds compositions only when the list is non-null and
		// non-empty, so a score without compositions still gets a valid, empty grid model.
		scoreCompositionModelList = new ListModelList();
		if (scoreCompositionList != null && scoreCompositionList.size() > 0) {
			scoreCompositionModelList.addAll(scoreCompositionList);
		}
		grdScoreComposition.setModel(scoreCompositionModelList);
		grdScoreComposition.setRowRenderer(renderScoreComposition());
	}

	
	private SerializableRowRenderer renderScoreComposition() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3381306442513672756L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (ScoreComposition) data);
			}
			
			// Each composition row shows its number, its lookup value and its composition value as
			// text; the composition value must be non-null.
			protected void dataRender(Row row, ScoreComposition scoreComposition) {
				new Label(++indexRisk + "").setParent(row);
				Label composition = new Label();
				composition.setValue(scoreComposition.getLookupValue());
				composition.setParent(row);
				Label value = new Label();
				value.setValue(scoreComposition.getCompositionValue().toString());
				value.setParent(row);
			}
		};
	}
	
	/**
	 * Closes the popup through the window's onClose.
	 */
	public void onClick$btnOk(Event event) {
		winRPQRiskCategoryViewPopup.onClose();
	}

	/**
	 * Overrides the inherited close handler with an empty body, so a click on btnClose does
	 * nothing in this composer.
	 */
	@Override
	public void onClick$btnClose(Event event) {}
}
