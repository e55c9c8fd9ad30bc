/*
 * Shows one pending holiday change beside its earlier values and lets an approver approve or
 * reject it. doAfterCompose fills the labels and four grids from the arg map, and reveals an old
 * value only when it differs from the new one. The approve and reject buttons each open a
 * confirmation dialog whose argument map carries an Action entry, and confirmDialogDoYes reads
 * that entry to call either the engine's authorize or reject method with the AVMData record from
 * arg. On success the window moves to the notify page. On an error code or a DraritorException,
 * the message appears in errCommonError and the window stays open.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationHolidaySettingsApprovalEditDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFoundationHolidaySettingsApprovalEditDetail;
	/**
	 * Owning approval window: it supplies the summary window that Back returns to and the zul path
	 * that is sent to the notify page.
	 */
	private AbstractMainWindowApproval parent;

	private Label lblHolidaySettingsHolidayDate;
	private Label lblHolidaySettingsHolidayDateOld;

	private Label lblHolidaySettingsDescription;
	private Label lblHolidaySettingsDescriptionOld;

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	private Grid gridProductTypeOld;
	private ListModelList modelListOld;

	private Grid gridProductTypeEdit;
	private ListModelList modelListEdit;

	private Grid grdReligion;
	private ListModelList religionModelList;

	private Grid grdReligionOld;
	private ListModelList religionModelListOld;

	/**
	 * Spring bean name looked up for both the approve and the reject calls.
	 */
	private static final String ENGINE_ID = "holidayEngine";
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Holiday";
	/**
	 * Key in the confirmation dialog's argument map. Its value, Approve or Reject, selects the
	 * branch in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent is cast to the concrete approval main window and given this window as its
		// edit-detail window.
		parent = (MainWinFoundationHolidaySettingsApproval) winFoundationHolidaySettingsApprovalEditDetail
				.getParent();
		parent.setWinEditDetail(winFoundationHolidaySettingsApprovalEditDetail);

		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		// SimpleDateFormat.format(Object) needs holidayDate and oldHolidayDate in arg to be Date
		// or Number values; anything else, null included, makes it throw IllegalArgumentException.
		lblHolidaySettingsHolidayDate.setValue(sdf.format(arg.get("holidayDate")));
		lblHolidaySettingsHolidayDateOld.setValue(sdf.format(arg.get("oldHolidayDate")));

		
		// The comparison is on the formatted text, so two dates that differ only below the
		// pattern's precision count as equal. With a day-level pattern, 09:00 and 17:00 on the
		// same day give the same string and the old label is not made visible.
		if(!lblHolidaySettingsHolidayDate.getValue().equals(lblHolidaySettingsHolidayDateOld.getValue())){
			lblHolidaySettingsHolidayDateOld.setVisible(true);
		}
		
		// This composer never sets either description label; the comparison uses whatever values
		// they already hold.
		if(!lblHolidaySettingsDescription.getValue().equals(lblHolidaySettingsDescriptionOld.getValue())){
			lblHolidaySettingsDescriptionOld.setVisible(true);
		}


		// Product types and religions each get an old grid and a new grid, filled independently
		// from separate arg entries.
		initOldProductType();
		initNewProductType();

		initOldReligion();
		initNewReligion();
	}

	@SuppressWarnings("unchecked")
	private void initOldProductType() {
		
		// oldMapList is copied into a fresh list, so the sort below leaves the caller's list order
		// alone. A missing entry gives an empty grid.
		List<ProductType> mapList = (List<ProductType>) arg.get("oldMapList");
		List<ProductType> list = new ArrayList<ProductType>();
		ProductType productType = null;

		if (mapList != null) {
			for (int i = 0; i < mapList.size(); i++) {
				productType = mapList.get(i);
				list.add(productType);
			}

		}

		// Ordered by product type code with String.compareTo, which is lexicographic, so a code
		// P10 sorts before P2.
		Collections.sort(list, new SerializableComparator<ProductType>() {

			private static final long serialVersionUID = -8776978838237880213L;

			@Override
			public int compare(ProductType o1, ProductType o2) {
				return o1.getProductTypeCode()
						.compareTo((o2.getProductTypeCode()));
			}

		});

		modelListOld = new ListModelList(list);
		gridProductTypeOld.setModel(modelListOld);
		gridProductTypeOld.setRowRenderer(createGridRowRenderer());

	}
	
	@SuppressWarnings("unchecked")
	private void initNewProductType() {
		
		// Same steps as initOldProductType, but reads newMapList and fills the edit grid.
		List<ProductType> mapList = (List<ProductType>) arg.get("newMapList");
		List<ProductType> list = new ArrayList<ProductType>();
		ProductType productType = null;

		if (mapList != null) {
			for (int i = 0; i < mapList.size(); i++) {
				productType = mapList.get(i);
				list.add(productType);
			}

		}

		Collections.sort(list, new SerializableComparator<ProductType>() {

			private static final long serialVersionUID = 1382754749037821769L;

			@Override
			public int compare(ProductType o1, ProductType o2) {
				return o1.getProductTypeCode()
						.compareTo((o2.getProductTypeCode()));
			}

		});

		modelListEdit = new ListModelList(list);
		gridProductTypeEdit.setModel(modelListEdit);
		gridProductTypeEdit.setRowRenderer(createGridRowRenderer());

	}
	
	private void initOldReligion() {
		
		// Requires an oldHoliday entry in arg. The list returned by getReligions is sorted by
		// lookup code directly; this method makes no copy first.
		Holiday oldHoliday = (Holiday) arg.get("oldHoliday");
		List<LookupDetail> religionList = oldHoliday.getReligions();
		
		Collections.sort(religionList, new SerializableComparator<LookupDetail>() {

			private static final long serialVersionUID = 8213205171259441674L;

			@Override
			public int compare(LookupDetail o1, LookupDetail o2) {
				return o1.getLookupCode().compareTo((o2.getLookupCode()));
			}
			
		});

		religionModelListOld = new ListModelList(religionList);
		grdReligionOld.setModel(religionModelListOld);
		grdReligionOld.setRowRenderer(createReligionRowRenderer());

	}
	
	private void initNewReligion() {
		
		// Mirrors initOldReligion for the holiday entry and feeds grdReligion.
		Holiday holiday = (Holiday) arg.get("holiday");
		List<LookupDetail> religionList = holiday.getReligions();
		
		Collections.sort(religionList, new SerializableComparator<LookupDetail>() {

			private static final long serialVersionUID = 1915742646923624443L;

			@Override
			public int compare(LookupDetail o1, LookupDetail o2) {
				return o1.getLookupCode().compareTo((o2.getLookupCode()));
			}
			
		});

		religionModelList = new ListModelList(religionList);
		grdReligion.setModel(religionModelList);
		grdReligion.setRowRenderer(createReligionRowRenderer());
	}

	/**
	 * Religion rows hold one label with the lookup value and no checkbox.
	 */
	private SerializableRowRenderer createReligionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1045582444360721928L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail religion) {

				new Label(religion.getLookupValue()).setParent(row);

			}

		};
	}

	/**
	 * Shared by both product type grids: each row gets the code, then the name, as two cells.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6294588491906430154L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType) data);
			}

			private void renderDataRow(Row row, ProductType productType) {

				new Label(productType.getProductTypeCode()).setParent(row);
				new Label(productType.getProductTypeName()).setParent(row);

			}

		};
	}

	/**
	 * Returns to the parent's summary window without calling the engine.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(),
				winFoundationHolidaySettingsApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {

		// action comes from the map built in onClick$btnApprove or onClick$btnReject. Any other
		// value falls through both branches and does nothing.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.holiday.approvenotify"));
			// Without an AVMData entry in arg, the method returns without calling the engine or
			// showing any message.
			if (avmData != null) {
				HolidayEngine engine = (HolidayEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				

				
				try {
					// A failure can arrive either as a ReturnCode whose isError is true or as a
					// DraritorException; both end in errCommonError.
					ReturnCode returnCode = engine.authorizeHoliday(avmData);
					if(!returnCode.isError()) {
					
						// Message arguments in order: the command description of the record's
						// transaction type, the module name, and holidayDescription from arg.
						args2.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.approvesuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														arg.get("holidayDescription") }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args2, winFoundationHolidaySettingsApprovalEditDetail);
					} else {
						// The error label is shown and scrolled into view, then its text is set
						// from the return code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}

			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.holiday.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				HolidayEngine engine = (HolidayEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				

				try {
					// The Holiday passed to rejectHoliday is rebuilt from the record's serialized
					// data, not taken from arg, and goes along with the current rejection note
					// text.
					Holiday holiday=(Holiday)Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine.rejectHoliday(avmData,txtRejectionNote.getValue(),holiday);
					if(!returnCode.isError()) {
					
					
						args2.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												arg.get("holidayDescription") }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args2, winFoundationHolidaySettingsApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}

				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}

			}

		}
	}

	public void onClick$btnApprove(Event e) {
		// Clears any error left from an earlier attempt; approving needs no validation before the
		// confirmation.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				map);
	}

	/**
	 * Only the rejection note is checked. flag becomes false when ComponentValidation reports
	 * txtRejectionNote empty, with errRejectionNoteEmpty passed as the label for that case.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// A rejection without a note never reaches the confirmation dialog.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);

		}
	}
}
