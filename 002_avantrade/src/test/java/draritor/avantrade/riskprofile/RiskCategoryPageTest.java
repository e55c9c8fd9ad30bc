package draritor.avantrade.riskprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.avantrade.foundation.web.riskcategory.controller.MainWinRiskCategoryCreateComposer;
import draritor.avantrade.foundation.web.riskcategory.controller.RiskCategoryCreateConfirmComposer;
import draritor.avantrade.foundation.web.riskprofile.controller.FoundationRPQAddRiskCategoryComposer;
import draritor.avantrade.foundation.web.riskprofile.controller.FoundationRPQEditRiskCategoryComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.infinity.web.ui.SerializableRowRenderer;

/**
 * The add risk category page (FoundationRPQAddRiskCategoryComposer) refuses a score range that
 * overlaps a category already added; the edit page (FoundationRPQEditRiskCategoryComposer) reads
 * every composition box the user fills; the create confirm page (RiskCategoryCreateConfirmComposer)
 * opens under the create window and goes back to its add page.
 */
public class RiskCategoryPageTest extends ZkExecutionTestSupport {

	@Test
	public void addRefusesARangeThatEnclosesAnExistingOne() throws Exception {
		FoundationRPQAddRiskCategoryComposer composer = controls(new FoundationRPQAddRiskCategoryComposer());
		((Textbox) get(composer, "txtRiskCategoryCode")).setValue("RC9");
		((Textbox) get(composer, "txtName")).setValue("Wide");
		((Textbox) get(composer, "txtDescription")).setValue("Wide");
		((Decimalbox) get(composer, "txtMinScore")).setValue(new BigDecimal(5));
		((Decimalbox) get(composer, "txtMaxScore")).setValue(new BigDecimal(25));
		((Decimalbox) get(composer, "txtRiskLevel")).setValue(BigDecimal.ONE);
		Radio rule = new Radio("rule");
		rule.setParent((Radiogroup) get(composer, "rgrRiskRule"));
		rule.setSelected(true);
		set(composer, "scoreCompositions", new ArrayList<Object>());
		Score existing = new Score();
		existing.setMinScore(new BigDecimal(10));
		existing.setMaxScore(new BigDecimal(20));
		Map<String, Object> opened = new HashMap<String, Object>();
		opened.put("riskCategoryModelList", new ListModelList(new Object[] { existing }));
		set(composer, "arg", opened);
		Label overlap = (Label) get(composer, "errMinScoreOverlap");
		overlap.setVisible(false);

		assertFalse(composer.validate());
		assertTrue(overlap.isVisible());
	}

	@Test
	public void editReadsACompositionTypedIntoAnEmptyBox() throws Exception {
		FoundationRPQEditRiskCategoryComposer composer = controls(new FoundationRPQEditRiskCategoryComposer());
		((Textbox) get(composer, "txtRiskCategoryCode")).setValue("CONS");
		((Textbox) get(composer, "txtName")).setValue("Conservative");
		((Textbox) get(composer, "txtDescription")).setValue("Conservative");
		((Decimalbox) get(composer, "txtMinScore")).setValue(BigDecimal.ZERO);
		((Decimalbox) get(composer, "txtMaxScore")).setValue(new BigDecimal(5));
		((Decimalbox) get(composer, "txtRiskLevel")).setValue(BigDecimal.ONE);
		Radio rule = new Radio("rule");
		rule.setParent((Radiogroup) get(composer, "rgrRiskRule"));
		rule.setSelected(true);
		Score score = new Score();
		score.setScoreId(UUID.randomUUID());
		set(composer, "score", score);
		Map<String, Object> opened = new HashMap<String, Object>();
		opened.put("riskCategoryModelList", new ListModelList(new Object[] { score }));
		set(composer, "arg", opened);
		// a composition with no stored value, in its row of the page's grid
		ScoreComposition composition = new ScoreComposition();
		composition.setLookupValue("Equity");
		set(composer, "scoreCompositions", new ArrayList<ScoreComposition>(Arrays.asList(composition)));
		Grid grid = new Grid();
		grid.appendChild(new Rows());
		((Window) get(composer, "winRiskCategoryEdit")).appendChild(grid);
		Row row = new Row();
		grid.getRows().appendChild(row);
		Method renderer = FoundationRPQEditRiskCategoryComposer.class.getDeclaredMethod("createCompositionRowRenderer");
		renderer.setAccessible(true);
		((SerializableRowRenderer) renderer.invoke(composer)).render(row, composition);

		((Decimalbox) row.getLastChild()).setValue(new BigDecimal(100));

		assertTrue(composer.validate());
		assertEquals(0, new BigDecimal(100).compareTo(composition.getCompositionValue()));
	}

	@Test
	public void createConfirmOpensUnderTheCreateWindowAndGoesBack() throws Exception {
		MainWinRiskCategoryCreateComposer main = new MainWinRiskCategoryCreateComposer();
		Window add = new Window();
		main.setWinCreate(add);
		Window confirm = add(main, new Window(), "winRiskCategoryConfirm");
		add(confirm, new Div(), "divResult");
		Grid grid = new Grid();
		grid.appendChild(new Rows());
		Row row = new Row();
		row.appendChild(new Textbox("40"));
		grid.getRows().appendChild(row);
		arg.put("grid", grid);
		RiskCategoryCreateConfirmComposer composer = new RiskCategoryCreateConfirmComposer();

		composer.doAfterCompose(confirm);
		assertSame(confirm, main.getWinConfirm());
		assertEquals("40", ((Label) row.getLastChild()).getValue());
		composer.onClick$btnCancel(null);
		assertSame(main, add.getParent());
		assertNull(confirm.getParent());
	}

	/** The edit page with its fields filled (risk level given) and one composition box per value. */
	private static FoundationRPQEditRiskCategoryComposer edit(String riskLevel, String... compositions) throws Exception {
		FoundationRPQEditRiskCategoryComposer composer = controls(new FoundationRPQEditRiskCategoryComposer());
		((Textbox) get(composer, "txtRiskCategoryCode")).setValue("MOD");
		((Textbox) get(composer, "txtName")).setValue("Moderate");
		((Textbox) get(composer, "txtDescription")).setValue("Moderate");
		((Decimalbox) get(composer, "txtMinScore")).setValue(new BigDecimal(6));
		((Decimalbox) get(composer, "txtMaxScore")).setValue(new BigDecimal(10));
		((Decimalbox) get(composer, "txtRiskLevel")).setValue(new BigDecimal(riskLevel));
		Radio rule = new Radio("rule");
		rule.setValue("1");
		rule.setParent((Radiogroup) get(composer, "rgrRiskRule"));
		rule.setSelected(true);
		Score score = new Score();
		score.setScoreId(UUID.randomUUID());
		set(composer, "score", score);
		Map<String, Object> shown = new HashMap<String, Object>();
		shown.put("riskCategoryModelList", new ListModelList(new Object[] { score }));
		set(composer, "arg", shown);
		ArrayList<ScoreComposition> list = new ArrayList<ScoreComposition>();
		for (int i = 0; i < compositions.length; i++) {
			list.add(new ScoreComposition());
			add((Window) get(composer, "winRiskCategoryEdit"), new Decimalbox(new BigDecimal(compositions[i])), "txtComposition" + (i + 1));
		}
		set(composer, "scoreCompositions", list);
		return composer;
	}

	@Test
	public void editAcceptsTenthsThatTotalAHundred() throws Exception {
		assertTrue(edit("1", "16.1", "48.2", "35.7").validate());
	}

	@Test
	public void editShowsAFractionalRiskLevelInItsLabel() throws Exception {
		FoundationRPQEditRiskCategoryComposer composer = edit("2.5", "40", "60");
		composer.onClick$btnEditRiskCategory(null);
		assertTrue(((Label) get(composer, "errRiskLevelInvalid")).isVisible());
		assertTrue(opened.isEmpty());
	}
}
