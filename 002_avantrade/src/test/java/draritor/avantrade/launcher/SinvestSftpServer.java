package draritor.avantrade.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;

/**
 * The S-INVEST host-to-host SFTP server for tests and tries: an Apache MINA SSHD server on the loopback
 * address and the port of the system parameter SINVEST_URL_PORT. It accepts the user SINVEST_USERNAME with
 * the RSA key it writes (PKCS#8 PEM) at SINVEST_PPK on each start, and writes its host key's entry
 * ([host]:port) into ${user.home}/.ssh/known_hosts, which SFTPClient checks. Its files live under
 * work/sinvest/sftp, holding the folders SINVEST_UPLOAD_FOLDER and SINVEST_DOWNLOAD_FOLDER; the download
 * folder starts with the sample response pairs of sftp/sinvest (each .txt with its .fns marker): S-INVEST's
 * answer to a KYC file (Budi Santoso, client code C0000001: OK) and the IFU-KYC file giving his SID and IFUA. It also makes the
 * program's local folders LOCAL_DOWNLOAD_FOLDER and LOCAL_ARCHIVE_*_FOLDER.
 */
public final class SinvestSftpServer {

	private static final Logger log = LogManager.getLogger(SinvestSftpServer.class);

	/** The local folder of the server's files. */
	public static final Path ROOT = Paths.get("work", "sinvest", "sftp");
	/** The sample response files put into the download folder. */
	public static final String[] SAMPLES = { "KYC-ID-UP-SAMPLE-0001.txt", "KYC-ID-UP-SAMPLE-0001.fns", "IFU-KYC-SAMPLE-0001.txt",
			"IFU-KYC-SAMPLE-0001.fns" };

	private SinvestSftpServer() {
	}

	private static String param(SysParamId id) throws Exception {
		ReferenceLookupDAO dao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
		return dao.getSysParamById(id).getParamValue();
	}

	/** The local folder of a remote folder (a system parameter). */
	public static Path folder(SysParamId id) throws Exception {
		return ROOT.resolve(param(id).replaceFirst("^/+", ""));
	}

	/** Starts the server with the settings of the SINVEST system parameters; stop it with stop(). */
	public static SshServer serve() throws Exception {
		String host = param(SysParamId.SINVEST_URL_HOST);
		int port = Integer.parseInt(param(SysParamId.SINVEST_URL_PORT));
		final String user = param(SysParamId.SINVEST_USERNAME);
		Path download = folder(SysParamId.SINVEST_DOWNLOAD_FOLDER);
		Files.createDirectories(folder(SysParamId.SINVEST_UPLOAD_FOLDER));
		Files.createDirectories(download);
		// the program's local folders, which its jobs expect to exist
		for (SysParamId local : new SysParamId[] { SysParamId.LOCAL_DOWNLOAD_FOLDER, SysParamId.LOCAL_ARCHIVE_UPLOAD_FOLDER,
				SysParamId.LOCAL_ARCHIVE_DOWNLOAD_FOLDER }) {
			Files.createDirectories(Paths.get(param(local)));
		}
		copySamples(download);

		// the client's key, at the path the setting names
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		final KeyPair clientKey = generator.generateKeyPair();
		Path keyFile = Paths.get(param(SysParamId.SINVEST_PPK));
		Files.createDirectories(keyFile.toAbsolutePath().getParent());
		try (Writer out = Files.newBufferedWriter(keyFile, StandardCharsets.US_ASCII)) {
			out.write("-----BEGIN PRIVATE KEY-----\n");
			out.write(Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(clientKey.getPrivate().getEncoded()));
			out.write("\n-----END PRIVATE KEY-----\n");
		}

		SshServer server = SshServer.setUpDefaultServer();
		server.setHost(host);
		server.setPort(port);
		SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(Paths.get("work", "sinvest", "hostkey.ser"));
		hostKeys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
		server.setKeyPairProvider(hostKeys);
		// the JSch of the program signs with ssh-rsa (SHA-1) only
		List<NamedFactory<Signature>> signatures = new ArrayList<NamedFactory<Signature>>(server.getSignatureFactories());
		signatures.add(BuiltinSignatures.rsa);
		server.setSignatureFactories(signatures);
		server.setPublickeyAuthenticator((name, key, session) -> user.equals(name) && KeyUtils.compareKeys(key, clientKey.getPublic()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(ROOT.toAbsolutePath()));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.start();

		PublicKey hostKey = hostKeys.loadKeys(null).iterator().next().getPublic();
		writeKnownHost("[" + host + "]:" + port, PublicKeyEntry.toString(hostKey));
		log.info("S-INVEST SFTP server at " + host + ":" + port + " (" + ROOT.toAbsolutePath() + ")");
		return server;
	}

	/** Copies the sample response files into the folder. */
	public static void copySamples(Path folder) throws IOException {
		for (String sample : SAMPLES) {
			try (InputStream in = SinvestSftpServer.class.getResourceAsStream("/sftp/sinvest/" + sample)) {
				Files.copy(in, folder.resolve(sample), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Replaces the known_hosts line of the address with the given key. */
	private static void writeKnownHost(String address, String key) throws IOException {
		Path knownHosts = Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts");
		Files.createDirectories(knownHosts.getParent());
		List<String> lines = new ArrayList<String>();
		if (Files.isRegularFile(knownHosts)) {
			for (String line : Files.readAllLines(knownHosts, StandardCharsets.UTF_8)) {
				if (!line.startsWith(address + " ")) {
					lines.add(line);
				}
			}
		}
		lines.add(address + " " + key);
		Files.write(knownHosts, lines, StandardCharsets.UTF_8);
	}
}
