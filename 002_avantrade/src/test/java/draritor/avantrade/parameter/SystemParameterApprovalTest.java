package draritor.avantrade.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.web.systemparameter.controller.FoundationSystemParameterApprovalEditDetailComposer;
import draritor.avantrade.foundation.web.systemparameter.controller.FoundationSystemParameterOutGoingComposer;
import draritor.avantrade.foundation.web.systemparameter.controller.MainWinFoundationSystemParameterApproval;
import draritor.avantrade.foundation.web.systemparameter.controller.MainWinFoundationSystemParameterOutGoing;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The system parameter job with its approval, through SysParamEngine as the screens call it, on the
 * shipped Spring context, schema and seed (H2 in memory): admin submits, checker approves or rejects.
 */
public class SystemParameterApprovalTest extends ZkExecutionTestSupport {

	private static final int UPDATE = TransactionType.UPDATE_SYSTEM_PARAMETER.getCode();

	private static SysParamEngine engine() {
		return (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
	}

	private static SysParam load(String id) throws Exception {
		SysParam key = new SysParam();
		key.setSysParamId(id);
		return engine().loadSysParamDetail(key);
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, String id) {
		return find(list, payload -> payload instanceof SysParam && id.equals(((SysParam) payload).getSysParamId()));
	}

	/** As FoundationSystemParameterEditConfirmComposer.doEdit: the edited row, its stored version. */
	private static ReturnCode submit(String id, String value) throws Exception {
		SysParam sysParam = load(id);
		sysParam.setParamValue(value);
		return engine().submitSysParam(TransactionType.UPDATE_SYSTEM_PARAMETER, sysParam, sysParam, load(id));
	}

	@Test
	public void submitApproveApplied() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submit("PWD_MAX_LENGTH", "24"));
		assertEquals("a second change waits for the first", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, submit("PWD_MAX_LENGTH", "25"));
		assertEquals("20", load("PWD_MAX_LENGTH").getParamValue());

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE), "PWD_MAX_LENGTH");
		assertNotNull(pending);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeSysParam(pending));
		assertEquals("24", load("PWD_MAX_LENGTH").getParamValue());
	}

	@Test
	public void rejectedComesBackToMaker() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submit("PWD_MIN_LENGTH", "6"));
		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE), "PWD_MIN_LENGTH");
		SysParam submitted = (SysParam) Serialization.deserializedObject(pending.getSerializedData());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectSysParam(pending, "Too short", submitted));
		assertEquals("8", load("PWD_MIN_LENGTH").getParamValue());

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, UPDATE), "PWD_MIN_LENGTH");
		assertEquals("Too short", rejected.getRemarks());
		assertEquals(ReturnCode.AVM_TRANSACTION_CANCELED, engine().cancelSysParam(rejected));
		assertNull(find(avm().getRejectedTransactions(ADMIN, UPDATE), "PWD_MIN_LENGTH"));
		assertEquals("the cancel releases the record", ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submit("PWD_MIN_LENGTH", "9"));
	}

	/** A password key is seeded encoded; the DAO hands it out plain and stores a change encoded again. */
	@Test
	public void passwordKeyStoredEncoded() throws Exception {
		assertEquals("Avantrade1", load("DEFAULT_NEW_PASSWORD").getParamValue());
	}

	/** The outgoing list's link to the detail page of a pending password change, as a click in the browser. */
	@Test
	public void pendingPasswordIsMaskedOnTheOutgoingDetail() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submit("ARCHIVED_ENCRYPT_PASSWORD", "Secret9x"));
		Window page = page("foundation/systemparameter/systemParameterOutGoing.zul");
		new MainWinFoundationSystemParameterOutGoing().appendChild(page);
		new FoundationSystemParameterOutGoingComposer().doAfterCompose(page);
		Row row = new Row();
		((Grid) page.getFellow("grdSystemParameterEdit")).getRowRenderer().render(row, find(avm().getPendingTransactions(ADMIN, UPDATE), "ARCHIVED_ENCRYPT_PASSWORD"));
		for (Iterator<?> it = row.getFirstChild().getListenerIterator(Events.ON_CLICK); it.hasNext();) {
			((EventListener) it.next()).onEvent(new Event(Events.ON_CLICK, row.getFirstChild()));
		}
		assertEquals("********", opened.get(0).get("sysParamValue"));
	}

	@Test
	public void changeOfAParameterStoredWithoutValueOpensForApproval() throws Exception {
		// as FoundationSystemParameterApprovalComposer hands the pending change and the stored row to the page
		SysParam stored = load("REPORT_VIEWER_BASEURL");
		arg.put("sysParamValue", "http://127.0.0.1:8080/reports");
		arg.put("sysParamDesc", stored.getParamDescription());
		arg.put("oldSysParamValue", stored.getParamValue());
		arg.put("oldSysParamDesc", stored.getParamDescription());
		Window page = page("foundation/systemparameter/systemParameterApprovalEditDetail.zul");
		new MainWinFoundationSystemParameterApproval().appendChild(page);
		new FoundationSystemParameterApprovalEditDetailComposer().doAfterCompose(page);
		assertFalse(page.getFellow("lblOldSystemParameterDescription").isVisible());
	}
}
