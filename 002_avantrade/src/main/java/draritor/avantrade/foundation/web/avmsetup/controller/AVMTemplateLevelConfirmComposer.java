/*
 * Shows the approval levels collected in the previous step as a numbered, read-only grid. On
 * confirm, it creates the AVM template from those levels and maps the template to a transaction
 * type and the signed-in user's branch, then moves on to the template page. doAfterCompose must
 * run first, because it registers this window with the parent main window and adopts the level
 * grid's model, which both the row renderer and doCreateAVMTemplate read. Cancel returns to the
 * level-entry window that the parent keeps.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMLevel;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer for AVMTemplateLevelConfirm.zul.
 * 
 * 
 */
public class AVMTemplateLevelConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = -3743443210254545149L;
	private Window winAVMTemplateLevelConfirm;
	private AbstractMainWindowAVMCreate parent;
	/**
	 * Running row number shared with the renderer; each rendered row pre-increments it, so the
	 * first row shows 1.
	 */
	private int index;
	/**
	 * The only transaction type placed in the list sent to mapAVMandTrxTypeAndBranch.
	 */
	private static final int DEFAULT_TRX_TYPE = -1;

	private static final Logger logger = LogManager.getLogger(AVMTemplateLevelConfirmComposer.class);

	/** {@inheritDoc} */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be a MainWinAVMTemplateCreate; any other parent makes this
		// cast throw ClassCastException.
		parent = (MainWinAVMTemplateCreate) winAVMTemplateLevelConfirm.getParent();
		parent.setWinTemplateLevelConfirm(winAVMTemplateLevelConfirm);
		Grid grid = (Grid) arg.get("gridLevel");
		// The model object from the passed grid is reused rather than copied, so this grid shows
		// the same AVMLevel instances and any change to them is visible on both sides.
		this.modelList = (ListModelList) grid.getModel();
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(this.modelList);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3796591902018697175L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMLevel) data);
			}

			private void renderDataRow(Row row, AVMLevel level) {
				// Pre-increment makes numbering start at 1, so three levels show 1, 2, 3.
				new Label(++index + "").setParent(row);
				new Label("Name").setParent(row);
				new Label(String.valueOf(level.getNumberOfApprovals())).setParent(row);
				new Label(level.getRule()).setParent(row);
			}
		};
	}

	/**
	 * Only the "avm" entry is carried forward to the next page.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("avm", this.arg.get("avm"));
		return args;
	}

	/**
	 * Mutates the shared model objects in place, creates the template, then maps it to one
	 * transaction type and the user's branch. Failures are logged and rethrown to the caller.
	 */
	public void doCreateAVMTemplate() {
		List<AVMLevel> avmLevels = new ArrayList<AVMLevel>();
		int counter = 0;
		for (Object object : this.modelList) {
			AVMLevel avmLevel = (AVMLevel) object;
			// Sequences are zero-based and follow model order, so three levels get 0, 1 and 2.
			avmLevel.setLevelSequence(counter++);
			avmLevel.setRule("");
			avmLevels.add(avmLevel);
		}

		AVM avm = (AVM) this.arg.get("avm");
		try {
			// Template creation runs before the mapping step, and any exception from either step
			// reaches the catch block.
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			avmEngine.createAVMTemplate(avm, avmLevels);

			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean(
					"AVMEntityHelper");
			int defaultTrxType = DEFAULT_TRX_TYPE;
			List<Integer> trxTypeList = new ArrayList<Integer>();
			trxTypeList.add(defaultTrxType);
			// The branch comes from the context id of the authenticated principal, not from
			// anything entered on this screen.
			UUID branchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
			avmEntityHelper.mapAVMandTrxTypeAndBranch(avm.getAvmId(), trxTypeList, branchId);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns to the level-entry window that the parent registered and passes this window as the
	 * one being left.
	 */
	public void onClick$btnCancelConfirmLevel(Event e) {
		backTo(this.parent.getWinTemplateLevel(), winAVMTemplateLevelConfirm);
	}

	public void onClick$btnConfirmLevel(Event e) {
		this.doCreateAVMTemplate();
		// This navigation runs only when creation succeeded, because doCreateAVMTemplate rethrows
		// its exceptions. The same "avm" arg is passed on.
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplate"), this.getArgs(), winAVMTemplateLevelConfirm);
	}
}
