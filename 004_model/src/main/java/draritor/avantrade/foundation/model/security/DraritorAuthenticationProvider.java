/*
 * Authenticates username/password logins for Spring Security and adds site rules on top of the
 * standard flow. The base class calls retrieveUser to load a DraritorUserDetails through the
 * injected DraritorUserDetailsService, then calls additionalAuthenticationChecks. That method runs
 * its checks in a fixed order: grace-period lockout, workstation/user conflict logging, weekday
 * access window, password comparison with lockout-counter upkeep, the access-window rejection, and
 * finally the expired-password flag. The salt, user details service and encoder are held as
 * fields. setSalt and setUserDetailsService must both run before doAfterPropertiesSet, or startup
 * fails.
 */
package draritor.avantrade.foundation.model.security;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.UserIpConstant;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.avantrade.foundation.model.engine.UserIpEngine;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;
import draritor.security.encoding.DraritorPasswordEncoder;
import draritor.security.userdetails.DraritorUserDetails;
import draritor.security.userdetails.DraritorUserDetailsService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.authentication.dao.SystemWideSaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.util.Assert;

/**
 * The base class supplies the authenticate flow and the messages accessor used for every error
 * text here.
 */
public class DraritorAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {
	
	private static final Logger logger = LogManager.getLogger(DraritorAuthenticationProvider.class);
	
	private DraritorUserDetailsService userDetailsService;
	/**
	 * Defaults to DraritorPasswordEncoder, so wiring an encoder is optional; setPasswordEncoder
	 * replaces it.
	 */
	private PasswordEncoder passwordEncoder = new DraritorPasswordEncoder();
	/**
	 * UTF-8 bytes of the system-wide salt, filled only by setSalt and passed to every
	 * isPasswordValid call.
	 */
	private byte[] staticSalt;
	
	/**
	 * Spring runs this from afterPropertiesSet, so a provider without a salt or user details
	 * service fails at startup with IllegalArgumentException instead of at first login.
	 */
	@Override
	protected void doAfterPropertiesSet() throws Exception {
		Assert.notNull(this.staticSalt, "Salt cannot be null.");
		Assert.notNull(this.userDetailsService, "userDetailsService cannot be null.");
	}
	
	/**
	 * Delegates unchanged; the base class uses this flag to decide whether an unknown username
	 * surfaces as bad credentials.
	 */
	@Override
	public void setHideUserNotFoundExceptions(boolean hideUserNotFoundExceptions) {
		super.setHideUserNotFoundExceptions(hideUserNotFoundExceptions);
	}

	/**
	 * Rejects the login by throwing and accepts it by returning normally. Lockout and
	 * access-window failures throw BadCredentialsException, while a failed lockout reset throws
	 * AuthenticationServiceException. Most lookup and bookkeeping errors are only logged, so a
	 * failing database does not by itself block a correct password.
	 */
	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails,
			UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		
		// Assumes the request details are WebAuthenticationDetails; the remote address is used
		// only in log lines.
		WebAuthenticationDetails detailForIpAddress = (WebAuthenticationDetails) authentication.getDetails();
		String ipAddress = detailForIpAddress.getRemoteAddress();

		// A null password is rejected before any bean lookup or counter change takes place.
		if (authentication.getCredentials() == null) {
			logger.info("================== IP ADDRESS Service Currently Not Available:" + ipAddress);
			throw new BadCredentialsException(messages.getMessage(
					"DraritorAuthenticationProvider.serviceNotAvailable", "Service Currently Not Available"), null);			
		}
		DraritorUserDetails user = (DraritorUserDetails) userDetails;
		String presentedPassword = authentication.getCredentials().toString();
		Credential credential = (Credential) user.getCredential().getOriginal();
		
		// Beans are looked up by name from the application context on every call, so these ids
		// must match the bean definitions.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UserEntityManager userMgr = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
		UserIpEngine userIpEngine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
		
		Credential cred = (Credential) user.getCredential().getOriginal();
		// One instant is captured and reused for the grace check, the time-of-day window and the
		// expiry flag, so all three checks see the same moment.
		Date now = new Date();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(now);
		
		// Lock the account when the password has been expired longer than the grace period
		boolean locked = false;
		
		try {
			Date passwordExpiry = cred.getPasswordExpiry();
			if (passwordExpiry != null) {
				//If the lockout counter is greater than -1, the user can be locked out
				if (this.userDetailsService.getLockoutCount(user.getUserId()) > -1) {
					//Retrieve the grace period and convert it to milliseconds
					long gracePeriod = Long.valueOf(
							refEngine.getSysParamById(SysParamId.GRACE_PERIOD).getParamValue()
							).longValue();
					// Converts days to milliseconds, for example a grace period of 7 gives 7 *
					// 86,400,000 = 604,800,000 ms.
					long gracePeriodMs = gracePeriod * 24 * 60 * 60 * 1000;
					//Calculate the time passed since the password expired
					long calcTime = now.getTime() - passwordExpiry.getTime();
					//If that time exceeds the grace period, lock the account
					if (calcTime > gracePeriodMs) {
						// A failing lockUser is only logged, but locked is still set below, so the
						// login is refused anyway.
						try {							
							userMgr.lockUser(user.getUserId(), true);
						} catch (Exception e) {
							logger.info("================== username: " + userDetails.getUsername() + ",IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
							logger.error(e.getMessage(), e);
						}
						locked = true;
					}
				}
			}
		} catch (DraritorException e) {
			logger.info("================== username: " + userDetails.getUsername() + ",IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
			logger.error("error:"+ e.getMessage(), e);
		}
		
		// No default text is given here, so the rejection message comes entirely from the message
		// source.
		if (locked) {
			logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS locked: " + ipAddress);
			throw new BadCredentialsException(messages.getMessage(
					"AbstractUserDetailsAuthenticationProvider.locked"));
		}
		
		//Check whether the workstation or the user is already in use and log any conflict
		try {
			// Session timeout is stored in minutes, so 30 becomes 1,800,000 ms for checkUserIp.
			// Conflicts found here are logged but never block the login. Only DraritorException is
			// caught, so other exceptions leave the method.
			SysParam sessionTimeout = refEngine.getSysParamById(SysParamId.SESSION_TIMEOUT);
			long interval = Long.valueOf(sessionTimeout.getParamValue()) * 60 * 1000;
			if (authentication.getDetails() instanceof WebAuthenticationDetails) {
				WebAuthenticationDetails details = (WebAuthenticationDetails) authentication.getDetails();
				int checkResult = userIpEngine.checkUserIp(credential.getNodeId(), details.getRemoteAddress(), interval);
				if (checkResult == UserIpConstant.IP_CONFLICT.getCode()) {
					logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error DraritorAuthenticationHandler.workstationInUse: " + ipAddress);
				} else if (checkResult == UserIpConstant.USERNAME_CONFLICT.getCode()) {
					logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error DraritorAuthenticationHandler.userInUse: " + ipAddress);
				}
			}
		} catch (DraritorException e) {
			logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
			logger.error(e.getMessage(), e);
		}
		
		//Checking that the access time is acceptable
		long nowTime = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
			(calendar.get(Calendar.MINUTE) * 60) + 
			(calendar.get(Calendar.SECOND));
		
		// Access is allowed unless a branch denies it. A day whose start or end is null is denied
		// outright. Bounds are inclusive at both ends, and a window whose end precedes its start
		// matches no time.
		boolean haveAccess = true;
		long monStart, monEnd, tueStart, tueEnd, wedStart, wedEnd, thuStart,	thuEnd,
			friStart, friEnd, satStart, satEnd, sunStart, sunEnd;
		// Only one day branch runs, so calling setTime inside it cannot change which day was
		// matched. Example: a Monday window of 08:00–18:00 gives 28,800..64,800 seconds, so a
		// login at 07:59:59 (28,799) is denied.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			if (credential.getAccessTimeMonStart() != null
					&& credential.getAccessTimeMonEnd() != null) {
				// Only the hour, minute and second of the stored date are used; its calendar date
				// is ignored.
				calendar.setTime(credential.getAccessTimeMonStart());
				monStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeMonEnd());
				monEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < monStart || nowTime > monEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			if (credential.getAccessTimeTueStart() != null
					&& credential.getAccessTimeTueEnd() != null) {
				calendar.setTime(credential.getAccessTimeTueStart());
				tueStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeTueEnd());
				tueEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < tueStart || nowTime > tueEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			if (credential.getAccessTimeWedStart() != null
					&& credential.getAccessTimeWedEnd() != null) {
				calendar.setTime(credential.getAccessTimeWedStart());
				wedStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeWedEnd());
				wedEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < wedStart || nowTime > wedEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			if (credential.getAccessTimeThuStart() != null
					&& credential.getAccessTimeThuEnd() != null) {
				calendar.setTime(credential.getAccessTimeThuStart());
				thuStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeThuEnd());
				thuEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < thuStart || nowTime > thuEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			if (credential.getAccessTimeFriStart() != null
					&& credential.getAccessTimeFriEnd() != null) {
				calendar.setTime(credential.getAccessTimeFriStart());
				friStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeFriEnd());
				friEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < friStart || nowTime > friEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			if (credential.getAccessTimeSatStart() != null
					&& credential.getAccessTimeSatEnd() != null) {
				calendar.setTime(credential.getAccessTimeSatStart());
				satStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeSatEnd());
				satEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < satStart || nowTime > satEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			if (credential.getAccessTimeSunStart() != null
					&& credential.getAccessTimeSunEnd() != null) {
				calendar.setTime(credential.getAccessTimeSunStart());
				sunStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				calendar.setTime(credential.getAccessTimeSunEnd());
				sunEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
					(calendar.get(Calendar.MINUTE) * 60) + 
					(calendar.get(Calendar.SECOND));
				
				if (nowTime < sunStart || nowTime > sunEnd) {
					haveAccess = false;
				}
			} else {
				haveAccess = false;
			}
		}
		//Compares provided password with the saved password
		if (!this.passwordEncoder.isPasswordValid(userDetails.getPassword(), 
				presentedPassword, staticSalt)) {

			try {
				// A lockout count of -1 exempts the user, so the counter changes only when it is
				// above -1. Errors here are logged, and bad credentials are still thrown.
				if (this.userDetailsService.getLockoutCount(user.getUserId()) > -1) {
					this.userDetailsService.incrementLockoutCount(user.getUserId());
				}
			} catch (Exception e) {
				logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
				logger.error("Failed to increment lockout count.", e);
			}
			try {
				this.userDetailsService.updateLastAuthenticationFailure(user.getUserId());
			} catch (Exception e) {
				logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error Failed to update last authentication failure: " + ipAddress);
				logger.error("Failed to update last authentication failure.", e);
			}
			logger.info("================== username:" + userDetails.getUsername() + ", IP ADDRESS error Bad credentials: " + ipAddress);
			throw new BadCredentialsException(messages.getMessage(
					"AbstractUserDetailsAuthenticationProvider.badCredentials",
					"Bad credentials"), null);
		} else {
			// Unlike the failure path, a failed reset aborts the login with
			// AuthenticationServiceException, so a stale counter is never left after a successful
			// password.
			try {
				if (this.userDetailsService.getLockoutCount(user.getUserId()) > -1) {
					this.userDetailsService.resetLockoutCount(user.getUserId());
				}
			} catch (Exception e) {
				logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error Failed resetting lockout count: " + ipAddress);
				logger.error("Failed resetting lockout count.", e);
				throw new AuthenticationServiceException("Authentication service is currently not available.", e);
			}
		}
		
		// Thrown only after a correct password, so a caller who sees this message has proven the
		// password.
		if (!haveAccess) {
			logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error DraritorAuthenticationProvider.noAccess: " + ipAddress);
			throw new BadCredentialsException(messages.getMessage(
					"DraritorAuthenticationProvider.noAccess",
					"Access is not permitted at this time"), null);
		}

		// User password is expired and has not been flagged yet:
		// change the expired flag to -1 and update the credential
		if(cred.getPasswordExpiry() != null
				&& cred.getExpiredFlag() == 0){
			try {
				// The flag is set when the expiry date is already past, or when more than the
				// cycle in days has passed since the last change. For example, a cycle of 90 gives
				// 7,776,000,000 ms. Errors are only logged and do not fail the login.
				SysParam passCycle = refEngine.getSysParamById(SysParamId.PASSWORD_EXPIRY_PERIOD);
				long intPassCycle = Long.valueOf(passCycle.getParamValue()).longValue();

				// The last-change test is evaluated only when the expiry date is not yet past. If
				// the last-change date is null, the error falls to the generic catch and the flag
				// stays unchanged.
				if ( 	cred.getPasswordExpiry().compareTo(now)==-1 || 
						(now.getTime() - cred.getLastPasswordChange().getTime() > intPassCycle * 24 * 60 * 60 * 1000)
					)
				{
					cred.setExpiredFlag((short) -1);
					CredentialManager credMgr = this.userDetailsService.getCredentialManager();
					credMgr.updateCredentialById(cred);
				}
			} catch (DraritorException e) {
				logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
				logger.error(e.getMessage(), e);
			} catch (Exception e) {
				logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS error " + e.getMessage() + ": " + ipAddress);
				logger.error(e.getMessage(), e);
			}
		}
		// Returning normally lets the base class finish building the authenticated token.
		logger.info("================== username: " + userDetails.getUsername() + ", IP ADDRESS PASS AUTHENTICATION: " + ipAddress);
	}

	/**
	 * Narrows the return type to DraritorUserDetails, which additionalAuthenticationChecks casts
	 * back to. Repository errors become AuthenticationServiceException so they are not reported as
	 * bad credentials. A null result is treated the same way.
	 */
	@Override
	protected DraritorUserDetails retrieveUser(String username,
			UsernamePasswordAuthenticationToken authentication)
			throws AuthenticationException {
		
		DraritorUserDetails loadedUser;
		try {
			loadedUser = (DraritorUserDetails) this.userDetailsService.loadUserByUsername(username, true);
		} catch (DataAccessException repositoryProblem) {
			throw new AuthenticationServiceException(repositoryProblem.getMessage(), repositoryProblem);
		}
		if (loadedUser == null) {
			throw new AuthenticationServiceException(
					"UserDetailsService returned null, which is an interface contract violation");
		}
		
		return loadedUser;
	}
	
	/**
	 * Converts the system-wide salt string once into bytes. UTF-8 support is required of every
	 * Java platform, so the catch exists only to satisfy the checked exception.
	 */
	public void setSalt(SystemWideSaltSource salt) {
		try {
			staticSalt = salt.getSystemWideSalt().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 encoding is not supported.");
		}
	}
	
	/**
	 * Returns the field itself, so callers share the same array that is used for password checks.
	 */
	protected byte[] getStaticSalt() {
		return staticSalt;
	}

	/**
	 * Replaces the DraritorPasswordEncoder default. The given encoder receives the stored
	 * password, the presented password and staticSalt.
	 */
	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	public PasswordEncoder getPasswordEncoder() {
		return this.passwordEncoder;
	}

	public DraritorUserDetailsService getUserDetailsService() {
		return userDetailsService;
	}

	/**
	 * Required; doAfterPropertiesSet refuses a null value. The service is used for user loading,
	 * lockout counters, failure timestamps and the credential manager.
	 */
	public void setUserDetailsService(DraritorUserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}
}
