package draritor.avantrade.avmsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.web.avmsetup.controller.AVMTemplateApproverAddComposer;
import draritor.avantrade.foundation.web.avmsetup.controller.AVMTemplateApproverAddUserComposer;
import draritor.avantrade.foundation.web.avmsetup.controller.AVMTemplateApproverConfirmComposer;
import draritor.avantrade.foundation.web.avmsetup.controller.AVMTemplateCreateConfirmComposer;
import draritor.avantrade.foundation.web.avmsetup.controller.AVMTemplateEditComposer;
import draritor.avantrade.foundation.web.avmsetup.controller.FoundationApprovalModelResubmitComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMLevel;

/** The edit page of an approval model (AVMTemplateEditComposer) opens the level page to come back to it. */
public class AVMTemplateEditPageTest extends ZkExecutionTestSupport {

	@Test
	public void levelPageReturnsToTheEditPage() throws Exception {
		AVMTemplateEditComposer composer = controls(new AVMTemplateEditComposer());
		set(composer, "avm", new AVM());
		composer.onClick$btnAddApprovalLevel(null);
		assertEquals("zul.avmTemplateEdit", opened.get(opened.size() - 1).get("parentZul"));
	}

	/** The seeded Country model, on its edit page with one approver, renamed to the name of the seeded Administration model. */
	private static <T> T renamed(T composer) throws Exception {
		AVM avm = new AVM();
		avm.setAvmId(UUID.fromString("40000000-0000-0000-0000-000000000001"));
		avm.setAvmName("Country");
		set(composer, "avm", avm);
		set(composer, "approverModelList", new ListModelList(Arrays.asList("approver")));
		((Textbox) get(composer, "txtAVMName")).setValue("Administration");
		((Label) get(composer, "errDuplicateName")).setVisible(false);
		return composer;
	}

	/** Save, straight away or after a visit to the function page, refuses a name that another model holds. */
	@Test
	public void editRefusesTheNameOfAnotherModel() throws Exception {
		AVMTemplateEditComposer composer = renamed(controls(new AVMTemplateEditComposer()));
		composer.onClick$btnSave(null);
		assertTrue(((Label) get(composer, "errDuplicateName")).isVisible());
		composer.onClick$btnAddFunction(null);
		composer.onClick$btnSave(null);
		assertEquals("only the function page is opened", 1, opened.size());
	}

	/** The rejected model's resubmit page, after a visit to the function page, refuses a name that another model holds. */
	@Test
	public void resubmitRefusesTheNameOfAnotherModel() throws Exception {
		FoundationApprovalModelResubmitComposer composer = renamed(controls(new FoundationApprovalModelResubmitComposer()));
		set(composer, "arg", new HashMap<String, Object>());
		composer.onClick$btnAddFunction(null);
		composer.onClick$btnSave(null);
		assertTrue(((Label) get(composer, "errDuplicateName")).isVisible());
		assertEquals("only the function page is opened", 1, opened.size());
	}

	/** The create confirm page turns a duration of 30 days into its milliseconds for the level page. */
	@Test
	public void createConfirmKeepsAThirtyDayDuration() throws Exception {
		AVMTemplateCreateConfirmComposer composer = controls(new AVMTemplateCreateConfirmComposer());
		Map<String, Object> entered = new HashMap<String, Object>();
		entered.put("name", "Thirty days");
		entered.put("duration", "30");
		entered.put("durationMode", "");
		set(composer, "arg", entered);
		composer.onClick$btnConfirm(null);
		assertEquals(30L * 24 * 60 * 60 * 1000, ((AVM) opened.get(0).get("avm")).getThreshold());
	}

	/** The approver confirm page shows in its error label that the mappings could not be saved. */
	@Test
	public void approverConfirmShowsAFailedSave() throws Exception {
		AVMTemplateApproverConfirmComposer composer = controls(new AVMTemplateApproverConfirmComposer());
		AVM avm = new AVM();
		avm.setAvmId(UUID.randomUUID());
		avm.setAvmName("New model");
		Branch branch = new Branch();
		branch.setBranchId(UUID.randomUUID());
		Map<String, Object> shown = new HashMap<String, Object>();
		shown.put("avm", avm);
		shown.put("branch", branch);
		shown.put("functionList", new ListModelList());
		shown.put("levelDomainMappingList", new ListModelList());
		shown.put("approverList", new ListModelList());
		set(composer, "arg", shown);
		composer.onClick$btnConfirm(null);
		assertTrue(((Label) get(composer, "errCommonError")).isVisible());
	}

	/** Two add approver windows open at once: the user chosen in the first one's add user window goes to the first one. */
	@Test
	@SuppressWarnings("unchecked")
	public void addedUserGoesToTheWindowThatAskedForIt() throws Exception {
		Branch branch = new Branch();
		branch.setBranchId(HEAD_OFFICE);
		arg.put("branch", branch);
		arg.put("avmLevelList", new ArrayList<AVMLevel>());
		AVMTemplateApproverAddComposer first = new AVMTemplateApproverAddComposer();
		first.doAfterCompose(page("foundation/avmsetup/avmTemplateApproverAdd.zul"));
		first.onClick$btnAddUser(null);
		AVMTemplateApproverAddComposer second = new AVMTemplateApproverAddComposer();
		second.doAfterCompose(page("foundation/avmsetup/avmTemplateApproverAdd.zul"));

		arg = (Map<String, Object>) opened.get(0);
		Window addUser = page("foundation/avmsetup/avmTemplateApproverAddUser.zul");
		AVMTemplateApproverAddUserComposer popup = new AVMTemplateApproverAddUserComposer();
		popup.doAfterCompose(addUser);
		Listbox branches = (Listbox) addUser.getFellow("cmbBranch");
		branches.insertBefore(new Listitem("--"), branches.getFirstChild()); // the check takes the first item for a placeholder
		branches.setSelectedIndex(1);
		popup.onSelect$cmbBranch(null);
		((Listbox) addUser.getFellow("cmbUser")).setSelectedIndex(1);
		popup.onClick$btnSave(null);
		assertEquals(1, ((ListModelList) get(first, "listModelUser")).size());
		assertEquals(0, ((ListModelList) get(second, "listModelUser")).size());
	}
}
