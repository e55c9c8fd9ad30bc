/*
 * Moves files between the local disk and one SFTP server, logging in with a private key file and
 * checking the server against the running user's known_hosts. Each public operation builds a new
 * JSch session and sftp channel from the host, port, user and key path held in the fields. It does
 * its work and disconnects in finally, so no connection outlives a call. Operations are
 * synchronized on the instance; they catch exceptions, log them and report failure through their
 * return value. downloadFileSINVEST handles paired files: it lists a directory, copies each .txt
 * file and its .fns partner through writeFiles, then removes both remote copies with deleteFiles.
 */
package draritor.avantrade.foundation.model.file;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import draritor.DraritorException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SFTPClient {

	private static final Logger logger = LogManager.getLogger(SFTPClient.class);
	private static final String KYC = "KYC";
	private static final String IFU = "IFU";
	private static final String IFU_KYC = "IFU-KYC";
	private static final String UP = "UP";
	private static final String DW = "DW";
	/**
	 * These are connection settings read by every operation. portHost is kept as text and parsed
	 * with Integer.parseInt at each connect, so a non-numeric value makes that call fail and
	 * return its failure value.
	 */
	private String urlHost;
	private String portHost;
	private String username;
	/**
	 * Path of the private key file given to JSch.addIdentity; each operation checks that it exists
	 * before connecting.
	 */
	private String ppkLocation;

	/**
	 * @param urlHost the urlHost to set
	 */
	public void setUrlHost(String urlHost) {
		this.urlHost = urlHost;
	}

	/**
	 * @return the urlHost
	 */
	public String getUrlHost() {
		return urlHost;
	}

	/**
	 * @param portHost the portHost to set
	 */
	public void setPortHost(String portHost) {
		this.portHost = portHost;
	}

	/**
	 * @return the portHost
	 */
	public String getPortHost() {
		return portHost;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param ppkLocation the ppkLocation to set
	 */
	public void setPpkLocation(String ppkLocation) {
		this.ppkLocation = ppkLocation;
	}

	/**
	 * @return the ppkLocation
	 */
	public String getPpkLocation() {
		return ppkLocation;
	}

	/**
	 * Stores the settings only; no connection is opened until an operation runs.
	 */
	public SFTPClient(String urlHost, String portHost, String username
			, String ppkLocation) {
		setUrlHost(urlHost);
		setPortHost(portHost);
		setUsername(username);
		setPpkLocation(ppkLocation);
	}

	/**
	 * Creates a JSch instance with the known hosts of the running user,
	 * against which the server host key is verified.
	 */
	private static JSch createJSch() throws JSchException {
		JSch jsch = new JSch();
		// The path is built under user.home, so which hosts are known depends on the account the
		// process runs as.
		File knownHosts = new File(System.getProperty("user.home"),
				".ssh" + File.separator + "known_hosts");
		// When the file is absent no known hosts are loaded, and since every caller sets
		// StrictHostKeyChecking to yes, the connect to any server then fails.
		if (knownHosts.isFile())
			jsch.setKnownHosts(knownHosts.getAbsolutePath());
		return jsch;
	}

	/**
	 * This method is use to upload files to destination url (sftp)
	 * 
	 * @param src
	 * @param dst
	 * @return
	 */
	public synchronized boolean uploadFile(String src, String dst) 
			throws DraritorException{
		Session session = null;
		ChannelSftp channelSftp = null;
		FileInputStream localFileStream = null;
		boolean result = false;
		
		try {
			JSch jsch = createJSch();
			File ppkFile = new File(this.ppkLocation);
			logger.debug("ppk file: " + ppkFile.getPath());
			// A missing key file is raised as an IOException so the catch below logs it and the
			// method returns false.
			if (!ppkFile.exists())
				throw new IOException("PPK File not found in " + ppkFile
						.getAbsolutePath());
			logger.debug("ppk file exist: " + ppkFile.getName());
			jsch.addIdentity(ppkFile.getAbsolutePath());
			session = jsch.getSession(this.username, this.urlHost, Integer
					.parseInt(this.portHost));
			// With strict checking the connect fails unless the server key matches a known_hosts
			// entry; the timeout is in milliseconds, so 15000 is 15 seconds.
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setTimeout(15000);
			session.connect();
			channelSftp = (ChannelSftp) session.openChannel("sftp");
			channelSftp.connect();
			// The local file is checked only after the connection is up, so a missing source still
			// costs a connect and a disconnect before false is returned.
			File localFile = new File(src);
			if (!localFile.exists())
				throw new IOException("Local file not found in " + localFile
						.getAbsolutePath());
			logger.debug("local file exist: " + src);
			localFileStream = new FileInputStream(localFile);
			// dst is the remote path; JSch put without a mode argument overwrites an existing
			// remote file.
			channelSftp.put(localFileStream, dst);
			logger.debug("put to destination: " + dst);
			localFileStream.close();
			// result becomes true only after the upload and the stream close finish without error;
			// every earlier failure leaves it false.
			result = true;
		} 
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			// Channel then session are closed on success and failure alike; either may still be
			// null if the failure came before it was created.
			if (channelSftp != null)
				channelSftp.disconnect();
			if (session != null)
				session.disconnect();

		}
		return result;
	}
	
	/**
	 * This method is use to list files in a remote directory (sftp)
	 * 
	 * @param remoteDir
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<String> getSFTPListFile(String remoteDir) {
		// Stays null when the key file is missing or any step throws. Callers must tell null (no
		// listing) apart from an empty list (a directory without files).
		List<String> listFiles = null;
		Session session = null;
		ChannelSftp channelSftp = null;

		try {
			JSch jsch = createJSch();
			File ppkFile = new File(ppkLocation);
			// Unlike uploadFile, a missing key file is not logged here; the method simply returns
			// null.
			if (ppkFile.exists()) {
				jsch.addIdentity(ppkFile.getAbsolutePath());
				session = jsch.getSession(this.username, this.urlHost,
						Integer.parseInt(this.portHost));
				session.setConfig("StrictHostKeyChecking", "yes");
				session.setTimeout(15000);
				session.connect();
				channelSftp = (ChannelSftp) session.openChannel("sftp");
				channelSftp.connect();
				Vector<ChannelSftp.LsEntry> listEntry = channelSftp
						.ls(remoteDir);
				listFiles = new ArrayList<String>();
				// Directory entries are skipped, and only bare file names are collected, not full
				// paths.
				for (ChannelSftp.LsEntry lsEntry : listEntry) {
					if (!lsEntry.getAttrs().isDir())
						listFiles.add(lsEntry.getFilename());
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (channelSftp != null)
				channelSftp.disconnect();
			if (session != null)
				session.disconnect();
		}
		return listFiles;
	}
	
	/**
	 * This method is use to download files from remote server (sftp)
	 * 
	 * @param src
	 * @param dst
	 * @return
	 */
	public synchronized boolean downloadFile(String src, String dst) {
		Session session = null;
		ChannelSftp channelSftp = null;
		boolean result = false;

		try {
			JSch jsch = createJSch();
			File ppkFile = new File(ppkLocation);
			// A missing key file gives false without a log entry.
			if (ppkFile.exists()) {
				jsch.addIdentity(ppkFile.getAbsolutePath());
				session = jsch.getSession(this.username, this.urlHost,
						Integer.parseInt(this.portHost));
				session.setConfig("StrictHostKeyChecking", "yes");
				session.setTimeout(15000);
				session.connect();
				channelSftp = (ChannelSftp) session.openChannel("sftp");
				channelSftp.connect();
				// Copies the remote file src to the local path dst in 1024-byte reads; read
				// returns -1 at the end of the stream, which stops the loop.
				byte[] buffer = new byte[1024];
				BufferedInputStream bis = new BufferedInputStream(channelSftp
						.get(src));
				File newFile = new File(dst);
				FileOutputStream fos = new FileOutputStream(newFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				int readCount;
				while ((readCount = bis.read(buffer)) > 0) {
					System.out.println("Writing: ");
					bos.write(buffer, 0, readCount);
				}
				// Closing the buffered output flushes its last bytes to dst; result turns true
				// only after both closes succeed.
				bis.close();
				bos.close();
				result = true;
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			if (channelSftp != null)
				channelSftp.disconnect();
			if (session != null)
				session.disconnect();
		}
		return result;
	}
	
	/**
	 * This method is use to download txt files with their fns files from remote server (sftp)
	 * 
	 * @param src
	 * @param dst
	 * @return
	 */
	public synchronized List<String> downloadFileSINVEST(String src, String dst) {
		logger.debug("DOWNLOADING ALL FILES");
		List<String> downloadedFileNameList = new ArrayList<>();
		Session session = null;
		ChannelSftp channelSftp = null;
		// Holds the outcome of the latest writeFiles call and is only logged at the end; the
		// returned list is what reports which files were taken.
		boolean result = false;

		try {
			JSch jsch = createJSch();
			File ppkFile = new File(ppkLocation);
			// Here a missing key file is thrown, so it gets logged and the method returns the
			// still empty list.
			if (!ppkFile.exists())
				throw new IOException("PPK File not found in " + ppkFile.getAbsolutePath());
			
			jsch.addIdentity(ppkFile.getAbsolutePath());
			session = jsch.getSession(this.username, this.urlHost, Integer.parseInt(this.portHost));
			session.setConfig("StrictHostKeyChecking", "yes");
			session.setTimeout(15000);
			session.connect();
			channelSftp = (ChannelSftp) session.openChannel("sftp");
			channelSftp.connect();
			// src must name a directory and end with a separator, because file paths are later
			// built as src plus the name; for example, "/in/" and "a.txt" give "/in/a.txt".
			channelSftp.cd(src);
			
			Vector<ChannelSftp.LsEntry> listFile = channelSftp.ls(src);
			
			//for getting txt file name
			for(ChannelSftp.LsEntry fileTxt : listFile){
				String txtFileName = fileTxt.getFilename();
				if(txtFileName.endsWith(".txt")){
					boolean isKycUpFnsExist = false;
					logger.info("File '"+txtFileName+"' is found, searching for .fns file");
					//searching for fns file
					for(ChannelSftp.LsEntry file : listFile){
						if(file.getFilename().equals(txtFileName.replace(".txt", ".fns"))){
							isKycUpFnsExist = true;
							logger.info(file.getFilename()+" found");
							break;
						}
					}
					
					
					// A .txt without its partner is left untouched on the server and only logged.
					if(!isKycUpFnsExist){
						logger.error("File "+txtFileName.replace(".txt", ".fns")+" is not exist in "+src);
					} else {
						//for writing txt and fns file to local
						result = writeFiles(txtFileName, channelSftp, src, dst);

						//if success
						//adding txt file name data to arraylist for next move to local process
						//deleting txt and fns from remote server
						if(result) {
							downloadedFileNameList.add(txtFileName);
							// Deletion comes after both local copies are written, so a failed copy
							// keeps the remote pair. An exception from either call leaves the
							// whole loop, and the list then holds only the names completed before
							// it.
							deleteFiles(txtFileName, src, channelSftp);
						}
					}
				}
			}
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}finally{
			logger.debug("DOWNLOAD END: "+result);
			if (channelSftp != null) channelSftp.exit();
			if (session != null) session.disconnect();
		}
		return downloadedFileNameList;
	}
	
	//delete txt and fns files from remote server after writing them to local
	private void deleteFiles(String fileName, String src, ChannelSftp channelSftp) throws SftpException{
		logger.info("DELETING FILE :" +src+fileName);
		// Removes the .txt first and then its .fns, both as src plus name; if the first rm throws,
		// the .fns stays on the server.
		channelSftp.rm(src+fileName);//delete txt
		logger.info("DELETING FILE :" +src+fileName.replace(".txt", ".fns"));
		channelSftp.rm(src+fileName.replace(".txt", ".fns"));//delete fns
	}
	
	/**
	 * This method is use to delete files on remote server (sftp)
	 * 
	 * @param fielPath
	 * @return
	 */
	public synchronized boolean deleteRemoteFile(String fielPath) {
		Session session = null;
		ChannelSftp channelSftp = null;
		boolean result = false;

		try {
			JSch jsch = createJSch();
			File ppkFile = new File(ppkLocation);
			// fielPath is a full remote path. A missing key file returns false without a log
			// entry, and an rm failure such as a missing file is logged and returns false.
			if (ppkFile.exists()) {
				jsch.addIdentity(ppkFile.getAbsolutePath());
				session = jsch.getSession(this.username, this.urlHost,
						Integer.parseInt(this.portHost));
				session.setConfig("StrictHostKeyChecking", "yes");
				session.setTimeout(15000);
				session.connect();
				channelSftp = (ChannelSftp) session.openChannel("sftp");
				channelSftp.connect();
				channelSftp.rm(fielPath);
				result = true;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			if (channelSftp != null)
				channelSftp.disconnect();
			if (session != null)
				session.disconnect();
		}
		return result;
	}
	
	//writing txt and fns file to local process
	public boolean writeFiles(String fileName, ChannelSftp channelSftp, String src, String dst) 
			throws IOException, SftpException{
		// One buffer serves both copies, since each loop writes only the readCount bytes just
		// read.
		byte[] buffer = new byte[1024];
		logger.info("FILE NAME: " +fileName);
		
		//writing txt
		BufferedInputStream srcTxtFile = new BufferedInputStream(channelSftp.get(src+fileName));
		File dstTxtFile = new File(dst+fileName);
		FileOutputStream fosTxt = new FileOutputStream(dstTxtFile);
		BufferedOutputStream bosTxt = new BufferedOutputStream(fosTxt);
		int readCount;
		while ((readCount = srcTxtFile.read(buffer)) > 0) {
			logger.info("Writing txt");
			bosTxt.write(buffer, 0, readCount);
		}
		srcTxtFile.close();
		bosTxt.close();
		
		//writing fns
		BufferedInputStream srcFnsFile = new BufferedInputStream(channelSftp.get(src+fileName.replace(".txt", ".fns")));
		File dstFnsFile = new File(dst+fileName.replace(".txt", ".fns"));
		FileOutputStream fosFns = new FileOutputStream(dstFnsFile);
		BufferedOutputStream bosFns = new BufferedOutputStream(fosFns);
		while ((readCount = srcFnsFile.read(buffer)) > 0) {
			logger.info("Writing fns");
			bosFns.write(buffer, 0, readCount);
		}
		srcFnsFile.close();
		bosFns.close();
		// Always true when reached; failures show up only as the declared IOException or
		// SftpException.
		return true;
	}
}
