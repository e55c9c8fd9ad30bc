package draritor.avantrade.launcher;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.infinity.util.CacheHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Starts the AvanTrade web application (src/main/webapp with the classes of this JVM's class path) in
 * an embedded Jetty 9.4 on a loopback port, for tests and tries.
 * <p/>
 * It starts behind the licence check: ZK is handed WEB-INF/zk.xml without the AppStartupListener
 * entry, and once the application has started, the launcher leaves the state a passed check leaves:
 * SYS_PARAM_APPLICATION_TYPE (the ApplicationType code) and SYS_PARAM_MAX_USER in the GenericCache,
 * written through CacheHelper as the listener writes them, after AvantradeWebAppInit (as the listener,
 * which zk.xml lists after it). The values are test settings: system properties
 * avantrade.applicationType (an ApplicationType name, default SELLINGAGENT) and avantrade.maxUser
 * (default 10). Nothing of this is in the main code: the packaged application keeps the check.
 * <p/>
 * Other system properties: avantrade.webapp, the web application folder (default src/main/webapp,
 * or 002_avantrade/src/main/webapp from the repository root).
 * <p/>
 * Use: {@code Server server = AvantradeLauncher.start(0); int port = AvantradeLauncher.getPort(server);}
 * ... {@code server.stop();}, or run main (argument: the port, default 8080).
 */
public final class AvantradeLauncher {

	private static final Logger log = LogManager.getLogger(AvantradeLauncher.class);

	public static final String HOST = "127.0.0.1";
	public static final String PROPERTY_WEBAPP = "avantrade.webapp";
	public static final String PROPERTY_APPLICATION_TYPE = "avantrade.applicationType";
	public static final String PROPERTY_MAX_USER = "avantrade.maxUser";

	private static final String ZK_XML = "/WEB-INF/zk.xml";
	/** The licence check's WebAppInit, left out of the zk.xml this launcher hands to ZK. */
	private static final String LICENCE_LISTENER = "draritor.avantrade.foundation.web.listener.AppStartupListener";

	private AvantradeLauncher() {
	}

	/**
	 * Starts the application on the given loopback port (0: a free one) and returns the started
	 * server. A failure to start the web application (Spring, ZK) is thrown.
	 */
	public static Server start(int port) throws Exception {
		File webapp = findWebapp();
		final File zkXml = zkXmlWithoutLicenceCheck(new File(webapp, ZK_XML));

		WebAppContext context = new WebAppContext() {
			@Override
			public Resource getResource(String uriInContext) throws MalformedURLException {
				if (ZK_XML.equals(uriInContext)) {
					return Resource.newResource(zkXml);
				}
				return super.getResource(uriInContext);
			}
		};
		context.setContextPath("/");
		context.setResourceBase(webapp.getAbsolutePath());
		// The classes and libraries come from this JVM's class path (no WEB-INF/classes or lib).
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		// JNDI: the entries of WEB-INF/jetty-env.xml (java:comp/env/jdbc/urs), as jetty:run reads them
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new FragmentConfiguration(), new EnvConfiguration(), new PlusConfiguration(),
				new JettyWebXmlConfiguration() });

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(HOST);
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(context);
		server.setStopAtShutdown(true);
		try {
			server.start();
		} catch (Exception e) {
			server.stop();
			throw e;
		}
		cacheLicensedState();
		log.info("AvanTrade started at http://" + HOST + ":" + getPort(server) + "/");
		return server;
	}

	/** The port the started server listens on. */
	public static int getPort(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = start(port);
		// LDAP: the directory of the LDAP login, stopped with this JVM
		final InMemoryDirectoryServer directory = LdapDirectory.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> directory.shutDown(true)));
		// The SMTP server of the notification mails, on the host and port of mail.properties
		JavaMailSenderImpl mail = (JavaMailSenderImpl) ContextHelper.getApplicationContext().getBean("mailSender");
		new GreenMail(new ServerSetup(mail.getPort(), mail.getHost(), ServerSetup.PROTOCOL_SMTP)).withConfiguration(
				com.icegreen.greenmail.configuration.GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
		// the stand-in of the core-banking gateway, at the address of the NCBS system parameters
		ncbsgateway.NcbsGateway.start(ncbsgateway.NcbsGateway.configuredPort());
		// CIF files: the core bank's FTP server of the customer files, at the address of foundation.properties
		CifFtpServer.serve();
		// MIS jobs: the bank's big-data database, at the address of bigdata.properties
		BigDataDatabase.fill();
		// S-INVEST jobs: the S-INVEST SFTP server and the treasury rate database, at the SINVEST and
		// EXCHANGE_RATE_DB system parameters
		SinvestSftpServer.serve();
		TreasuryRateDatabase.fill();
		// S-INVEST export: the export folder of ExportDataEngine, made where it can be written, and the
		// folder the download page lists (in the working folder) linked to it
		java.nio.file.Path export = java.nio.file.Paths.get("/home/avantradeapps/files/exported/SINVEST");
		java.nio.file.Files.createDirectories(export);
		java.nio.file.Path listed = ContextHelper.getWorkingDirectory(
				draritor.avantrade.sinvest.model.util.SinvestResourceHelper.getSinvestResource("enum.sinvest.posting.file.download")).toPath();
		if (!java.nio.file.Files.exists(listed, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			java.nio.file.Files.createDirectories(listed.getParent());
			java.nio.file.Files.createSymbolicLink(listed, export);
		}
		System.out.println("AvanTrade: http://" + HOST + ":" + getPort(server) + "/");
		server.join();
	}

	private static File findWebapp() throws IOException {
		String configured = System.getProperty(PROPERTY_WEBAPP);
		File webapp = configured != null ? new File(configured) : new File("src/main/webapp");
		if (configured == null && !webapp.isDirectory()) {
			webapp = new File("002_avantrade/src/main/webapp");
		}
		if (!new File(webapp, ZK_XML).isFile()) {
			throw new IOException("No web application (WEB-INF/zk.xml) in " + webapp.getAbsolutePath()
					+ "; set -D" + PROPERTY_WEBAPP);
		}
		return webapp;
	}

	/**
	 * A copy of zk.xml (in a temporary file) without the listener entry of AppStartupListener.
	 */
	private static File zkXmlWithoutLicenceCheck(File zkXml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zkXml);
		NodeList listeners = doc.getDocumentElement().getElementsByTagName("listener");
		int removed = 0;
		for (int i = listeners.getLength() - 1; i >= 0; i--) {
			Element listener = (Element) listeners.item(i);
			NodeList classes = listener.getElementsByTagName("listener-class");
			if (classes.getLength() > 0
					&& LICENCE_LISTENER.equals(classes.item(0).getTextContent().trim())) {
				listener.getParentNode().removeChild(listener);
				removed++;
			}
		}
		if (removed == 0) {
			throw new IllegalStateException(zkXml + " does not list " + LICENCE_LISTENER);
		}
		File copy = File.createTempFile("avantrade-zk", ".xml");
		copy.deleteOnExit();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(copy));
		return copy;
	}

	/**
	 * The cache entries AppStartupListener writes after a passed check, in the same form.
	 */
	private static void cacheLicensedState() {
		String typeName = System.getProperty(PROPERTY_APPLICATION_TYPE, ApplicationType.SELLINGAGENT.name());
		ApplicationType type = ApplicationType.getApplicationType(typeName);
		if (type == null) {
			throw new IllegalArgumentException(PROPERTY_APPLICATION_TYPE + "=" + typeName + " is no ApplicationType");
		}
		int maxUser = Integer.parseInt(System.getProperty(PROPERTY_MAX_USER, "10"));
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, SysParamId.APPLICATION_TYPE.getId(), type.getCode() + "");
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, SysParamId.MAX_USER.getId(), maxUser + "");
	}
}
