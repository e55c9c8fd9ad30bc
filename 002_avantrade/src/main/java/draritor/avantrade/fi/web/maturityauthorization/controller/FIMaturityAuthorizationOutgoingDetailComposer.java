package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Composer untuk halaman detail nilai Pencairan/Maturity Otorisasi
 */
public class FIMaturityAuthorizationOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -7916081671798890144L;
	private static final Logger log = LogManager.getLogger(FIMaturityAuthorizationOutgoingDetailComposer.class);

	// for date and number format
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Uses the plain date format, unlike the summary page, which uses a date-time format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private AbstractMainWindowApproval parent;

	private Window winFIMaturityAuthorizationOutgoingDetail;
	private Label lblContractNo;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblMaturityDate;
	private Label lblFaceValue;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The enclosing window must be an AbstractMainWindowApproval. Registering this window as
		// the detail lets later pages return to it.
		parent = (AbstractMainWindowApproval) winFIMaturityAuthorizationOutgoingDetail.getParent();
		parent.setWinDetail(winFIMaturityAuthorizationOutgoingDetail);

		initTransaction();
	}

	/**
	 * Digunakan untuk menampilkan data detail sesuai dengan data
	 * Settlement Instruction / Settlement Reject Instruction yang dipilih
	 */
	private void initTransaction() {
		// The transaction comes from the "transaction" argument set by the summary page's contract
		// link. When it is null, every label is left empty.
		Transaction transaction = (Transaction) arg.get("transaction");
		log.debug("transaction : " + transaction);

		if (transaction != null) {
			lblContractNo.setValue(transaction.getContractNo());

			// get Product nv with valid productId
			Product product = getProductById(transaction.getProductId());
			// A missing product leaves the code, name, currency and maturity date empty, but the
			// face value is still shown.
			if (product != null) {
				lblSecurityCode.setValue(product.getProductCode());
				lblSecurityName.setValue(product.getProductName());

				// get Currency nv with valid currencyCode
				Currency currency = getCurrencyByCode(product.getCurrency());
				// A missing currency leaves only the currency label empty.
				if (currency != null) {
					lblCurrency.setValue(currency.getCurrencyName());
				}

				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
			}
			lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
		}
	}

	/**
	 * Untuk mendapatkan nv Product berdasarkan Product Id
	 * 
	 * @param productId
	 * @return Product
	 */
	private Product getProductById(UUID productId) {
		// A DraritorException is logged and null is returned, which initTransaction checks for.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}

		return product;
	}

	/**
	 * Untuk mendapatkan nv Currency berdasarkan currencyCode
	 * 
	 * @param currencyCode
	 * @return Currency
	 */
	private Currency getCurrencyByCode(String currencyCode) {
		// A DraritorException is logged and null is returned, so the currency label stays empty.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		Currency currency = null;
		try {
			currency = refEngine.getCurrencyByCode(currencyCode);
		} catch (DraritorException e) {
			log.error(e);
		}

		return currency;
	}

	public void onClick$btnBack(Event e) {
		// Returns to the summary window that the summary composer registered on the shared parent.
		backTo(parent.getWinSummary(), winFIMaturityAuthorizationOutgoingDetail);
	}
}
