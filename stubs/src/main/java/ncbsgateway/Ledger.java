// Stands in for the core-banking ledger behind the bank's REST gateway (NCBS/BDI); see NcbsGateway.
package ncbsgateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway stand-in's own ledger: customers (CIF) and their accounts with type, currency, status
 * and balance, the holds (earmarks) placed on accounts, and the postings of journals and transfers.
 * Loaded from a semicolon-separated file, one account a line:
 * {@code cif;customerName;accountNo;mcaAccountNo;type;currency;isoNumericCurrency;status;balance;jointFlag;dueDate}
 * (a GL account has an empty cif), a person's accounts followed by
 * {@code ;gender;firstName;middleName;lastName} (gender M or F). Every method is synchronized: the HTTP server calls it from
 * several threads.
 */
public class Ledger {

	/** One account of the ledger. */
	public static class Account {
		public String cif;
		public String customerName;
		public String accountNo;
		public String mcaAccountNo;
		public String type;
		public String currency;
		public String currencyNumeric;
		public String status;
		public BigDecimal balance;
		public String jointFlag;
		public String dueDate;
		public String flag = "N";
		public String gender;
		public String firstName;
		public String middleName;
		public String lastName;

		/** The balance less the amounts held. */
		public BigDecimal available(Map<String, Hold> holds) {
			BigDecimal held = BigDecimal.ZERO;
			for (Hold hold : holds.values()) {
				if (hold.accountNo.equals(accountNo)) {
					held = held.add(hold.amount);
				}
			}
			return balance.subtract(held);
		}
	}

	/** An active hold (earmark) on an account. */
	public static class Hold {
		public String reference;
		public String accountNo;
		public BigDecimal amount;
		public String description;
		public String expiryDate;
	}

	/** Refusal of an operation: the gateway's HTTP status, response code and message. */
	public static class LedgerException extends Exception {
		private static final long serialVersionUID = 1L;
		public final int status;
		public final String code;

		public LedgerException(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Hold> holds = new LinkedHashMap<>();
	private int holdSequence;

	public static Ledger load(Reader reader) throws IOException {
		Ledger ledger = new Ledger();
		BufferedReader lines = new BufferedReader(reader);
		String line;
		while ((line = lines.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(";", -1);
			Account a = new Account();
			a.cif = f[0];
			a.customerName = f[1];
			a.accountNo = f[2];
			a.mcaAccountNo = f[3];
			a.type = f[4];
			a.currency = f[5];
			a.currencyNumeric = f[6];
			a.status = f[7];
			a.balance = new BigDecimal(f[8]);
			a.jointFlag = f[9];
			a.dueDate = f[10];
			if (f.length > 14) {
				a.gender = f[11];
				a.firstName = f[12];
				a.middleName = f[13];
				a.lastName = f[14];
			}
			ledger.accounts.put(a.accountNo, a);
		}
		return ledger;
	}

	private static String stripZeros(String cif) {
		return cif == null ? "" : cif.replaceFirst("^0+", "");
	}

	/** The accounts of a CIF (leading zeros ignored), in ledger order; none for an unknown CIF. */
	public synchronized List<Account> accountsOf(String cif) {
		List<Account> result = new ArrayList<>();
		for (Account a : accounts.values()) {
			if (!a.cif.isEmpty() && stripZeros(a.cif).equals(stripZeros(cif))) {
				result.add(a);
			}
		}
		return result;
	}

	public synchronized Account account(String accountNo) throws LedgerException {
		Account a = accountNo == null ? null : accounts.get(accountNo.trim());
		if (a == null) {
			throw new LedgerException(404, "404R000002", "Account " + accountNo + " not found");
		}
		return a;
	}

	public synchronized BigDecimal available(Account a) {
		return a.available(holds);
	}

	private Account open(String accountNo) throws LedgerException {
		Account a = account(accountNo);
		if (!"A".equals(a.status)) {
			throw new LedgerException(400, "400R000003", "Account " + accountNo + " is not active");
		}
		return a;
	}

	private static void checkAmount(BigDecimal amount) throws LedgerException {
		if (amount.signum() <= 0) {
			throw new LedgerException(400, "400R000001", "Amount must be greater than zero");
		}
	}

	public synchronized Hold hold(String accountNo, BigDecimal amount, String description, String expiryDate)
			throws LedgerException {
		Account a = open(accountNo);
		checkAmount(amount);
		if (a.available(holds).compareTo(amount) < 0) {
			throw new LedgerException(400, "400R000004", "Insufficient available balance");
		}
		Hold hold = new Hold();
		hold.reference = String.format("HLD%09d", ++holdSequence);
		hold.accountNo = a.accountNo;
		hold.amount = amount;
		hold.description = description;
		hold.expiryDate = expiryDate;
		holds.put(hold.reference, hold);
		return hold;
	}

	public synchronized Hold unhold(String accountNo, String reference) throws LedgerException {
		account(accountNo);
		Hold hold = reference == null ? null : holds.get(reference);
		if (hold == null || !hold.accountNo.equals(accountNo.trim())) {
			throw new LedgerException(404, "404R000003", "Hold reference " + reference + " not found on account " + accountNo);
		}
		holds.remove(reference);
		return hold;
	}

	/** Debits one account and credits the other (to may be null: the money leaves the bank). */
	public synchronized void transfer(String from, String to, BigDecimal amount) throws LedgerException {
		Account debit = open(from);
		Account credit = to == null ? null : open(to);
		checkAmount(amount);
		if (credit != null && !debit.currency.equals(credit.currency)) {
			throw new LedgerException(400, "400R000005", "Accounts " + from + " and " + to + " differ in currency");
		}
		if (!"GL".equals(debit.type) && debit.available(holds).compareTo(amount) < 0) {
			throw new LedgerException(400, "400R000004", "Insufficient available balance");
		}
		debit.balance = debit.balance.subtract(amount);
		if (credit != null) {
			credit.balance = credit.balance.add(amount);
		}
	}

	public synchronized void flag(String accountNo, String flag) throws LedgerException {
		account(accountNo).flag = flag;
	}
}
