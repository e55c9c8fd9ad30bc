/*
 * Lists the logged-in user's rejected create-product-benchmark transactions in a grid and lets the
 * user cancel checked rows or open a row for resubmission. refreshGrid asks the AVM engine for
 * these transactions. The renderer deserializes each one, detaches rows whose payload is not a
 * ProductBenchmarkGroup, and builds a checkbox, a resubmit link, the remarks, the submitter's
 * credential name, the action time and a hidden transaction id. The select-all box and the row
 * checkboxes keep each other in step. Cancelling goes through a confirmation dialog whose yes
 * answer cancels each checked row and then reloads the grid.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avantrade.fi.model.engine.ProductBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = -8483482673326942655L;
	private AbstractMainWindowRejected parent;
	private Window winFIInterestBenchmarkRejected;
	private Grid grdInterestBenchmarkCreate;
	private Label errEmptyCreateSelected;
	private Checkbox chkSelectAllCreate;
	/**
	 * Grid model, replaced each time refreshGrid runs.
	 */
	private SimpleListModel createModel;
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.fiInterestBenchmarkResubmit";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Benchmark Rate";
	/**
	 * Per-instance formatter for the action time column, built once from the configured date-time
	 * pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private static final Logger log = LogManager.getLogger(FIInterestBenchmarkRejectedComposer.class);
	
	
	/**
	 * Returns true at the first row whose leading component is a checked Checkbox, and ignores
	 * rows without one. The error label is hidden first and shown only when nothing is checked, so
	 * an empty grid also shows it.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		boolean res = false;
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return res;
	}
	
	/**
	 * True when every row-leading checkbox is checked. Rows without one are not counted, so a grid
	 * with no checkboxes yields true.
	 */
	private boolean doCheckAll(List<Row> rows) {
            boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}
		return checked;
	}
	
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdInterestBenchmarkCreate);
	}
	
	/**
	 * Copies the select-all box's state onto every row-leading checkbox.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}
	
	/**
	 * Cancels each checked row separately and shows one dialog per row. A DraritorException is only
	 * logged, and the loop moves on to the remaining rows.
	 */
	private void createDeleteData(Grid grid) {
		ProductBenchmarkEngine engine = (ProductBenchmarkEngine) ContextHelper.getApplicationContext().getBean("productBenchmarkEngine");
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// The row value is the AVMApplicationData stored by the renderer; its payload
					// is deserialized again only to name the benchmark in the dialog.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					ProductBenchmarkGroup productBenchmark = (ProductBenchmarkGroup) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						// A successful cancel shows the transaction's command description, the
						// module name and the benchmark name. An error code becomes an error
						// dialog with the module and benchmark names as message arguments.
						ReturnCode returnCode = engine.cancelProductBenchmark(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, productBenchmark.getBenchmarkName()}));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, productBenchmark.getBenchmarkName()}));
						}
					} catch (DraritorException e1) {
						log.error(e1.getMessage(), e1); 
					}
				}
			}
		}
	}
	
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdInterestBenchmarkCreate, errEmptyCreateSelected)) {
			// Nothing is cancelled here; the cancel work runs in confirmDialogDoYes once the user
			// agrees.
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String, Object>());
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		createDeleteData(grdInterestBenchmarkCreate);
		// The list is loaded again from the engine after all checked rows have been processed.
		refreshGrid();
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires this window to sit inside an AbstractMainWindowRejected.
		parent = (AbstractMainWindowRejected) winFIInterestBenchmarkRejected.getParent();
		parent.setWinRejectedList(winFIInterestBenchmarkRejected);
		
		// The renderer must be set before refreshGrid assigns the first model, so that rows get
		// their checkbox and links.
		grdInterestBenchmarkCreate.setRowRenderer(getRowRenderer());
		refreshGrid();
	}
	
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Only transactions entered by the logged-in user are requested.
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_PRODUCT_BENCHMARK.getCode());
			List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
			
			for (AVMApplicationData data : resultList) {
				createList.add(data);
			}
			
			createModel = new SimpleListModel(createList);
			grdInterestBenchmarkCreate.setModel(createModel);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds the arguments for the resubmit page: the benchmark name, the whole AVM record under
	 * AVMData, and its remarks as the rejection note.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("interestBenchmarkName", productBenchmarkGroup.getBenchmarkName());
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		
		return args;
	}
	
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -419510199475078493L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, final AVMApplicationData data) throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof ProductBenchmarkGroup) {
					// Storing the AVM record on the row lets createDeleteData read it back when
					// cancelling.
					row.setValue(data);
					final ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup) serializedData;
					// The credential of the transaction's submitter id supplies the name shown in
					// the rejected-by column.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);

						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							private static final long serialVersionUID = 5604868740785854543L;
							
							@Override
						  	public void onEvent(Event event) throws Exception {
								if (event.getName().equals(Events.ON_CHECK)) {
									// The grid is reached as the row's grandparent so all rows can
									// be rechecked after each toggle; select-all turns on only
									// when every row checkbox is checked.
									final org.zkoss.zul.Grid grid = (org.zkoss.zul.Grid) row.getParent().getParent();
									List<Row> rows = grid.getRows().getChildren();								
									if (doCheckAll(rows)){
										chkSelectAllCreate.setChecked(true);
									}
									else{
										chkSelectAllCreate.setChecked(false);
									}
							    }
						    }
						});
						
						createDataLink(productBenchmarkGroup, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						// The hidden label keeps the AVM transaction id in the row without showing
						// it.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// Detaching the row removes from the view any transaction whose payload is not
					// a ProductBenchmarkGroup.
					row.setParent(null);
				}
			}
		};
	}
	
	/**
	 * Builds a link labelled with the benchmark name that opens the given page. The args map is
	 * built at render time, so it carries the rejected-by name and rejection note from that
	 * moment.
	 */
	private A createDataLink(final ProductBenchmarkGroup interestBenchmark, final String zulName, final Map<String, Object> args) {
		A link = new A(interestBenchmark.getBenchmarkName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 7778556732904363009L;
	
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFIInterestBenchmarkRejected);
				}
			}
		});
		
		return link;
	}
}
