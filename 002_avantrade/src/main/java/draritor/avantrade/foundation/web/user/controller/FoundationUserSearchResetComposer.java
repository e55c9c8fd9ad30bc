/*
 * Drives a ZK dialog that resets another user's password from the user search screen.
 * doAfterCompose stores the enclosing search window, and init loads the selected user by the
 * nodeId argument and shows its credential name; that loaded user is the state the Save handler
 * reads later. On Save the handler checks that the credential exists, that both password boxes
 * match, and that the password meets the length, character-class and consecutive-character limits
 * read from system parameters, showing one error label for each rule that fails. A passing
 * password is changed, the outcome is shown on a notification page, and a success is also recorded
 * as a user activity.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.avantrade.foundation.model.util.PasswordUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.model.domain.Credential;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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
 * {@code FoundationUserSearchResetComposer} untuk composer reset password
 * 
 */

public class FoundationUserSearchResetComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winUserSearchReset;
	private AbstractMainWindowSearch parent;
	private Textbox txtUserName;
	private Textbox txtPassword;
	private Textbox txtConfirmPassword;
	private Label errPasswordEmpty;
	private Label errPasswordIncorrect;
	private Label errBadPassword;
	private Label errWeakPassword;
	private Label errConsecutiveChars;
	private Label errConfirmPasswordIncorrect;
	private Label errUserNameEmpty;
	private Label errUserNameIncorrect;
	/**
	 * Loaded once in init and reused by the Save handler; it stays null when no user matches the
	 * nodeId, and then Save only shows the empty-username error.
	 */
	private User user;

	private static final Logger log = LogManager
			.getLogger(FoundationUserSearchResetComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this dialog to sit inside an AbstractMainWindowSearch; that parent's
		// search window is the target of Back, and its create page is passed to the notification.
		parent = (AbstractMainWindowSearch) winUserSearchReset.getParent();

		init();
	}

	private void init() throws DraritorException {

		UserEngine userEngine = (UserEngine) ContextHelper
				.getApplicationContext().getBean("userEngine");

		// The nodeId argument must be a UUID or the cast fails; an unknown id leaves user null and
		// the username box empty.
		user = userEngine.loadUser((UUID) arg.get("nodeId"));

		if (user != null) {
			txtUserName.setValue(user.getCredentialName());
		}

	}

	public void onClick$btnSave(Event e) {

		UserEntityManager mgr = (UserEntityManager) ContextHelper
				.getApplicationContext().getBean("userEntityManager");
		String newPassword = txtPassword.getValue();
		// The name comes from the loaded user, not from txtUserName, so editing that box does not
		// change which account is reset.
		String userName = user != null ? user.getCredentialName() : null;

		if (userName == null || userName.isEmpty()) {
			errUserNameEmpty.setVisible(true);
		} else {
			// Hides the labels left from an earlier attempt so that only this attempt's errors
			// show; errPasswordEmpty and errUserNameIncorrect are reset further down once their
			// own checks run.
			errUserNameEmpty.setVisible(false);
			errBadPassword.setVisible(false);
			errWeakPassword.setVisible(false);
			errConsecutiveChars.setVisible(false);
			errPasswordIncorrect.setVisible(false);
			errConfirmPasswordIncorrect.setVisible(false);

			Credential cred = null;

			try {
				// Any exception here leaves cred null, so a failed lookup shows the same
				// incorrect-username label as a missing account.
				cred = mgr.checkUsernameExist(userName);
			} catch (Exception e1) {
				// lookup failure is treated as an unknown user below
			}

			if (cred != null) {
				errUserNameIncorrect.setVisible(false);

				if (newPassword.isEmpty()) {
					errPasswordEmpty.setVisible(true);
				} else {
					errPasswordEmpty.setVisible(false);
					// Both mismatch labels are shown together so that the two boxes are flagged at
					// once.
					if (!newPassword.equals(txtConfirmPassword.getValue())) {
						errPasswordIncorrect.setVisible(true);
						errConfirmPasswordIncorrect.setVisible(true);
					} else {
						try {

							// The minimum, maximum and consecutive-character limits are read on
							// each save as strings and parsed with Integer.valueOf; a non-numeric
							// value throws, ends in the log below and shows no label.
							ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
									.getApplicationContext().getBean(
											"ReferenceLookupEngine");

							// MIN/MAX PASSWORD
							int minLength = Integer.valueOf(refEngine
									.getSysParamById(
											SysParamId.MIN_PASSWORD_LENGTH)
									.getParamValue());
							int maxLength = Integer.valueOf(refEngine
									.getSysParamById(
											SysParamId.MAX_PASSWORD_LENGTH)
									.getParamValue());
							int consChars = Integer.valueOf(refEngine
									.getSysParamById(
											SysParamId.MAX_CONSECUTIVE_CHAR)
									.getParamValue());

							// The messages are filled with the current limits before any check, so
							// a label shown later quotes the numbers that were enforced, for
							// example min 8 and max 20.
							errBadPassword
									.setValue(Labels
											.getLabel("msg.foundation.user.badpassword", //$NON-NLS-1$
													new Object[] { minLength,
															maxLength }));
							errConsecutiveChars
									.setValue(Labels
											.getLabel(
													"msg.foundation.user.consecutivechars", //$NON-NLS-1$
													new Object[] { consChars }));
							// Both length bounds are inclusive: with min 8 and max 20, a 7- or
							// 21-character password is rejected, while 8 and 20 characters pass.
							if (newPassword.length() < minLength
									|| newPassword.length() > maxLength) {
								errBadPassword.setVisible(true);
							} else if (!newPassword
									.matches("^\\w*(?=\\w*\\d)(?=\\w*[a-z])(?=\\w*[A-Z])\\w*$")) {
								// Only word characters are allowed, and the lookaheads need at
								// least one digit, one lowercase and one uppercase letter:
								// Abc12345 passes, abc12345 and Abc-1234 fail.
								errWeakPassword.setVisible(true);
							} else {
								// A true result lets the reset go ahead; false shows the
								// consecutive-characters message with the consChars limit.
								if (PasswordUtil.checkConsecutiveCharsInPassword(
										newPassword, consChars)) {
									Map<String, Object> args = new HashMap<>();
									// The signed-in principal's username and the Yes code of
									// BooleanStatus are passed with the credential; a false return
									// leads to the failure notification.
									if (!PasswordUtil.changePassword(
											cred,
											newPassword,
											SecurityContextHelper
													.getAuthenticatedPrincipal()
													.getUsername(),
											BooleanStatus.Yes.getCode())) {
										args.put(
												"Notification",
												CommonFns
														.getLabel("msg.foundation.user.resetpassword.failed.notify"));
									} else {
										args.put(
												"Notification",
												CommonFns
														.getLabel("msg.foundation.user.resetpassword.success.notify"));

										// An activity is submitted only after a successful change,
										// tagged RESET_PASSWORD and carrying the acting
										// principal's username and session id.
										UserActivityEngine uae = (UserActivityEngine) ContextHelper
												.getApplicationContext()
												.getBean("UserActivityEngine");

										UserActivity activity = new UserActivity();
										activity.setUsername(SecurityContextHelper
												.getAuthenticatedPrincipal()
												.getUsername());

										uae.submitActivity(
												ControlType.Control.RESET_PASSWORD,
												activity,
												SecurityContextHelper
														.getAuthenticatedPrincipal()
														.getSessionId());

									}
									// The notification page is built the same way for success and
									// failure, and it offers a create-new button that points at
									// the parent's create page.
									args.put("new",
											CommonFns
													.getLabel("btn.common.createnew")); //$NON-NLS-1$
									args.put("zul", parent.getCreateZul()); //$NON-NLS-1$
									args.put(
											"title",
											CommonFns
													.getLabel("lbl.foundation.user.resetpassword.changenotify")); //$NON-NLS-1$
									navigateTo(ResourceHelper
											.getFoundationResource("zul.notify"), //$NON-NLS-1$
											args, winUserSearchReset);
								} else {
									errConsecutiveChars.setVisible(true);
								}
							}
						} catch (Exception e1) {
							// Errors from parsing, from the password change or from activity
							// logging are only logged; the dialog stays open and shows no message.
							log.error(e1.getMessage(), e1);
						}
					}
				}
			} else {
				errUserNameIncorrect.setVisible(true);
			}

		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's search window and leaves this dialog's input behind.
		backTo(parent.getWinSearch(), winUserSearchReset);
	}

}
