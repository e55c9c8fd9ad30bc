package draritor.avantrade.foundation.model.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fetches one file from an FTP server in binary mode, through the JDK's ftp: URL handler. Set the
 * host, user, password and remote file, call connect(), then downloadFile(localPath). Failures are
 * reported by the return values; getLastErrorMessage() tells the last one.
 */
public class SimpleFTPClient {

	private static final Logger log = LogManager.getLogger(SimpleFTPClient.class);

	private static final int TIMEOUT_MILLIS = 60000;

	private String host;
	private String user;
	private String password;
	private String remoteFile;
	private URLConnection connection;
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
	 * Logs in to the server and opens the remote file. False (with the error message kept) when
	 * that fails.
	 */
	public boolean connect() {
		try {
			String path = remoteFile == null ? "" : remoteFile.replace('\\', '/');
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			URL url = new URL("ftp://" + encode(user) + ":" + encode(password) + "@" + host + path + ";type=i");
			URLConnection opened = url.openConnection();
			opened.setConnectTimeout(TIMEOUT_MILLIS);
			opened.setReadTimeout(TIMEOUT_MILLIS);
			opened.connect();
			connection = opened;
			return true;
		} catch (IOException e) {
			lastErrorMessage = e.getMessage();
			log.error("FTP connection to " + host + " failed: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Copies the remote file to the local path (replacing it). False (with the error message kept)
	 * when not connected or when the transfer fails.
	 */
	public boolean downloadFile(String localPath) {
		if (connection == null) {
			lastErrorMessage = "Not connected";
			return false;
		}
		try {
			InputStream in = connection.getInputStream();
			try {
				Files.copy(in, new File(localPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			lastErrorMessage = e.getMessage();
			log.error("FTP download of " + remoteFile + " failed: " + e.getMessage(), e);
			return false;
		} finally {
			connection = null;
		}
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text == null ? "" : text, "UTF-8");
	}
}
