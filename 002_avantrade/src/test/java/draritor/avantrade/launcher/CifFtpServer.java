package draritor.avantrade.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import draritor.avantrade.common.util.ResourceHelper;

/**
 * The core bank's FTP server of the customer files (CIF and BEC) for tests and tries: a MockFtpServer
 * FakeFtpServer with an in-memory file system, on the loopback address and port of the foundation
 * setting cif.ftp.file.remote.host, with the user and password of cif.ftp.file.remote.user/.password.
 * Its folder cif.dir.auto.upload holds yesterday's files of each type, named as PostingFileEngine
 * fetches them, with the sample records of ftp/cif/&lt;type&gt;.txt.
 */
public final class CifFtpServer extends FakeFtpServer {

	private static final Logger log = LogManager.getLogger(CifFtpServer.class);

	/** The sample file of each type (ftp/cif/...) and the setting of its name prefix. */
	private static final String[][] FILES = { { "personal.txt", "filename.personal.customer" },
			{ "corporate.txt", "filename.corporate.customer" }, { "customerid.txt", "filename.customer.id" },
			{ "bec.txt", "filename.customer.bec" } };

	private CifFtpServer() {
		serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** The port of the setting cif.ftp.file.remote.host (host:port; 21 without one). */
	public static int configuredPort() {
		String host = ResourceHelper.getFoundationResource("cif.ftp.file.remote.host");
		int colon = host.lastIndexOf(':');
		return colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : 21;
	}

	/** Starts the server at the configured port with yesterday's sample files; stop it with stop(). */
	public static CifFtpServer serve() throws IOException {
		CifFtpServer server = new CifFtpServer();
		server.setServerControlPort(configuredPort());
		server.addUserAccount(new UserAccount(ResourceHelper.getFoundationResource("cif.ftp.file.remote.user"),
				ResourceHelper.getFoundationResource("cif.ftp.file.remote.password"), "/"));
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry(folder()));
		for (String[] file : FILES) {
			try (InputStream in = CifFtpServer.class.getResourceAsStream("/ftp/cif/" + file[0])) {
				files.add(new FileEntry(remotePath(file[1]), new String(readAll(in), StandardCharsets.UTF_8)));
			}
		}
		server.setFileSystem(files);
		server.start();
		log.info("CIF FTP server at 127.0.0.1:" + server.getServerControlPort() + folder());
		return server;
	}

	/** The remote path of yesterday's file whose prefix the setting names, as PostingFileEngine asks for it. */
	public static String remotePath(String prefixKey) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String date = new SimpleDateFormat(ResourceHelper.getFoundationResource("dpk.file.auto.upload.dateformat"))
				.format(yesterday.getTime()).toUpperCase();
		return folder() + "/" + ResourceHelper.getFoundationResource(prefixKey).toLowerCase() + date + ".txt";
	}

	private static String folder() {
		return ResourceHelper.getFoundationResource("cif.dir.auto.upload");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
