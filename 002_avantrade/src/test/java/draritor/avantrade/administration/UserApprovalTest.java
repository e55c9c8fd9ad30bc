package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.sys.SessionsCtrl;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.NodeManager;

/**
 * Users created and deleted with approval through UserEngine and the approval engine, as the user
 * screens call them, on the shipped context, schema and seed (H2 in memory). UserEntityManager reads
 * its beans through the current ZK session's servlet context, which a web request would hold.
 */
public class UserApprovalTest extends ApprovalTestSupport {

	private static final UUID OPERATOR = UUID.fromString("71500000-0000-0000-0002-000000000001");

	@BeforeClass
	public static void loadConfiguration() {
		ApprovalTestSupport.loadConfiguration();
		GenericWebApplicationContext web = new GenericWebApplicationContext();
		web.setParent(ContextHelper.getApplicationContext());
		web.refresh();
		final ServletContext servletContext = proxy(ServletContext.class,
				WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, web);
		final WebApp webApp = proxy(WebApp.class, "getNativeContext", servletContext);
		SessionsCtrl.setCurrent(proxy(Session.class, "getWebApp", webApp));
	}

	/** An object of the interface whose method (or attribute) of that name gives the value. */
	private static <T> T proxy(Class<T> type, final String name, final Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				boolean asked = method.getName().equals(name) || (args != null && args.length == 1 && name.equals(args[0]));
				return asked ? value : null;
			}
		}));
	}

	private static UserEngine engine() {
		return (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, String loginName) {
		return find(list, payload -> loginName.equals(((User) payload).getCredentialName()));
	}

	/** A new user of the group OPERATOR, as FoundationUserCreateConfirmComposer builds it. */
	private static User newUser(String loginName) throws Exception {
		User user = new User();
		user.setNodeId(UUID.randomUUID());
		user.setCredentialName(loginName);
		user.setUserName("Teller " + loginName);
		user.setContextId(HEAD_OFFICE);
		user.setEmail(loginName + "@example.com");
		user.setMobilePhoneNo("0812345678");
		user.setEntityGroupId(OPERATOR);
		user.setGroupId(((GroupEngine) ContextHelper.getBean("GroupEngine")).getMappedGroup(OPERATOR).getGroupId());
		user.setCredentialPassword("Avantrade1");
		user.setUserStatus((short) 1);
		user.setDeleteStatus((short) 0);
		return user;
	}

	private static ReturnCode approve(TransactionType type, String loginName) throws Exception {
		login(CHECKER, "checker");
		AVMApplicationData pending = find((ContextHelper.getBean(AVMEngine.class))
				.getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), loginName);
		assertNotNull(pending);
		return engine().authorizeUser(pending);
	}

	@Test
	public void createWithApprovalThenDelete() throws Exception {
		login(ADMIN, "admin");
		User user = newUser("teller1");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitUser(TransactionType.CREATE_USER, user, user, null));
		assertEquals("the login name is reserved while it waits", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitUser(TransactionType.CREATE_USER, newUser("teller1"), null, null));
		assertNull(engine().loadUserByUsername("teller1"));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approve(TransactionType.CREATE_USER, "teller1"));
		User stored = engine().loadUser(user.getNodeId());
		assertEquals("Teller teller1", stored.getUserName());
		assertEquals(1, engine().countUser("teller1", "", OPERATOR));
		assertEquals("the user is a member of its entity group", OPERATOR,
				((NodeManager) ContextHelper.getBean("NodeManager")).getUserGroup(user.getNodeId()).get(0).getGroupId());

		login(ADMIN, "admin");
		User deleted = engine().loadUserByUsername("teller1");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitUser(TransactionType.DELETE_USER, deleted, null, deleted));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approve(TransactionType.DELETE_USER, "teller1"));
		assertNull(engine().loadUser(user.getNodeId()));
		assertEquals(0, engine().countUser("teller1", "", null));
	}

	@Test
	public void takenLoginNameAndStaleEditAreRefused() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine().submitUser(TransactionType.CREATE_USER, newUser("Checker"), null, null));
		User checker = engine().loadUserByUsername("checker");
		checker.setLastVersionDate(new java.util.Date(0L));
		assertEquals(ReturnCode.INVALID_DATA_VERSION, engine().submitUser(TransactionType.UPDATE_USER, checker, checker, checker));
	}

	/** A reset (expired flag Yes) leaves the new password expired, so the next login asks for a new one; the user's own change does not. */
	@Test
	public void resetPasswordIsExpired() throws Exception {
		login(ADMIN, "admin");
		User user = newUser("teller3");
		engine().submitUser(TransactionType.CREATE_USER, user, user, null);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approve(TransactionType.CREATE_USER, "teller3"));
		UUID teller = user.getNodeId();
		UserEntityManager entity = (UserEntityManager) ContextHelper.getBean("userEntityManager");
		CredentialManager credentials = (CredentialManager) ContextHelper.getBean("CredentialManager");
		entity.changePassword(teller, "Reset2024!", null, "admin", BooleanStatus.Yes.getCode());
		assertEquals(BooleanStatus.Yes.getCode(), credentials.getCredential(teller).getExpiredFlag());
		entity.changePassword(teller, "Changed2024!", null, "teller3", BooleanStatus.No.getCode());
		assertEquals(BooleanStatus.No.getCode(), credentials.getCredential(teller).getExpiredFlag());

		login(ADMIN, "admin");
		User stored = engine().loadUser(teller);
		engine().submitUser(TransactionType.DELETE_USER, stored, null, stored);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approve(TransactionType.DELETE_USER, "teller3"));
	}

	/** A reset while an edit waits for approval: the approved edit keeps the reset password. */
	@Test
	public void editApprovedAfterResetKeepsResetPassword() throws Exception {
		login(ADMIN, "admin");
		User user = newUser("teller2");
		engine().submitUser(TransactionType.CREATE_USER, user, user, null);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approve(TransactionType.CREATE_USER, "teller2"));

		login(ADMIN, "admin");
		User edited = engine().loadUser(user.getNodeId());
		edited.setMobilePhoneNo("0899999999");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitUser(TransactionType.UPDATE_USER, edited, edited, engine().loadUser(user.getNodeId())));
		UserEntityManager entity = (UserEntityManager) ContextHelper.getBean("userEntityManager");
		entity.changePassword(user.getNodeId(), "Reset2024!", null, "admin", (short) 0);

		approve(TransactionType.UPDATE_USER, "teller2");
		User stored = engine().loadUser(user.getNodeId());
		assertEquals("0899999999", stored.getMobilePhoneNo());
		assertTrue("the reset password", entity.checkOldPassword(stored.getCredentialPassword(), "Reset2024!"));

		login(ADMIN, "admin");
		engine().submitUser(TransactionType.DELETE_USER, stored, null, stored);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approve(TransactionType.DELETE_USER, "teller2"));
	}
}
