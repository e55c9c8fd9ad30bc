/*
 * Builds the authenticated principal after a directory bind by combining directory attributes with
 * application lookups. mapUserFromContext gets the login's branch and group codes, reads contact
 * attributes and fourteen weekly access-time values, falling back to system-parameter login times,
 * and picks up password-policy data. It then checks branch and group through several engines
 * fetched by bean name, creates or refreshes the user record, and finally asks
 * DraritorLDAPUserDetailsService for authorities and credential. A lookup error, or a missing
 * branch, group or mapping, ends the login with BadCredentialsException, while bad time values are
 * only logged.
 */
package draritor.avantrade.foundation.model.security;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.ppolicy.PasswordPolicyResponseControl;
import org.springframework.security.ldap.userdetails.LdapUserDetailsMapper;

/**
 * Spring Security LDAP mapper overridden so that each login both returns a DraritorLDAPUserDetails
 * and, as a side effect, inserts or updates the user in the application's user store through
 * UserEngine.
 */
public class DraritorLDAPUserDetailsContextMapper extends LdapUserDetailsMapper {
	
	/**
	 * Per-instance logger; each step logs progress and failures here before an exception is
	 * rethrown as BadCredentialsException.
	 */
	private final Log logger = LogFactory.getLog(DraritorLDAPUserDetailsContextMapper.class);
	/**
	 * Names of attributes on the bound directory entry; each day has a start and an end name,
	 * fourteen in all, and their values are parsed in the HH.mm.ss form.
	 */
	private static final String branchAttributeName = "branchalias",
			groupAttributeName = "wmsgroup",
			passwordAttributeName = "userPassword",
			mobilePhoneAttributeName = "mobilephone",
			emailAttributeName = "mail",
			superVisorAttributeName = "supervisorname",
			
			startAccessTimeMondayAttributeName= "wmsmonstart",
			endAccessTimeMondayAttributeName= "wmsmonend",
			
			startAccessTimeTuesdayAttributeName= "wmstuestart",
			endAccessTimeTuesdayAttributeName= "wmstueend",
			
			startAccessTimeWednesdayAttributeName= "wmswedstart",
			endAccessTimeWednesdayAttributeName= "wmswedend",
			
			startAccessTimeThursdayAttributeName= "wmsthustart",
			endAccessTimeThursdayAttributeName= "wmsthuend",
			
			startAccessTimeFridayAttributeName= "wmsfristart",
			endAccessTimeFridayAttributeName= "wmsfriend",
			
			startAccessTimeSaturdayAttributeName= "wmssatstart",
			endAccessTimeSaturdayAttributeName= "wmssatend",
			
			startAccessTimeSundayAttributeName= "wmssunstart",
			endAccessTimeSundayAttributeName= "wmssunend";	
		
		/**
		 * Audit name written into the created-by, last-updated-by and last-approved-by fields of
		 * the records this mapper saves.
		 */
		private static final String SYSTEM = "SYSTEM";
		/**
		 * Supplies the lockout count of existing users and, at the end of mapping, the authorities
		 * and credential of the returned details; mapping calls it directly, so it must be set
		 * through the constructor.
		 */
		private DraritorLDAPUserDetailsService draritorLDAPUserDetailsService = null;		
		
		/**
		 * Resolves the text of each rejection; every call passes a message key plus an English
		 * default that is returned when the key has no message.
		 */
		private MessageSourceAccessor messages = SpringSecurityMessageSource.getAccessor();

    public DraritorLDAPUserDetailsContextMapper( DraritorLDAPUserDetailsService draritorLDAPUserDetailsService ) {
        this.draritorLDAPUserDetailsService = draritorLDAPUserDetailsService;
    }
	
	/**
	 * Order matters here: branch and group codes must exist before anything else, the time values
	 * are computed before the user record is written so the record and the essence get the same
	 * values, and the service lookup runs last, after the insert or update. The returned
	 * authorities come from that service lookup.
	 */
	@Override
	public UserDetails mapUserFromContext(DirContextOperations ctx,
			String username, Collection<? extends GrantedAuthority> authorities) {
		
		String dn = ctx.getNameInNamespace();
		
		logger.debug("Mapping user details from context with DN: " + dn);

		// Builder that collects every value below; createUserDetails at the end turns it into the
		// returned principal.
		DraritorLDAPUserDetails.DraritorEssence essence = new DraritorLDAPUserDetails.DraritorEssence();
		essence.setDn(dn);
		// Access-time attributes are read as hours.minutes.seconds, so "17.30.00" becomes 17:30:00
		// on 1 Jan 1970 in the JVM default zone. Parsing is lenient, so "25.00.00" rolls over to
		// 01:00:00 on 2 Jan. Text after a valid prefix is ignored. One formatter per login.
		SimpleDateFormat format = new SimpleDateFormat("HH.mm.ss");

		// When the directory returns a password it is converted by the inherited mapPassword and
		// kept on the essence; when it does not, the essence gets no password and passwordValue
		// becomes the random string used for a newly created record.
		Object passwordValue = ctx.getObjectAttribute(passwordAttributeName);
		
		if (passwordValue != null) {
			essence.setPassword(mapPassword(passwordValue));
		} else {
			// a random credential, known to no one, when the directory returns no password
			passwordValue = UUID.randomUUID().toString();
		}
		
		Object branchCode = null;
		
		// Engines are fetched from the application context by bean name on each call, so these
		// names ("branchEngine", "GroupEngine", "ReferenceLookupEngine", "GroupManager",
		// "userEngine") must match the context's bean definitions exactly, case included.
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		
		try {
			// The branch code comes from the application by login id, not from the directory; a
			// lookup error and a null result both reject the login with the generic
			// bad-credentials message, so a login unknown to the application is refused even
			// though the directory accepted it.
			branchCode = branchEngine.getBranchCodeByUserLoginId(username);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.badCredentials", "Bad credentials"), null);
		}
		
		if (branchCode == null) {
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.badCredentials", "Bad credentials"), null);
		} else {
			logger.info("branchCode : " + branchCode);
		}
		
		Object groupCode = null;
		
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		
		try {
			// Same rule for the group: its name comes from GroupEngine by login id, and an error
			// or null result rejects the login as bad credentials.
			groupCode = groupEngine.getGroupNameByLoginId(username);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.badCredentials", "Bad credentials"), null);
		}
		
		if (groupCode == null) {
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.badCredentials", "Bad credentials"), null);
		} else {
			logger.info("groupCode : " + groupCode);
		}
				
		logger.info("username : " + username);
		
		// Optional contact attributes; a missing one becomes an empty string so the later toString
		// calls never see null.
		Object mobilePhone = ctx.getObjectAttribute(mobilePhoneAttributeName);
		if (mobilePhone == null) {
			mobilePhone = "";
		}
		
		Object supervisor = ctx.getObjectAttribute(superVisorAttributeName);
		if (supervisor == null) {
			supervisor = "";
		}
		Object email = ctx.getObjectAttribute(emailAttributeName);
		if (email == null) {
			email = "";
		}		
		
		// The user name is the login name passed in, not a directory attribute.
		essence.setUsername(username);
		
		essence.setGroupCode(groupCode.toString());
		essence.setBranchCode(branchCode.toString());
		essence.setMobilePhone(mobilePhone.toString());
		essence.setSupervisor(supervisor.toString());
		essence.setEmail(email.toString());
		
		// START_LOGIN_TIME and END_LOGIN_TIME give the default window for any day the directory
		// leaves unset or unparseable; failing to read either one aborts with the cannot-process
		// message.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		SysParam startdate = null, enddate = null;
		
		try {
			startdate = refEngine.getSysParamById(SysParamId.START_LOGIN_TIME);
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(),e1);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
		}
		
		try {
			enddate = refEngine.getSysParamById(SysParamId.END_LOGIN_TIME);
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(),e1);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
		}
		
		// Each of the fourteen blocks below follows one pattern: parse the directory attribute,
		// and if it is absent or fails to parse, parse the matching system parameter instead. For
		// example a wmsmonstart of "08.00.00" gives 08:00 on 1 Jan 1970; with no wmsmonstart and a
		// START_LOGIN_TIME of "07.30.00" the result is 07:30. If both fail, the error is logged,
		// the essence field stays unset and the local stays null, and that null is later written
		// to the user record.
		Object accessTime = ctx.getObjectAttribute(startAccessTimeMondayAttributeName);
		Date dtTimeStartMon = null;
		
		if (accessTime != null) {
			try {
				dtTimeStartMon = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeStartMon != null) {
			essence.setAccessMonStart(dtTimeStartMon);
		} else {
			try {
				dtTimeStartMon = format.parse(startdate.getParamValue());
				essence.setAccessMonStart(dtTimeStartMon);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}
		
		// End times fall back to END_LOGIN_TIME, never to the start parameter.
		accessTime = ctx.getObjectAttribute(endAccessTimeMondayAttributeName);
		Date dtTimeEndMon = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndMon = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeEndMon != null) {
			essence.setAccessMonEnd(dtTimeEndMon);
		} else {
			try {
				dtTimeEndMon = format.parse(enddate.getParamValue());
				essence.setAccessMonEnd(dtTimeEndMon);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		// Tuesday through Sunday repeat the Monday pattern with their own attribute names; the
		// locals are kept because the user record is filled from them further down.
		accessTime = ctx.getObjectAttribute(startAccessTimeTuesdayAttributeName);
		Date dtTimeStartTue = null;
		
		if (accessTime != null) {
			try {
				dtTimeStartTue = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeStartTue != null) {
			essence.setAccessTueStart(dtTimeStartTue);
		} else {
			try {
				dtTimeStartTue = format.parse(startdate.getParamValue());
				essence.setAccessTueStart(dtTimeStartTue);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		accessTime = ctx.getObjectAttribute(endAccessTimeTuesdayAttributeName);
		Date dtTimeEndTue = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndTue = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeEndTue != null) {
			essence.setAccessTueEnd(dtTimeEndTue);
		} else {
			try {
				dtTimeEndTue = format.parse(enddate.getParamValue());
				essence.setAccessTueEnd(dtTimeEndTue);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		accessTime = ctx.getObjectAttribute(startAccessTimeWednesdayAttributeName);
		Date dtTimeStartWed = null;
		
		if (accessTime != null) {
			try {
				dtTimeStartWed = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeStartWed != null) {
			essence.setAccessWedStart(dtTimeStartWed);
		} else {			
			try {
				dtTimeStartWed = format.parse(startdate.getParamValue());
				essence.setAccessWedStart(dtTimeStartWed);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		accessTime = ctx.getObjectAttribute(endAccessTimeWednesdayAttributeName);
		Date dtTimeEndWed = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndWed = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeEndWed != null) {
			essence.setAccessWedEnd(dtTimeEndWed);
		} else {			
			try {
				dtTimeEndWed = format.parse(enddate.getParamValue());
				essence.setAccessWedEnd(dtTimeEndWed);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}
		
		accessTime = ctx.getObjectAttribute(startAccessTimeThursdayAttributeName);
		Date dtTimeStartThu = null;
		
		if (accessTime != null) {
			try {
				dtTimeStartThu = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeStartThu != null) {
			essence.setAccessThuStart(dtTimeStartThu);
		} else {		
			try {
				dtTimeStartThu = format.parse(startdate.getParamValue());
				essence.setAccessThuStart(dtTimeStartThu);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		accessTime = ctx.getObjectAttribute(endAccessTimeThursdayAttributeName);
		Date dtTimeEndThu = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndThu = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeEndThu != null) {
			essence.setAccessThuEnd(dtTimeEndThu);
		} else {			
			try {
				dtTimeEndThu = format.parse(enddate.getParamValue());
				essence.setAccessThuEnd(dtTimeEndThu);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}
		
		accessTime = ctx.getObjectAttribute(startAccessTimeFridayAttributeName);
		Date dtTimeStartFri = null;

		if (accessTime != null) {
			try {
				dtTimeStartFri = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		if (dtTimeStartFri != null) {
			essence.setAccessFriStart(dtTimeStartFri);
		} else {			
			try {
				dtTimeStartFri = format.parse(startdate.getParamValue());
				essence.setAccessFriStart(dtTimeStartFri);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}
		
		accessTime = ctx.getObjectAttribute(endAccessTimeFridayAttributeName);
		Date dtTimeEndFri = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndFri = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		if (dtTimeEndFri != null) {
			essence.setAccessFriEnd(dtTimeEndFri);
		} else {
			try {
				dtTimeEndFri = format.parse(enddate.getParamValue());				
				essence.setAccessFriEnd(dtTimeEndFri);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}
		
		accessTime = ctx.getObjectAttribute(startAccessTimeSaturdayAttributeName);
		Date dtTimeStartSat = null;
		
		if (accessTime != null) {
			try {
				dtTimeStartSat = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeStartSat != null) {
			essence.setAccessSatStart(dtTimeStartSat);
		} else {
			try {
				dtTimeStartSat = format.parse(startdate.getParamValue());
				essence.setAccessSatStart(dtTimeStartSat);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		accessTime = ctx.getObjectAttribute(endAccessTimeSaturdayAttributeName);
		Date dtTimeEndSat = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndSat = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeEndSat != null) {
			essence.setAccessSatEnd(dtTimeEndSat);
		} else {
			try {
				dtTimeEndSat = format.parse(enddate.getParamValue());
				essence.setAccessSatEnd(dtTimeEndSat);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}
		
		// Sunday is the last block; after it every local time value is final and is copied
		// unchanged to the user record in both the create and the refresh branch.
		accessTime = ctx.getObjectAttribute(startAccessTimeSundayAttributeName);
		Date dtTimeStartSun = null;
		
		if (accessTime != null) {
			try {
				dtTimeStartSun = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeStartSun != null) {
			essence.setAccessSunStart(dtTimeStartSun);
		} else {
			try {
				dtTimeStartSun = format.parse(startdate.getParamValue());
				essence.setAccessSunStart(dtTimeStartSun);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		accessTime = ctx.getObjectAttribute(endAccessTimeSundayAttributeName);
		Date dtTimeEndSun = null;
		
		if (accessTime != null) {
			try {
				dtTimeEndSun = format.parse(accessTime.toString());
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		} 
		
		if (dtTimeEndSun != null) {
			essence.setAccessSunEnd(dtTimeEndSun);
		} else {
			try {
				dtTimeEndSun = format.parse(enddate.getParamValue());
				essence.setAccessSunEnd(dtTimeEndSun);
			} catch (ParseException e) {
				logger.error(e.getMessage(),e);
			}
		}

		// The password-policy response, if the bind produced one, is read from the context under
		// the control's OID and supplies the time before expiry and the grace logins left.
		PasswordPolicyResponseControl ppolicy = (PasswordPolicyResponseControl) ctx.getObjectAttribute(PasswordPolicyResponseControl.OID);
		
		if (ppolicy != null) {
			essence.setTimeBeforeExpiration(ppolicy.getTimeBeforeExpiration());
			essence.setGraceLoginsRemaining(ppolicy.getGraceLoginsRemaining());
		} else {
			essence.setTimeBeforeExpiration(Integer.MAX_VALUE); // Don't show any warnings
			// Grace logins are likewise set to the largest int, so no limit is reported.
			essence.setGraceLoginsRemaining(Integer.MAX_VALUE);
		}

		logger.info("check branch");
		UUID contextId = null;
		Branch branch = null;
		try {
			// The code is resolved to a Branch whose id becomes the context id of both the user
			// record and the returned details.
			branch = branchEngine.searchBranchByCode(branchCode.toString());
			contextId = branch.getBranchId();
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
		}
		
		// A null branch rejects the login with a branch-specific message instead of the generic
		// one.
		if (branch == null) {
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.userBranchNotFound", "Invalid user's branch"), null);
		}
		
		logger.info("check group");
		
		NodeGroup nodeGroup = null;
		
		GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
		
		// Any exception is caught here, not only DraritorException, and it ends in the cannot-process
		// message.
		try {
			// The entity group is looked up by group name together with the branch id.
			nodeGroup = groupManager.getGroup(groupCode.toString(), branch.getBranchId());
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
		}
		
		UUID entityGroupId = null;
		
		// A missing entity group rejects with the group-specific message; otherwise its id is
		// mapped to the application Group next.
		if (nodeGroup != null) {
			entityGroupId = nodeGroup.getGroupId();
		} else {
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.userGroupNotFound", "Invalid user's group"), null);
		}
		
		Group group = null;
		
		try {
			// getMappedGroup turns the entity group id into the application Group whose id goes on
			// the user record; a null mapping also gives the group-specific rejection.
			group = groupEngine.getMappedGroup(entityGroupId);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
		}
		
		if (group == null) {
			throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.userGroupNotFound", "Invalid user's group"), null);
		}
		
		logger.info("check user");
		
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		
		User user = null;
		
			try {
				// A load error rejects the login; a null result means the login is new to the
				// application and leads to creating the record below.
				user = userEngine.loadUserByUsername(username);
			} catch (DraritorException e) {
				logger.error(e.getMessage(),e);
				throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Bad credentials"), null);
			}
	
		// One timestamp shared by every audit date set below, so the created, updated, approved
		// and version dates written by one login are equal.
		Date now = new Date();
		
		if (user == null) {
			// First login: a new record with a random node id, the login as both credential name
			// and user name, Active status, not deleted, the resolved branch, entity group and
			// group, and a lockout count of 0.
			user = new User();
			user.setNodeId(UUID.randomUUID());
			user.setCredentialName(username);
			user.setUserName(username);
			user.setContextId(branch.getBranchId());
			user.setSupervisorId(null);
			
			user.setEmail(StringUtil.nullStr(email.toString()));
			user.setMobilePhoneNo(StringUtil.nullStr(mobilePhone.toString()));
			user.setUserStatus(Status.Active.getCode());
			user.setDeleteStatus(BooleanStatus.No.getCode());
			user.setEntityGroupId(entityGroupId);
			user.setCredentialPassword(passwordValue.toString());
			user.setGroupId(group.getGroupId());
						
			user.setCredentialPassword(mapPassword(passwordValue));
			user.setCreatedBy(SYSTEM);
			user.setCreatedDate(now);
			user.setLastUpdatedBy(SYSTEM);
			user.setLastUpdatedDate(now);
			user.setLastApprovedBy(SYSTEM);
			user.setLastApprovedDate(now);
			user.setLastVersionDate(now);
			
			if (startdate == null || enddate == null) {
				throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
			} else {				
				user.setAccessTimeMonStart(dtTimeStartMon); 
				user.setAccessTimeMonEnd(dtTimeEndMon);
				user.setAccessTimeTueStart(dtTimeStartTue); 
				user.setAccessTimeTueEnd(dtTimeEndTue);
				user.setAccessTimeWedStart(dtTimeStartWed); 
				user.setAccessTimeWedEnd(dtTimeEndWed);
				user.setAccessTimeThuStart(dtTimeStartThu); 
				user.setAccessTimeThuEnd(dtTimeEndThu);
				user.setAccessTimeFriStart(dtTimeStartFri); 
				user.setAccessTimeFriEnd(dtTimeEndFri);
				user.setAccessTimeSatStart(dtTimeStartSat); 
				user.setAccessTimeSatEnd(dtTimeEndSat);
				user.setAccessTimeSunStart(dtTimeStartSun); 
				user.setAccessTimeSunEnd(dtTimeEndSun);
			}
			
			user.setLockoutCount(0);
			
			logger.info("user : " + user);
			
			try {
 				// An insert failure aborts the login, so no details are returned for a user that
 				// could not be stored.
 				userEngine.insertUser(user);
			} catch (DraritorException e) {
				logger.error(e.getMessage(),e);
				throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
			}
			
		} else {
			// Each login refreshes an existing record from the directory and the lookups. The
			// supervisor is cleared, the status is forced to Active and the delete flag to No, and
			// the created fields are kept as stored.
			user.setContextId(branch.getBranchId());
			
			user.setSupervisorId(null);
			user.setEmail(StringUtil.nullStr(email.toString()));
			user.setMobilePhoneNo(StringUtil.nullStr(mobilePhone.toString()));
			user.setUserStatus(Status.Active.getCode());
			user.setDeleteStatus(BooleanStatus.No.getCode());
			user.setEntityGroupId(entityGroupId);
			user.setCredentialPassword(passwordValue.toString());
			user.setGroupId(group.getGroupId());
			
			user.setCredentialPassword(null);
			
			user.setLastUpdatedBy(SYSTEM);
			user.setLastUpdatedDate(now);
			user.setLastApprovedBy(SYSTEM);
	        user.setLastApprovedDate(now);
			user.setLastVersionDate(now);
			
			try {
				// The lockout count is taken from the service by node id; a failure is only
				// logged, and the count loaded with the record stays.
				user.setLockoutCount(draritorLDAPUserDetailsService.getLockoutCount(user.getNodeId()));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			// These values are rewritten on every login, so a change to a directory access-time
			// attribute or to the system parameters reaches the record at the user's next login.
			user.setAccessTimeMonStart(dtTimeStartMon); 
			user.setAccessTimeMonEnd(dtTimeEndMon);
			user.setAccessTimeTueStart(dtTimeStartTue); 
			user.setAccessTimeTueEnd(dtTimeEndTue);
			user.setAccessTimeWedStart(dtTimeStartWed); 
			user.setAccessTimeWedEnd(dtTimeEndWed);
			user.setAccessTimeThuStart(dtTimeStartThu); 
			user.setAccessTimeThuEnd(dtTimeEndThu);
			user.setAccessTimeFriStart(dtTimeStartFri); 
			user.setAccessTimeFriEnd(dtTimeEndFri);
			user.setAccessTimeSatStart(dtTimeStartSat); 
			user.setAccessTimeSatEnd(dtTimeEndSat);
			user.setAccessTimeSunStart(dtTimeStartSun); 
			user.setAccessTimeSunEnd(dtTimeEndSun);
			
			logger.info("user : " + user);
			
			try {
 				// An update failure aborts the login with the cannot-process message.
 				userEngine.updateUser(user);
 			} catch (DraritorException e) {
 				logger.error(e.getMessage(),e);
				throw new BadCredentialsException(messages.getMessage("LdapAuthenticationProvider.cannotProcessLogin", "Can't process login. Please contact administrator"), null);
			}
		}
		
		// Authorities and credential come from the service's view of the user, loaded after the
		// record was written; the cast expects the service to return DraritorLDAPUserDetails.
		DraritorLDAPUserDetails userDetails = (DraritorLDAPUserDetails) draritorLDAPUserDetailsService.loadUserByUsername(username);
        
		for (GrantedAuthority authority : userDetails.getAuthorities()) {
			essence.addAuthority(authority);
		}

        // The essence holds the DN, directory values, time values, policy data and these
        // authorities; the built details then receive the service's credential and the branch id
        // as context id.
        DraritorLDAPUserDetails draritorUserDetails = essence.createUserDetails();
        draritorUserDetails.setCredential(userDetails.getCredential());
        draritorUserDetails.setContextId(contextId);

        return draritorUserDetails;
	}
}
