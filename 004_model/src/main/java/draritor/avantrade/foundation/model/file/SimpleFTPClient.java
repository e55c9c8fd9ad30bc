/*
 * Downloads one remote file over FTP in two steps that share the client field. connect builds and
 * logs in a commons-net FTPClient and keeps it only on success; downloadFile uses it and then
 * always logs out, disconnects and clears it, so every download needs a fresh connect. Both
 * methods catch I/O errors, log them and record them in lastErrorMessage.
 */
package draritor.avantrade.foundation.model.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fetches one file from an FTP server (commons-net), in binary mode and passive data connections.
 * Set the host (host or host:port, port 21 by default), user, password and remote file, call
 * connect() (connects and logs in), then downloadFile(localPath), which logs out. Failures are
 * reported by the return values; getLastErrorMessage() tells the last one.
 */
public class SimpleFTPClient {

	private static final Logger log = LogManager.getLogger(SimpleFTPClient.class);

	/**
	 * The same limit applies to opening the connection, to waiting for replies and, once logged
	 * in, to socket reads.
	 */
	private static final int TIMEOUT_MILLIS = 60000;

	private String host;
	private String user;
	private String password;
	private String remoteFile;
	/**
	 * Null means not connected. It is set only after a successful login and is cleared after every
	 * download attempt.
	 */
	private FTPClient client;
	/**
	 * Each failure overwrites this; a later success leaves the old message in place.
	 */
	private String lastErrorMessage;

	public void setHost(String host) {
		this.host = host;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * Connects to the server and logs in. False (with the error message kept) when either fails.
	 */
	public boolean connect() {
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(TIMEOUT_MILLIS);
		ftp.setDefaultTimeout(TIMEOUT_MILLIS);
		try {
			String address = host == null ? "" : host.trim();
			// The last colon splits host from port, so "files:2121" gives host "files" and port
			// 2121. No colon, or a colon at index 0, uses the default port. A non-numeric port
			// throws NumberFormatException, which the RuntimeException catch below handles.
			int colon = address.lastIndexOf(':');
			if (colon > 0) {
				ftp.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
			} else {
				ftp.connect(address);
			}
			// The greeting reply is checked first, and because of short-circuiting, login is not
			// sent after a negative greeting. The stored reply string is that of whichever step
			// failed.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
				lastErrorMessage = ftp.getReplyString();
				log.error("FTP login to " + host + " failed: " + lastErrorMessage);
				disconnect(ftp);
				return false;
			}
			// Called after connect because the socket timeout applies to the open control socket.
			ftp.setSoTimeout(TIMEOUT_MILLIS);
			// In passive mode the client opens each data connection to the server.
			ftp.enterLocalPassiveMode();
			// Binary type transfers bytes unchanged, with no line-ending conversion.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			client = ftp;
			return true;
		} catch (IOException | RuntimeException e) {
			// The exception message can be null, so lastErrorMessage may be null after a failure.
			lastErrorMessage = e.getMessage();
			log.error("FTP connection to " + host + " failed: " + e.getMessage(), e);
			// disconnect checks isConnected, so it is harmless here even when the connect call
			// itself failed.
			disconnect(ftp);
			return false;
		}
	}

	/**
	 * Copies the remote file to the local path (replacing it), then logs out. False (with the error
	 * message kept) when not connected or when the transfer fails; a failed transfer leaves no local
	 * file.
	 */
	public boolean downloadFile(String localPath) {
		if (client == null) {
			lastErrorMessage = "Not connected";
			return false;
		}
		File local = new File(localPath);
		boolean done = false;
		try {
			// Backslashes become slashes, so "in\rates.txt" is requested as "in/rates.txt".
			String path = remoteFile == null ? "" : remoteFile.replace('\\', '/');
			// Opening the stream creates or truncates the local file before any data arrives.
			OutputStream out = new FileOutputStream(local);
			try {
				done = client.retrieveFile(path, out);
			} finally {
				// The stream is closed before the result is used, so the file is complete and
				// released before a failed download deletes it.
				out.close();
			}
			if (!done) {
				lastErrorMessage = client.getReplyString();
				log.error("FTP download of " + remoteFile + " failed: " + lastErrorMessage);
			}
		} catch (IOException e) {
			lastErrorMessage = e.getMessage();
			log.error("FTP download of " + remoteFile + " failed: " + e.getMessage(), e);
		} finally {
			// Whenever done is false, whether from a refused transfer or an I/O error, the empty
			// or partial local file is removed.
			if (!done) {
				local.delete();
			}
			try {
				// Logout and disconnect run whatever the outcome; their errors are logged only at
				// debug and do not change the returned result.
				client.logout();
			} catch (IOException e) {
				log.debug("FTP logout: " + e.getMessage());
			}
			disconnect(client);
			// Clearing the client makes a second downloadFile without a new connect return false
			// with "Not connected".
			client = null;
		}
		return done;
	}

	private static void disconnect(FTPClient ftp) {
		if (ftp.isConnected()) {
			try {
				ftp.disconnect();
			} catch (IOException e) {
				log.debug("FTP disconnect: " + e.getMessage());
			}
		}
	}
}
