/*
 * Shows the signed-in user's rejected country-update transactions, lets them cancel the selected
 * ones and opens a resubmit page for a single row. Each rendered row gets a checkbox as its first
 * child, then a code link, remark, rejecter name, action time and a hidden transaction-id label,
 * and it stores its AVMApplicationData as the row value. The select-all handler, the selection
 * check, the header sync and the cancel loop all find the checkbox through getFirstChild, so that
 * child order is a rule they share. Cancelling goes through a confirm dialog: btnDeleteEdit
 * requires a selection and passes Action=Update, and confirmDialogDoYes cancels each checked row
 * through CountryEngine and then reloads the grid.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class CountryRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = -3689803009035153715L;

	private static final Logger logger = LogManager.getLogger(CountryRejectedComposer.class);

	/**
	 * Rejected-list container, set in doAfterCompose; the resubmit page's Back reads this window
	 * back from it through getWinRejectedList.
	 */
	private AbstractMainWindowRejected parent;
	
	private Window winFoundationCountryRejected;
	private Grid grdCountryEdit;
	/**
	 * Shown when a cancel throws DraritorException; hidden again at the start of each delete
	 * click.
	 */
	private Label errCommonError;
	private Checkbox chkSelectAllEdit;

	private SimpleListModel editModel;
	/**
	 * Made visible by checkSelectedItem when no row is checked.
	 */
	private Label errEmptyEditSelected;
	
	/**
	 * Map key under which the AVM record travels to the resubmit page and onward in that page's
	 * arguments.
	 */
	private static final String AVM_DATA = "AVMData";
	
	private static final String MODULE_NAME = "Country";
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.countryResubmit";
	private static final String ENGINE_ID = "countryEngine";

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * Key and value of the confirm-dialog argument map; confirmDialogDoYes acts only when Action
	 * equals Update.
	 */
	private static final String Action = "Action";
	private static final String Update = "Update";
	
	/**
	 * Clicking the header checkbox copies its checked state to every row checkbox.
	 */
	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdCountryEdit);
	}

	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// Rows whose first child is not a Checkbox are left unchanged.
		List row = grid.getRows().getChildren();
		int rows = row.size();
		Row r;
		Component child;
		Checkbox chk;
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			r = (Row) row.get(i);
			child = r.getFirstChild();
			if (child instanceof Checkbox) {
				chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}
	
	/**
	 * Returns true as soon as one row checkbox is checked. For an empty grid, or when nothing is
	 * checked, it shows errLabel and returns false. The label is hidden first so that an old error
	 * disappears once a selection exists.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List rows = grid.getRows().getChildren();
		Iterator it = rows.iterator();
		while (it.hasNext()) {
			Row row = (Row) it.next();
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked())
					return true;
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);

		// Any other action value is ignored.
		if (action.equals(Update)) {
			List<Row> listRows = grdCountryEdit.getRows().getChildren();
			// The engine is looked up once by the bean name countryEngine and used for the whole
			// loop.
			CountryEngine engine = (CountryEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
			
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked()) {
						// The renderer stored this record as the row value; it is the transaction
						// the row displays.
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();

						Country country = (Country) Serialization.deserializedObject(avmData.getSerializedData());

						try {
							// Each checked row is cancelled on its own, and each result opens its
							// own dialog; a DraritorException on one row is caught, so the loop
							// goes on to the rest.
							ReturnCode returnCode = engine.cancelCountry(avmData);
							if (!returnCode.isError()) {
								// The success message is filled with the command description of
								// the transaction type, the module name and the country code.
								showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
										new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, country.getCountryCode() }));
							} else {
								// Error return codes are turned into text through MessageHelper,
								// using the module name and the country code.
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),
										new Object[] { MODULE_NAME, country.getCountryCode() }));
							}
						} catch (DraritorException e) {
							// Every failed row shows the same generic system-error text, scrolled
							// into view.
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
						}
					}
				}
			}
			// Reloads after the loop so the grid shows the engine's current rejected list; this
			// also clears the header checkbox.
			refreshGrid();
		}
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		errCommonError.setVisible(false);
		// The confirm dialog opens only when at least one row is checked; the Action=Update map is
		// what confirmDialogDoYes checks before cancelling.
		if (checkSelectedItem(grdCountryEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);

			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowRejected; registering it as the
		// rejected-list window lets the resubmit page's Back return here.
		parent = (AbstractMainWindowRejected) winFoundationCountryRejected.getParent();
		parent.setWinRejectedList(winFoundationCountryRejected);
		// The renderer is installed before refreshGrid sets the first model.
		grdCountryEdit.setRowRenderer(getEditRowRenderer());
		refreshGrid();
	}
	
	/**
	 * Reloads the rejected list for the signed-in user. On DraritorException the error is logged and
	 * the grid keeps its previous model. The header checkbox is cleared because freshly rendered
	 * rows start unchecked.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void refreshGrid() {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		try {

			// Only UPDATE_COUNTRY rejections for this inputter are fetched.
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,
					TransactionType.UPDATE_COUNTRY.getCode());
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			// Each result is copied into a new list, so the model holds its own list rather than
			// the one returned by the engine.
			for (AVMApplicationData data : resultList) {
					editList.add(data);
			}
			editModel = new SimpleListModel(editList);
			grdCountryEdit.setModel(editModel);
			chkSelectAllEdit.setChecked(false);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Callers must pass data whose payload is a Country; the renderer calls this only after its
	 * instanceof check.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Country country = (Country) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("countryCode", country.getCountryCode());
		args.put("alpha3Code", country.getAlpha3Code());
		args.put("numericCode", country.getNumericCode());
		args.put("countryName", country.getShortName());
		// Raw status code, which the resubmit page parses back into a short to preselect its radio
		// button.
		args.put("rgrCountryStatus", country.getStatus());
		args.put("rejectionNote", data.getRemarks());
		// The whole AVM record is passed along so that later pages keep the transaction it belongs
		// to.
		args.put(AVM_DATA, data);

		return args;
	}

	private A createDataLink(final Country country, final String zulName, final Map<String, Object> args) {
		A link = new A(country.getCountryCode());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 2812482505123574894L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Opens the resubmit page with the args built at render time, which include
					// the rejectBy entry added by the renderer.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationCountryRejected);
				}

			}
		});

		return link;
	}

	/**
	 * Returns true when every row whose first child is a Checkbox is checked; rows without one are
	 * skipped, and an empty list gives true. The scan goes on after the first unchecked box, but
	 * by then the result is already false.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (!chk.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -254051063352815533L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Country) {
					// Set before the cells are built so confirmDialogDoYes can read the
					// transaction back from the row.
					row.setValue(data);
					Country country = (Country) serializedData;

					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The credential name for the record's submitter id is shown in the rejecter
					// column and passed on as rejectBy.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);

						// The checkbox has to be the row's first child, because every selection
						// helper reads getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							private static final long serialVersionUID = -6756022312536471540L;

							@SuppressWarnings({ "rawtypes", "unchecked" })
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CHECK)) {
									// check if all check are checked,
									// auto check header
									List rows = grdCountryEdit.getRows().getChildren();
									// Keeps the header in step with the rows: with 3 of 3 boxes
									// checked it is set, and with 2 of 3 it is cleared.
									if (doCheckAll(rows)) {
										chkSelectAllEdit.setChecked(true);
									} else {
										chkSelectAllEdit.setChecked(false);
									}
								}
							}
						});
						
						createDataLink(country, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						// This list shows the action time, while the outgoing list shows submit
						// time.
						new Label(format.format(data.getActionTime())).setParent(row);
						
						// Hidden label that keeps the transaction id in the row without displaying
						// it.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// A payload that is not a Country renders nothing, and the row is detached.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	

	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
