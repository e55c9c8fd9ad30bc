// Stands in for the bank's core-banking REST gateway (NCBS, "BDI" headers) that NCBSAPIRequestEngine
// calls; written from the project's callers (RestUtil, the NCBS integration classes, TransactionEngine).
package ncbsgateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A small HTTP server on 127.0.0.1 with one POST path per URL system parameter of category NCBS
 * (ncbsgateway/gateway.properties names them, with the port, the keys and each path's service code).
 * Every request must carry the headers RestUtil builds: BDI-Key and BDI-Channel as configured, the
 * path's BDI-Service-Code, an External-ID starting "AVT", and a BDI-Signature equal to
 * Base64(HmacSHA512(secret, BDI-Timestamp + body without spaces, tabs and newlines)); otherwise it
 * answers 403 (not 401: the JDK's HttpURLConnection, which RestUtil's template uses, cannot read a
 * 401 answer to a streamed request body). Answers are JSON {responseCode, responseMessage, subStatusProvider, errors, data{traceId}};
 * success is "200R000000", a refusal "&lt;HTTP status&gt;R&lt;6 digits&gt;" with that HTTP status, computed
 * from the request and the {@link Ledger} (ncbsgateway/ledger.csv), never canned.
 */
public class NcbsGateway {

	private static final Logger logger = LogManager.getLogger(NcbsGateway.class);
	private static final ObjectMapper JSON = new ObjectMapper();
	public static final String SUCCESS = "200R000000";

	private final Properties settings;
	private final Ledger ledger;
	private final int amountDecimals;
	private HttpServer server;

	public NcbsGateway(Properties settings, Ledger ledger) {
		this.settings = settings;
		this.ledger = ledger;
		this.amountDecimals = Integer.parseInt(settings.getProperty("amount.decimals", "2"));
	}

	/** Loads gateway.properties and ledger.csv from the class path and starts on the port (0: a free one). */
	public static NcbsGateway start(int port) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = NcbsGateway.class.getResourceAsStream("gateway.properties");
				InputStream ledgerIn = NcbsGateway.class.getResourceAsStream("ledger.csv")) {
			settings.load(in);
			NcbsGateway gateway = new NcbsGateway(settings, Ledger.load(new InputStreamReader(ledgerIn, StandardCharsets.UTF_8)));
			gateway.listen(port);
			return gateway;
		}
	}

	/** The port of gateway.properties (system property ncbs.gateway.port overrides it). */
	public static int configuredPort() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = NcbsGateway.class.getResourceAsStream("gateway.properties")) {
			settings.load(in);
		}
		return Integer.parseInt(System.getProperty("ncbs.gateway.port", settings.getProperty("port")));
	}

	public void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith("path.")) {
				final String service = name.substring("path.".length());
				server.createContext(settings.getProperty(name), exchange -> handle(service, exchange));
			}
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ncbs-gateway");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		logger.info("NCBS gateway stand-in at http://127.0.0.1:{}/", getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(String service, HttpExchange exchange) throws IOException {
		String traceId = UUID.randomUUID().toString();
		int status = 200;
		ObjectNode answer;
		try {
			byte[] raw = readAll(exchange.getRequestBody());
			String body = new String(raw, StandardCharsets.UTF_8);
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new Ledger.LedgerException(405, "405R000001", "Method not allowed");
			}
			checkHeaders(service, exchange, body);
			JsonNode request;
			try {
				request = JSON.readTree(body);
			} catch (IOException e) {
				throw new Ledger.LedgerException(400, "400R000001", "Malformed JSON body");
			}
			ObjectNode data = JSON.createObjectNode();
			answer(service, request, data);
			data.put("traceId", traceId);
			answer = reply(SUCCESS, "Success", null, data);
		} catch (Ledger.LedgerException e) {
			status = e.status;
			ObjectNode data = JSON.createObjectNode();
			data.put("traceId", traceId);
			answer = reply(e.code, status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Bad Request", e.getMessage(), data);
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			status = 500;
			ObjectNode data = JSON.createObjectNode();
			data.put("traceId", traceId);
			answer = reply("500R000001", "Internal Server Error", String.valueOf(e.getMessage()), data);
		}
		byte[] out = JSON.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static ObjectNode reply(String code, String message, String detail, ObjectNode data) {
		ObjectNode answer = JSON.createObjectNode();
		answer.put("responseCode", code);
		answer.put("responseMessage", message);
		if (detail != null) {
			answer.putObject("subStatusProvider").put("statusCode", code).put("statusDesc", detail);
			answer.putArray("errors").addObject().put("code", code).put("message", detail);
		}
		answer.set("data", data);
		return answer;
	}

	private void checkHeaders(String service, HttpExchange exchange, String body) throws Ledger.LedgerException {
		String timestamp = exchange.getRequestHeaders().getFirst("BDI-Timestamp");
		String signature = exchange.getRequestHeaders().getFirst("BDI-Signature");
		String externalId = exchange.getRequestHeaders().getFirst("BDI-External-ID");
		if (!settings.getProperty("bdi.key").equals(exchange.getRequestHeaders().getFirst("BDI-Key"))
				|| !settings.getProperty("bdi.channel").equals(exchange.getRequestHeaders().getFirst("BDI-Channel"))) {
			throw new Ledger.LedgerException(403, "403R000001", "Unknown BDI-Key or BDI-Channel");
		}
		if (!settings.getProperty("code." + service).equals(exchange.getRequestHeaders().getFirst("BDI-Service-Code"))) {
			throw new Ledger.LedgerException(403, "403R000002", "BDI-Service-Code does not match the service");
		}
		if (timestamp == null || signature == null || externalId == null || !externalId.startsWith("AVT")) {
			throw new Ledger.LedgerException(403, "403R000003", "Missing BDI-Timestamp, BDI-Signature or BDI-External-ID");
		}
		String expected = sign(settings.getProperty("signature.secret"), timestamp + body.replaceAll("[\n\t ]", ""));
		if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
			throw new Ledger.LedgerException(403, "403R000004", "Invalid signature");
		}
	}

	private static String sign(String secret, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA512");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
			return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Amounts carry amount.decimals implied decimals: "000000000150050" is 1500.50. */
	private BigDecimal amount(JsonNode value) throws Ledger.LedgerException {
		String text = value.asText("").trim();
		if (!text.matches("\\d+")) {
			throw new Ledger.LedgerException(400, "400R000001", "Invalid amount: " + text);
		}
		return new BigDecimal(text).movePointLeft(amountDecimals);
	}

	/** Balances as the CIF summary gives them: digits with 2 implied decimals, a trailing "-" if negative. */
	private static String summaryBalance(BigDecimal value) {
		String digits = String.format("%017d", value.abs().movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact());
		return value.signum() < 0 ? digits + "-" : digits;
	}

	private void answer(String service, JsonNode rq, ObjectNode data) throws Ledger.LedgerException {
		switch (service) {
		case "CIF_INQUIRY": {
			if (!"90".equals(rq.path("typeId").asText())) {
				throw new Ledger.LedgerException(400, "400R000002", "Unknown typeId " + rq.path("typeId").asText());
			}
			List<Ledger.Account> accounts = customer(rq.path("acctId").asText());
			ObjectNode cif = data.putArray("cifInfo").addObject();
			cif.put("customerNo", accounts.get(0).cif);
			cif.put("customerName", accounts.get(0).customerName);
			if (accounts.get(0).gender != null) {
				cif.put("firstName", accounts.get(0).firstName);
				cif.put("middleName", accounts.get(0).middleName);
				cif.put("lastName", accounts.get(0).lastName);
				cif.put("customerGender", accounts.get(0).gender);
			}
			ArrayNode list = cif.putArray("acctList");
			for (Ledger.Account a : accounts) {
				ObjectNode acct = list.addObject();
				acct.put("acctNo", a.accountNo);
				acct.put("acctHolderName", a.customerName);
				acct.put("acctType", a.type);
				acct.put("acctCcyCode", a.currency);
				acct.put("acctStatus", a.status);
				acct.put("acctRealStatus", a.status);
				acct.put("acctBranchCode", settings.getProperty("account.branch"));
				acct.put("acctJoinFlag", a.jointFlag);
				acct.put("acctAvailBalance", ledger.available(a).toPlainString());
				acct.put("acctPrincipalBal", "TD".equals(a.type) ? a.balance.toPlainString() : "");
				acct.put("acctMaturityDat", a.dueDate);
			}
			break;
		}
		case "CIF_SUM": {
			JsonNode summary = rq.path("acctSummRq");
			String type = summary.path("acctType").asText();
			List<Ledger.Account> accounts = customer(summary.path("cifId").asText());
			accounts.removeIf(a -> !type.equals(settings.getProperty("type.all")) && !type.equals(a.type));
			int max = rq.path("recCtrIn").path("maxRec").asInt(accounts.size());
			String cursor = rq.path("recCtrIn").path("matchedRec").asText();
			int from = "N".equals(rq.path("recCtrIn").path("nextRec").asText("N")) || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
			int to = Math.min(accounts.size(), from + Math.max(max, 1));
			ObjectNode rs = data.putObject("acctSummRs");
			ArrayNode recs = rs.putArray("acctRec");
			for (Ledger.Account a : accounts.subList(from, to)) {
				ObjectNode rec = recs.addObject();
				rec.put("mcaAcct", a.mcaAccountNo);
				rec.put("acctId", a.accountNo);
				rec.put("balance1", summaryBalance(ledger.available(a)));
				rec.put("balance2", summaryBalance(a.balance));
				rec.put("acctStatus", a.status);
				rec.put("curCode", a.currencyNumeric);
				rec.put("acctType", a.type);
				rec.put("dueDate", a.dueDate);
			}
			rs.putObject("recCtrOut").put("nextRec", to < accounts.size() ? "Y" : "N").put("matchedRec", String.valueOf(to));
			break;
		}
		case "ACCOUNT_FLAGGING": {
			ArrayNode results = data.putArray("mfacctFlagRes");
			for (JsonNode flag : rq.path("mfacctFlag")) {
				ledger.flag(flag.path("accountNo").asText(), flag.path("flagAcct").asText());
				results.addObject().put("accountNo", flag.path("accountNo").asText()).put("flagAcct", flag.path("flagAcct").asText());
			}
			break;
		}
		case "HOLD": {
			if (!"H".equals(rq.path("flgOps").asText())) {
				throw new Ledger.LedgerException(400, "400R000002", "flgOps must be H");
			}
			Ledger.Hold hold = ledger.hold(rq.path("accountId").asText(), amount(rq.path("amount")),
					rq.path("holdDescription").asText(), rq.path("expiryDt").asText());
			data.putObject("earmarkResponse").put("holdReference", hold.reference).put("accountId", hold.accountNo)
					.put("expiryDt", hold.expiryDate);
			break;
		}
		case "UNHOLD": {
			if (!"U".equals(rq.path("flgOps").asText())) {
				throw new Ledger.LedgerException(400, "400R000002", "flgOps must be U");
			}
			Ledger.Hold hold = ledger.unhold(rq.path("accountId").asText(), rq.path("holdReference").asText(null));
			data.putObject("earmarkResponse").put("holdReference", hold.reference).put("accountId", hold.accountNo);
			break;
		}
		case "CASA": {
			JsonNode info = rq.path("xferInfo");
			ledger.transfer(info.path("depAcctIdFrom").path("acctIdF").asText(), info.path("depAcctIdTo").path("acctIdT").asText(),
					amount(rq.path("bdiXferXfon").path("bdixferTxn").path("bdixferAmtFrm")));
			break;
		}
		case "CASA_GL": {
			JsonNode info = rq.path("xferInfo");
			ledger.transfer(info.path("acctIdFrom").path("acctIdF").asText(), info.path("acctIdTo").path("acctIdT").asText(),
					amount(rq.path("xferXfOn").path("from").path("trnAmtF")));
			break;
		}
		case "RTGS":
			ledger.transfer(rq.path("xferInfoFrom").path("acctId").asText(), null, amount(rq.path("bdiXferXFOff").path("bdiXferAmtFrm")));
			break;
		case "SWIFT":
			ledger.transfer(rq.path("xferInfo").path("depAcctIdFrom").path("acctId").asText(), null,
					amount(rq.path("bdiXferXfInt").path("bdiXferAmtFrm")));
			break;
		default:
			throw new Ledger.LedgerException(404, "404R000000", "Unknown service " + service);
		}
	}

	private List<Ledger.Account> customer(String cif) throws Ledger.LedgerException {
		List<Ledger.Account> accounts = ledger.accountsOf(cif);
		if (accounts.isEmpty()) {
			throw new Ledger.LedgerException(404, "404R000001", "CIF " + cif + " not found");
		}
		return accounts;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
