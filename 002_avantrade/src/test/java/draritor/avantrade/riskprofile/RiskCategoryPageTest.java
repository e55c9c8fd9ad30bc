/*
 * Checks the add risk category composer's validate() on fresh controls from controls(), with its
 * fields reached by reflection and no zul page or composing involved. The existing category covers
 * 10 to 20 and the new one 5 to 25, so the new range encloses the old one completely and
 * validate() must show the overlap message.
 */
package draritor.avantrade.riskprofile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.web.riskprofile.controller.FoundationRPQAddRiskCategoryComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;

/**
 * The add risk category page (FoundationRPQAddRiskCategoryComposer) refuses a score range that
 * overlaps a category already added.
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
		// The radio must sit in the group for the rule to count as chosen.
		Radio rule = new Radio("rule");
		rule.setParent((Radiogroup) get(composer, "rgrRiskRule"));
		rule.setSelected(true);
		set(composer, "scoreCompositions", new ArrayList<Object>());
		Score existing = new Score();
		existing.setMinScore(new BigDecimal(10));
		existing.setMaxScore(new BigDecimal(20));
		Map<String, Object> opened = new HashMap<String, Object>();
		// validate() reads the categories already added from arg's riskCategoryModelList; the arg
		// field is set directly because the composer was never composed.
		opened.put("riskCategoryModelList", new ListModelList(new Object[] { existing }));
		set(composer, "arg", opened);
		Label overlap = (Label) get(composer, "errMinScoreOverlap");
		// The label starts hidden, so seeing it visible afterwards shows that validate() turned it
		// on.
		overlap.setVisible(false);

		assertFalse(composer.validate());
		assertTrue(overlap.isVisible());
	}
}
