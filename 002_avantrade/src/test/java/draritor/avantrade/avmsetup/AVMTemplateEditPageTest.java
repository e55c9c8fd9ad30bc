/*
 * Wires the edit composer with the support's controls, gives it an empty AVM and clicks the
 * add-level button. The support records the arguments of each opened page in opened, and its last
 * entry must name the edit page as parentZul.
 */
package draritor.avantrade.avmsetup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import draritor.avantrade.foundation.web.avmsetup.controller.AVMTemplateEditComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVM;

/** The edit page of an approval model (AVMTemplateEditComposer) opens the level page to come back to it. */
public class AVMTemplateEditPageTest extends ZkExecutionTestSupport {

	@Test
	public void levelPageReturnsToTheEditPage() throws Exception {
		AVMTemplateEditComposer composer = controls(new AVMTemplateEditComposer());
		set(composer, "avm", new AVM());
		composer.onClick$btnAddApprovalLevel(null);
		assertEquals("zul.avmTemplateEdit", opened.get(opened.size() - 1).get("parentZul"));
	}
}
