package draritor.avantrade.sinvest.model.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.FileUploadDAO;
import draritor.avantrade.sinvest.model.dao.UploadIfuaSuspensionDAO;
import draritor.avantrade.sinvest.model.dao.UploadIfuaSuspensionMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * The IFUA suspension upload job refuses a file before reading a row: a name that is not an Excel
 * workbook, or a file name already uploaded once.
 */
public class UploadIfuaSuspensionEngineTest {

	private static final String IFUA = "IFUA Suspension Inquiry";

	/** The upload register, held in memory. */
	private static class Uploads extends FileUploadDAO {
		final List<String> known = new ArrayList<String>();
		final List<String> asked = new ArrayList<String>();

		@Override
		public int checkDuplicateIfuaFilename(String fileName) {
			asked.add(fileName);
			return known.contains(fileName) ? 1 : 0;
		}
	}

	private final Uploads uploads = new Uploads();
	private final UploadIfuaSuspensionEngine engine = new UploadIfuaSuspensionEngine();

	private static void setContext(ApplicationContext context) throws Exception {
		Field field = ContextHelper.class.getDeclaredField("applicationContext");
		field.setAccessible(true);
		field.set(null, context);
	}

	@Before
	public void setUp() throws Exception {
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("FileUploadDAO", uploads);
		setContext(context);
	}

	@After
	public void tearDown() throws Exception {
		setContext(null);
	}

	@Test
	public void fileThatIsNotAWorkbookIsRefusedUnlooked() throws Exception {
		Map<String, Object> result = engine.processImportFile("ifua_20260501.csv", IFUA, null, null);
		assertEquals(ReturnCode.INVALID_FILE_FORMAT, result.get("returnCode"));
		assertTrue(uploads.asked.isEmpty());
	}

	@Test
	public void fileNameUploadedBeforeIsRefused() throws Exception {
		uploads.known.add("ifua_20260501.xlsx");
		Map<String, Object> result = engine.processImportFile("ifua_20260501.xlsx", IFUA, null, null);
		assertEquals(ReturnCode.DUPLICATE_IFUA_FILE, result.get("returnCode"));
		assertEquals("ifua_20260501.xlsx", uploads.asked.get(0));
		// a new workbook of another file type passes both checks and imports nothing
		assertTrue(engine.processImportFile("ifua_20260502.xls", "NAV", null, null).isEmpty());
	}

	@Test
	public void aSuspensionUpdateSendsTheFlagAndTheIfua() {
		final List<Object> sent = new ArrayList<Object>();
		final Object mapper = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UploadIfuaSuspensionMapper.class },
				(proxy, method, args) -> sent.addAll(Arrays.asList((Object[]) args[0])) ? 1 : 0);
		UploadIfuaSuspensionDAO dao = new UploadIfuaSuspensionDAO() {
			@Override
			protected SqlSession getSession() {
				return (SqlSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SqlSession.class },
						(proxy, method, args) -> mapper);
			}
		};
		dao.updateSubscriptionSuspension("SA001100101F0001", -1);
		dao.updateRedemptionSuspension("SA001100201C0001", 0);
		assertEquals(Arrays.<Object>asList(-1, "SA001100101F0001", 0, "SA001100201C0001"), sent);
	}
}
