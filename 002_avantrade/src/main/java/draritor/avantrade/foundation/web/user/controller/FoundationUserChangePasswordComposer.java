/*
 * Handles the logged-in user's change-password form. On save it checks the old password against
 * the stored credential. It then checks the new password's presence, its match with the retyped
 * value, its configured length bounds, its character mix, the consecutive-character limit and the
 * password history, and shows the label of the first rule that fails. Only when every check passes
 * does it call PasswordUtil.changePassword, record a CHANGE_PASSWORD activity on success, and
 * navigate to a notification page. doAfterCompose must run first, because the notification
 * arguments read the parent window's create-zul path.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.avantrade.foundation.model.util.PasswordUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * <pre>
 * Custom controller untuk menangani proses Pekerjaan <code>UserChangePassword</code><br>
 * </pre>
 */
public class FoundationUserChangePasswordComposer extends CommonComposer
{
	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 6912810458498668771L;

	/**
	 * <code>Window ChangePassword</code>
	 */
	private Window winFoundationUserChangePassword;

	/**
	 * <code>Parent window</code>
	 */
	private MainWinFoundationUserChangePassword parent;

	/**
	 * Masukan txtOldPassword
	 */
	private Textbox txtOldPassword;

	/**
	 * Masukan txtNewPassword
	 */
	private Textbox txtNewPassword;

	/**
	 * Masukan txtReTypePassword
	 */
	private Textbox txtReTypePassword;

	/**
	 * Label errOldPasswordEmpty
	 */
	private Label errOldPasswordEmpty;

	/**
	 * Label errOldPasswordIncorrect
	 */
	private Label errOldPasswordIncorrect;

	/**
	 * Label errNewPasswordEmpty
	 */
	private Label errNewPasswordEmpty;

	/**
	 * labels
	 */
	private Label errNewPasswordIncorrect;

	/**
	 * Shown when the new password's length falls outside the configured bounds; its text is
	 * rebuilt with those bounds on each save.
	 */
	private Label errBadPassword;

	/**
	 * Shown when the new password fails the character-mix pattern checked in onClick$btnSave.
	 */
	private Label errWeakPassword;

	/**
	 * Shown when PasswordUtil rejects the password for consecutive characters; its text carries
	 * the configured limit.
	 */
	private Label errConsecutiveChars;

	/**
	 * Shown when checkPasswordInHistory returns false for the new password.
	 */
	private Label errPasswordExistsInHistory;

	/**
	 * Shown together with errNewPasswordIncorrect when the retyped value differs from the new
	 * password.
	 */
	private Label errReTypePasswordIncorrect;

	/**
	 * Log manager yang digunakan untuk keperluan logging
	 */
	private static final Logger log = LogManager.getLogger(FoundationUserChangePasswordComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// The cast needs this window to sit directly inside a MainWinFoundationUserChangePassword,
		// or a ClassCastException is thrown. The stored parent is later used for getCreateZul in
		// the notification arguments.
		parent = (MainWinFoundationUserChangePassword) winFoundationUserChangePassword.getParent();
		parent.setWinChangePassword(winFoundationUserChangePassword);

	}

	/**
	 * Handler untuk tombol <code>btnSave</code>
	 * 
	 * @param e
	 */

	public void onClick$btnSave(Event e)
	{
		// Both lookups run before the try block, so an exception from getBean leaves this handler
		// without being logged here.
		UserEntityManager mgr = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
		CredentialManager credMgr = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
		try
		{
			// cek password lama
			Credential cred = credMgr.getCredential(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			String newPassword = txtNewPassword.getValue();
			// When the old password is empty, only its label is shown; the reset of the other
			// labels below happens only when a value was entered.
			if (txtOldPassword.getValue().isEmpty())
			{
				errOldPasswordEmpty.setVisible(true);
			}
			else
			{
				// Labels are hidden first and the checks below form an else-if chain, so one save
				// shows at most one rule's labels (the mismatch case shows a pair).
				errOldPasswordEmpty.setVisible(false);
				errNewPasswordEmpty.setVisible(false);
				errNewPasswordIncorrect.setVisible(false);
				errReTypePasswordIncorrect.setVisible(false);
				errBadPassword.setVisible(false);
				errWeakPassword.setVisible(false);
				errConsecutiveChars.setVisible(false);
				errPasswordExistsInHistory.setVisible(false);
				// checkOldPassword compares the stored credential password with the typed value;
				// false shows errOldPasswordIncorrect and skips every other rule.
				if (mgr.checkOldPassword(cred.getCredentialPassword(), txtOldPassword.getValue()))
				{
					errOldPasswordIncorrect.setVisible(false);
					if (newPassword.isEmpty())
					{
						errNewPasswordEmpty.setVisible(true);
					}
					else if (!newPassword.equals(txtReTypePassword.getValue()))
					{
						errNewPasswordIncorrect.setVisible(true);
						errReTypePasswordIncorrect.setVisible(true);
					}
					else
					{
						try
						{
							ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
									.getBean("ReferenceLookupEngine");
							// Each parameter is parsed with Integer.valueOf; a non-numeric value
							// throws NumberFormatException, which the inner catch only logs, so no
							// label appears.
							int minLength = Integer.valueOf(refEngine.getSysParamById(SysParamId.MIN_PASSWORD_LENGTH).getParamValue());
							int maxLength = Integer.valueOf(refEngine.getSysParamById(SysParamId.MAX_PASSWORD_LENGTH).getParamValue());
							int consChars = Integer
									.valueOf(refEngine.getSysParamById(SysParamId.MAX_CONSECUTIVE_CHAR).getParamValue());
							// Message texts are filled before checking, e.g. bounds 8 and 20 are
							// substituted into the badpassword label's placeholders.
							errBadPassword.setValue(
									Labels.getLabel("msg.foundation.user.badpassword", new Object[] { minLength, maxLength }));
							errConsecutiveChars
									.setValue(Labels.getLabel("msg.foundation.user.consecutivechars", new Object[] { consChars }));

							// With min 8 and max 20, "Abc12" (5 chars) stops here and "Abcdef12"
							// (8 chars) goes on.
							if (newPassword.length() < minLength || newPassword.length() > maxLength)
							{
								errBadPassword.setVisible(true);
							}
							else if (!newPassword.matches("^\\w*(?=\\w*\\d)(?=\\w*[a-z])(?=\\w*[A-Z])\\w*$"))
							{
								errWeakPassword.setVisible(true);
							}
							else if (!PasswordUtil.checkConsecutiveCharsInPassword(newPassword, consChars))
							{
								errConsecutiveChars.setVisible(true);
							}
							else
							{
								Map<String, Object> args = new HashMap<String, Object>();
								// The history check is keyed by the authenticated principal's user
								// id; false means the new password is refused.
								if (!mgr.checkPasswordInHistory(SecurityContextHelper.getAuthenticatedPrincipal().getUserId(),
										newPassword))
								{
									errPasswordExistsInHistory.setVisible(true);
								}
								else
								{
									// The credential behind the principal (via getOriginal) is
									// changed with the new password and username; a false return
									// selects the failure message, but navigation below still
									// happens.
									if (!PasswordUtil.changePassword((Credential) SecurityContextHelper.getAuthenticatedPrincipal()
											.getCredential().getOriginal(), newPassword,
											SecurityContextHelper.getAuthenticatedPrincipal().getUsername(),
											BooleanStatus.No.getCode()))
									{
										args.put("Notification", CommonFns.getLabel("msg.foundation.user.changepassword.failed.notify"));
									}
									else
									{
										args.put("Notification",
												CommonFns.getLabel("msg.foundation.user.changepassword.success.notify"));
										// The activity is submitted only after a successful
										// change, tagged with the current session id.
										UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext()
												.getBean("UserActivityEngine");
										UserActivity activity = new UserActivity();
										activity.setUsername(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
										uae.submitActivity(ControlType.Control.CHANGE_PASSWORD, activity,
												SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
									}

									// Both outcomes reach the notification page with these
									// arguments; "zul" is the parent's create-zul path.
									args.put("new", CommonFns.getLabel("btn.common.createnew"));
									args.put("zul", parent.getCreateZul());

									args.put("title", CommonFns.getLabel("lbl.foundation.user.changepassword.changenotify"));
									navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationUserChangePassword);
								}
							}
						}
						catch (Exception e1)
						{

							log.error(e1.getMessage(), e1);
						}
					}
				}
				else {
				errOldPasswordIncorrect.setVisible(true);
				}
			}
		}
		catch (Exception e2)
		{
			log.error(e2.getMessage(), e2);
		}
	}

	/**
	 * Handler ketika button reset di klik<br>
	 * 
	 */

	public void onClick$btnReset(Event e)
	{
		// Clears only the three inputs; error labels keep their visibility until the next save.
		txtOldPassword.setValue("");
		txtNewPassword.setValue("");
		txtReTypePassword.setValue("");
	}
}
