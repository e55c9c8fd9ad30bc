/*
 * Lists the signed-in user's rejected company-profile update transactions in a ZK grid, where each
 * row can be opened for resubmission or ticked and cancelled. doAfterCompose registers the window
 * with its parent, installs a row renderer and loads the grid through refreshGrid, which asks
 * AVMEngine for the rejected transactions and wraps them in a new model. The renderer deserializes
 * each transaction into a CompanyProfile and precomputes the argument map that the resubmit page
 * receives. Cancelling runs from the delete button, through a confirmation dialog and
 * confirmDialogDoYes, to createDeleteData, and then reloads the grid. Every checkbox loop inspects
 * only each row's first child, so the rendered checkbox must stay first.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CompanyContact;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCompanyProfileRejectedComposer extends
		CommonComposer
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set in doAfterCompose from the window's parent component, which receives this window through
	 * setWinRejectedList.
	 */
	private AbstractMainWindowRejected parent;
	private Window winFoundationCompanyProfileRejected;
	private Grid grdCompanyProfileEdit;
	private Checkbox chkSelectAllEdit;
	/**
	 * Replaced by a fresh model on every refreshGrid call, and that replacement makes the grid
	 * render its rows again.
	 */
	private SimpleListModel editModel;
	/**
	 * Hidden at the start of every selection check and shown only when no row checkbox is ticked.
	 */
	private Label errEmptyEditSelected;
	/**
	 * Resource key resolved through ResourceHelper only when a row link is clicked.
	 */
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationCompanyProfileResubmit";
	private static final String ENGINE_ID = "companyProfileEngine";
	/**
	 * Key under which the original AVMApplicationData travels to the resubmit page along with the
	 * form values.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Inserted into the cancel success and error messages next to the profile's display name.
	 */
	private static final String MODULE_NAME = "Company Profile";
	/**
	 * Formats each row's action time with the application's configured date-time pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	/**
	 * Action=Update is put into the confirm dialog arguments, but confirmDialogDoYes here does not
	 * read its map.
	 */
	private static final String Action = "Action";
	private static final String Update = "Update";
	private static final Logger log = LogManager.getLogger(FoundationCompanyProfileRejectedComposer.class);
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * Returns true at the first ticked row checkbox and leaves the error label hidden. An empty
	 * grid, or one with nothing ticked, shows the label and returns false. Rows whose first child
	 * is not a Checkbox are skipped.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel)
	{
		errLabel.setVisible(false);

		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows)
		{
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked())
					return true;
			}
		}

		errLabel.setVisible(true);

		return false;
	}

	/**
	 * Cancels each ticked row separately and shows one dialog per row. A DraritorException on one row
	 * opens the notify page but does not stop the loop, so later ticked rows are still cancelled.
	 */
	private void createDeleteData(Grid grid)
	{
		List<Row> listRows = grid.getRows().getChildren();

		CompanyProfileEngine engine = (CompanyProfileEngine) ContextHelper
				.getApplicationContext().getBean(ENGINE_ID);

		for (int i = 0; i < listRows.size(); i++)
		{
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
			{
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked())
				{
					// The renderer stored the transaction as the row value, so the row itself
					// carries what needs cancelling.
					AVMApplicationData avmData = (AVMApplicationData) (row
							.getValue());
					// The profile is deserialized only to put its display name into the result
					// messages.
					CompanyProfile companyProfile = (CompanyProfile) Serialization
							.deserializedObject(avmData.getSerializedData());

					try
					{
						ReturnCode returnCode = engine
								.cancelCompanyProfile(avmData);
						if (!returnCode.isError())
						{
							showInformationDialog(CommonFns
									.getLabel("msg.common.cancelsuccess",
											new Object[] {
													TransactionType
															.getCommandDescription(avmData
																	.getTrxType()),
													MODULE_NAME,
													companyProfile
															.getDisplayName() }));
						}
						else
						{
							showErrorDialog(MessageHelper.getMessage(
									returnCode.getCode(),
									new Object[] { MODULE_NAME,
											companyProfile.getDisplayName() }));
						}
					}
					catch (DraritorException e)
					{
						Map<String, Object> args = new HashMap<String, Object>();
						// A failure on this row opens the notify page titled as a system error,
						// with the exception code turned into a message.
						args.put("title",
								CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(
								e.getCode(), new Object[] {}));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								args, winFoundationCompanyProfileRejected);
					}
				}
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args)
	{
		// Cancel first and then reload, so cancelled transactions drop out of the list. A reload
		// failure is only logged, and the dialogs already shown still stand.
		createDeleteData(grdCompanyProfileEdit);
		try
		{
			refreshGrid();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception
	{
		// The confirmation is asked only when at least one row is ticked; otherwise the label is
		// shown and nothing else happens.
		if (checkSelectedItem(grdCompanyProfileEdit, errEmptyEditSelected))
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);

			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{		
		// The window field is read only after the superclass call. The cast throws
		// ClassCastException if the enclosing component is not an AbstractMainWindowRejected.
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winFoundationCompanyProfileRejected.getParent();
		parent.setWinRejectedList(winFoundationCompanyProfileRejected);

		// The renderer is set before refreshGrid assigns the model, so the first rows are already
		// built by it.
		grdCompanyProfileEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		refreshGrid();
	}

	public void onClick$chkSelectAllEdit(Event e)
	{
		setCheckBox(chkSelectAllEdit, grdCompanyProfileEdit);
	}

	/**
	 * Copies the select-all checkbox's current state onto every row checkbox. Rows whose first
	 * child is not a Checkbox are left alone.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid)
	{
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++)
		{
			Row row = listRows.get(i);

			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
			{
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}

	/**
	 * True only if no row checkbox is unticked. An empty list, or rows without checkboxes, also
	 * give true. The loop always runs to the end instead of stopping at the first unticked box.
	 */
	private boolean doCheckAll(List<Row> rows)
	{
		boolean checked = true;
		for (Row row : rows)
		{
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked())
				{
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Only transactions of type UPDATE_COMPANY_PROFILE rejected for the authenticated user's id
	 * are fetched; they are copied into a new list in their original order.
	 */
	private void refreshGrid() throws Exception
	{
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		List<AVMApplicationData> resultList = avmEngine
				.getRejectedTransactions(inputterId,
						TransactionType.UPDATE_COMPANY_PROFILE.getCode());

		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		AVMApplicationData data;
		for (Iterator<AVMApplicationData> it = resultList.iterator(); it
				.hasNext();)
		{
			data = it.next();
			editList.add(data);
		}

		editModel = new SimpleListModel(editList);
		grdCompanyProfileEdit.setModel(editModel);
	}
	
	/**
	 * Flattens the serialized profile into the named values the resubmit page reads, plus the
	 * transaction and its rejection remarks.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException
	{
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		CompanyProfile companyProfile = (CompanyProfile) serializedData;
		CompanyContact primaryContact;
		CompanyContact secondContact;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("shortName", companyProfile.getShortName());
		args.put("fullName", companyProfile.getFullName());
		args.put("displayName", companyProfile.getDisplayName());
		args.put("bankCode", companyProfile.getBankCode());
		args.put("bankId", companyProfile.getBankId());
		args.put("taxIdentificationNo", companyProfile.getTaxIdNo());
		args.put("addrLine1", companyProfile.getCompanyAddress().getLine1());
		args.put("addrLine2", companyProfile.getCompanyAddress().getLine2());
		args.put("addrLine3", companyProfile.getCompanyAddress().getLine3());
		args.put("addrLine4", companyProfile.getCompanyAddress().getLine4());
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Country country = referenceLookupEngine.getCountryByCode(companyProfile
				.getCompanyAddress().getCountry());
		args.put("countryValue", country.getCountryCode());
		args.put("addrCountry", country.getShortName());
		
		// The state pair stays at "" when the province is null or the lookup returns null; for
		// example, a null province gives stateValue "" and addrProvince "". The city pair below
		// follows the same rule.
		String stateValue = "";
		String stateLabel = "";
		if (companyProfile.getCompanyAddress().getProvince() != null)
		{
			State state = referenceLookupEngine.getStateByCode(companyProfile
					.getCompanyAddress().getProvince());
			if( state != null)
			{
				stateValue = state.getStateCode();
				stateLabel = state.getStateName();
			}			
		}
		args.put("stateValue", stateValue);
		args.put("addrProvince", stateLabel);
		
		String cityValue = "";
		String cityLabel = "";
		if (companyProfile.getCompanyAddress().getCity() != null)
		{
			City city = referenceLookupEngine.getCityByCode(companyProfile
					.getCompanyAddress().getCity());
			if( city != null)
			{
				cityValue = city.getCityCode();
				cityLabel = city.getCityName();
			}			
		}
		args.put("cityValue", cityValue);
		args.put("addrCity", cityLabel);
		
		args.put("phoneNo", companyProfile.getCompanyAddress().getPhoneNo());
		args.put("addrFaxNo", companyProfile.getCompanyAddress().getFaxNo());
		args.put("addrPostalCode", companyProfile.getCompanyAddress()
				.getPostalCode());

		// With two or more contacts only the first two are used. If index 0 has the primary type
		// it is primary and index 1 is second; otherwise index 1 is treated as primary.
		if (companyProfile.getCompanyContacts().size() > 1)
		{
			if (companyProfile.getCompanyContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT
					.getCode())
			{
				primaryContact = companyProfile.getCompanyContacts().get(0);
				secondContact = companyProfile.getCompanyContacts().get(1);
			}
			else
			{
				primaryContact = companyProfile.getCompanyContacts().get(1);
				secondContact = companyProfile.getCompanyContacts().get(0);
			}
			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryContactEmail", primaryContact.getEmailAddress());
			// Second-contact keys are added only when its delete status equals BooleanStatus.No;
			// otherwise those keys are absent from the map.
			if (secondContact.getDeleteStatus() == BooleanStatus.No.getCode())
			{
				args.put("secondContactName", secondContact.getFirstName());
				args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("secondContactEmail", secondContact.getEmailAddress());
			}
		}
		else
		{
			// With a single contact, index 0 becomes primary whatever its type; get(0) needs at
			// least one contact, or it throws IndexOutOfBoundsException.
			primaryContact = companyProfile.getCompanyContacts().get(0);
			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryContactEmail", primaryContact.getEmailAddress());
		}

		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());

		return args;
	}

	/**
	 * The select-all checkbox is captured so each row checkbox can keep it in step with the grid.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll)
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -9143209380178854659L;

			public void render(Row row, Object value) throws Exception
			{
				renderRow(row, (AVMApplicationData) value);
			}

			private void renderRow(final Row row, AVMApplicationData data)
					throws Exception
			{
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// A payload that is not a CompanyProfile detaches its row from the grid instead of
				// rendering it.
				if (serializedData instanceof CompanyProfile)
				{
					// Stored as the row value so createDeleteData can read the transaction back
					// from the row.
					row.setValue(data);
					CompanyProfile companyProfile = (CompanyProfile) serializedData;
					
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext()
							.getBean("CredentialManager");
					// The rejecter column shows the credential name found for the transaction's
					// submitter id.
					String rejectedBy=cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
					
					if (args != null)
					{
						args.put("rejectBy", rejectedBy);
						// Attached first so it is the row's first child, which every checkbox loop
						// in this class depends on.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener("onCheck",
								new SerializableEventListener()
								{
									private static final long serialVersionUID = -7749900736972775839L;

									public void onEvent(Event event)
											throws Exception
									{
										// After each tick the select-all box is ticked only if
										// every row box is now ticked, so unticking any single row
										// clears it.
										if (event.getName().equals("onCheck"))
										{
											// A row's parent is the Rows container, and that
											// container's parent is the grid.
											Grid grid = (Grid) row.getParent()
													.getParent();
											List<Row> rows = grid.getRows()
													.getChildren();
											if (doCheckAll(rows))
											{
												chkSelectAll.setChecked(true);
											}
											else
											{
												chkSelectAll.setChecked(false);
											}
										}
									}
								});

						// Columns are added in this order: profile link, remarks, rejecter,
						// formatted action time, then a hidden transaction id.
						createDataLink(companyProfile, ZUL_RESUBMIT_PAGE_NAME,
								args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime()))
								.setParent(row);
						// The AVM transaction id sits in the row as an invisible label.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
				else
				{
					row.setParent(null);
				}
			}
		};
	}
	
	/**
	 * The link's listener captures the argument map built at render time, so the resubmit page
	 * receives that snapshot of the profile.
	 */
	private A createDataLink(final CompanyProfile companyProfile,
			final String zulName, final Map<String, Object> args)
	{
		A link = new A(companyProfile.getDisplayName());
		link.addEventListener("onClick", new SerializableEventListener()
		{
			private static final long serialVersionUID = -2469257895544041612L;

			public void onEvent(Event event) throws Exception
			{
				String eventName = event.getName();

				if (eventName.equals("onClick"))
				{
					// Opens the resource as a child of the rejected-list window, passing the
					// prepared arguments.
					navigateTo(
							ResourceHelper.getFoundationResource(zulName),
							args, winFoundationCompanyProfileRejected);
				}
			}
		});
		return link;
	}
}
