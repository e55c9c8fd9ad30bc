/*
 * Tests AssetTransferEngine.checkAvailableUnit on a whole order by putting an in-memory DAO
 * subclass in place of the real one. setUp registers the fake under the bean name AssetTransferDAO
 * in a fresh static Spring context. It then writes that context into ContextHelper's private
 * static field, so a lookup of that name through ContextHelper returns the fake. tearDown sets the
 * field back to null so the context does not carry over into other tests.
 */
package draritor.avantrade.order.model.engine;

import static org.junit.Assert.assertEquals;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.order.model.dao.AssetTransferDAO;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * An asset transfer order goes on only when every one of its transfers has the units available.
 */
public class AssetTransferEngineTest {

	/** The holdings, held in memory: transfers listed here lack units. */
	private static class Holdings extends AssetTransferDAO {
		/**
		 * Lookups go through a HashSet, so whether a transfer counts as lacking depends on
		 * AssetTransfer's equals and hashCode.
		 */
		final Set<AssetTransfer> lacking = new HashSet<AssetTransfer>();

		@Override
		public boolean checkAvailableUnit(AssetTransfer assetTransfer) {
			return !lacking.contains(assetTransfer);
		}
	}

	private final Holdings holdings = new Holdings();

	private static void setContext(ApplicationContext context) throws Exception {
		// The field is private and static, so reflection has to open it, and null is passed as the
		// target object.
		Field field = ContextHelper.class.getDeclaredField("applicationContext");
		field.setAccessible(true);
		field.set(null, context);
	}

	@Before
	public void setUp() throws Exception {
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("AssetTransferDAO", holdings);
		setContext(context);
	}

	@After
	public void tearDown() throws Exception {
		setContext(null);
	}

	@Test
	public void oneShortTransferMakesTheWholeOrderInvalid() throws Exception {
		AssetTransfer first = new AssetTransfer();
		AssetTransfer second = new AssetTransfer();
		OrderAssetTransfer order = new OrderAssetTransfer();
		order.setAssetTransfers(Arrays.asList(first, second));
		AssetTransferEngine engine = new AssetTransferEngine();

		assertEquals(ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_VALID, engine.checkAvailableUnit(order));
		// Only first is marked lacking while second still has units, so the INVALID result shows
		// that one short transfer is enough to fail the order.
		holdings.lacking.add(first);
		assertEquals(ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_INVALID, engine.checkAvailableUnit(order));
	}
}
