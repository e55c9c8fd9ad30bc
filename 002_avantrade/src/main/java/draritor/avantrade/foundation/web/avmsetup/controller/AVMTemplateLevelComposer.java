/*
 * Manages the list of approval levels in the AVM template create flow. A grid lists the levels
 * with edit and delete links, and levels are added or changed through a modal popup. The popup is
 * opened with this composer as 'caller' and reports back through doAfterAddLevel or
 * doAfterEditLevel, which update modelList and re-render the grid. The shared index counter
 * numbers the rows during rendering, so it has to be reset to 0 before each re-render. Save
 * forwards the grid, the name, the duration and the AVM arguments to the level confirm page.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMLevel;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * <p>
 * The controller class for the level page in AVM Template Create.
 * 
 * </p>
 **/
public class AVMTemplateLevelComposer extends CommonGridComposer implements AVMAddLevelPopupInterface  {
 
	private static final long serialVersionUID = 2662274013159148095L;
	private static final Logger log = LogManager.getLogger(AVMTemplateLevelComposer.class);
	
	private Window winAVMTemplateLevel;
	private AbstractMainWindowAVMCreate parent;
	
	/**
	 * Running row counter used while rendering. Each rendered row takes the current value as its
	 * model position and shows that value plus one.
	 */
	private int index;
	
	List<AVMLevel> avmLevels;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Get Main Window instance
		parent = (MainWinAVMTemplateCreate)winAVMTemplateLevel.getParent();		
		parent.setWinTemplateLevel(winAVMTemplateLevel);
		
		modelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);
		
		avmLevels = new ArrayList<AVMLevel>();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 521507352877616329L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMLevel)data);
			}

			private void renderDataRow(final Row row, AVMLevel obj) {
				// idx is captured before the increment. With index at 0, the first row gets idx 0
				// and the label '1', and the second gets idx 1 and '2'. The edit and delete links
				// use idx as the model position, so index must be 0 when rendering starts.
				final int idx = index;
				Label label;
				label = new Label("" + (++index));
				label.setParent(row);
				
				// NAME
				new Label("Name").setParent(row);
				// NUMBER OF APROVAL
				new Label(String.valueOf(obj.getNumberOfApprovals())).setParent(row);
				// RULE
				new Label(obj.getRule()).setParent(row);
				
				Div div = new Div();
				// add edit
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -723148110998546279L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// The level is read from the model at idx when the link is clicked, so
							// the popup gets the object currently at that position.
							AVMLevel obj = (AVMLevel) modelList.get(idx);
							
							Map<String, Object> args = getArgs();
							args.put("object", obj);
							args.put("index", idx);
							// The popup receives this composer and the row position, and reports
							// back through doAfterEditLevel.
							args.put("caller", AVMTemplateLevelComposer.this);
							args.put("processName", ProcessName.EDIT);
							
							Component c = Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateLevelCreate"), winAVMTemplateLevel, args);			
							try {
								((Window) c).doModal();
							} catch (SuspendNotAllowedException e) {
								// If the modal cannot be shown, the failure is only logged.
								log.error(e.getMessage(), e);
							} catch (InterruptedException e) {
								log.error(e.getMessage(), e);
							}
						}
						
					}
				});
				edit.setParent(div);
				
				// add space
				Space space = new Space();
				space.setParent(div);
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -4059838239527893262L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							ListModelList lml = (ListModelList) gridResult.getModel();
							// Removes the level by position. index is then reset to 0 so the
							// re-render numbers the rows from 1 again and each remaining row
							// captures its new position.
							lml.remove(idx);
							gridResult.setModel(lml);
							index = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see AVMAddLevelPopupInterface#doAfterEditLevel(int, draritor.avm.domain.AVMLevel)
	 */
	@Override
	public void doAfterEditLevel(int idx, AVMLevel obj) {
		// Replaces the level at the given position and re-renders the grid. index is reset so the
		// row numbers restart at 1.
		modelList.set(idx, obj);
		gridResult.setModel(modelList);
		index = 0;
	}
	
	/**
	 * 
	 * @return
	 */
	private Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("gridLevel", gridResult);
		// The caller must pass name, duration and durationModeVal; if one is missing, toString or
		// parseInt throws.
		args.put("name", arg.get("name").toString());
		args.put("duration", arg.get("duration").toString());
		args.put("avm", arg.get("avm"));
		
		
		int durationMode = Integer.parseInt(arg.get("durationModeVal").toString());
		// durationModeVal 0 gives 'Days', and any other number, such as 1, gives 'Years'. The
		// numeric value is passed on as well.
		if (durationMode == 0) {
			args.put("durationMode", "Days");
		} else {
			args.put("durationMode", "Years");
		}
		
		args.put("durationModeVal", durationMode);
		
		return args;
	}
	
	/**
	 * 
	 * @param e
	 */
	public void onClick$btnAddAVMLevel(Event e) {
		// index is reset before the popup opens so that the re-render after an add numbers the
		// rows from 1.
		index = 0;
		
		AVM avm = (AVM) arg.get("avm");
		
		Map<String, Object> argData = new HashMap<String, Object>();
		AVMLevel object = new AVMLevel();
		// The new level is tied to the AVM passed in as 'avm'. doAfterAddLevel only keeps levels
		// that still have an AVM id.
		object.setAvmId(avm.getAvmId());
		argData.put("object", object); 
		argData.put("caller", this);
		argData.put("processName", ProcessName.CREATE);
		
		Component c = Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateLevelCreate"), winAVMTemplateLevel, argData);			
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}

	}
	
	/* (non-Javadoc)
	 * @see AVMAddLevelPopupInterface#doAfterAddLevel(draritor.avm.domain.AVMLevel)
	 */
	@Override
	public void doAfterAddLevel(AVMLevel object) {
		// A level that comes back without an AVM id is dropped, and the grid is left unchanged.
		if (object.getAvmId() != null) {
			modelList.add(object);
			gridResult.setModel(modelList);
		}
	}
	
	public void onClick$btnCancelLevel(Event e) {
		// Cancel returns to the AVM confirm window held by the parent.
		backTo(parent.getWinConfirmAVM(),winAVMTemplateLevel);
	}

	/**
	 * 
	 * @param e
	 */
	public void onClick$btnSaveLevel(Event e) {
		// Save opens the level confirm page with the arguments built by getArgs.
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateLevelConfirm"),getArgs(), winAVMTemplateLevel);
	}
}
