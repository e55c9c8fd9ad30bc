/*
 * Runs once after Spring sets location. It lists every class path entry under that folder, across
 * all jars and directories, and maps each to its path relative to the folder. Each entry is copied
 * into the working directory only where no file exists there yet. Existing files are never
 * overwritten, so the seeds act as defaults only.
 */
package draritor.avantrade.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Fills the working folder (ContextHelper.getWorkingDirectory) with the files the program ships
 * for it, as databaseInitializer fills the database: every file under the class path folder
 * {@link #setLocation(String) location} is copied to the same relative path of the working folder
 * when it is missing there, so files changed or written in the program stay. Started with the
 * Spring context (applicationContext.xml, bean workingFolderInitializer).
 */
public class WorkingFolderInitializer implements InitializingBean {

	private static final Logger log = LogManager.getLogger(WorkingFolderInitializer.class);

	private String location;

	/** The class path folder of the seed files, e.g. draritor/avantrade/configuration/work. */
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public void afterPropertiesSet() throws IOException {
		// Slashes on both sides make the match a whole path segment. For location a/work,
		// ".../a/work/x.txt" gives "x.txt", while a URL without "/a/work/" is skipped.
		String root = "/" + location + "/";
		for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:" + location + "/**/*")) {
			String url = resource.getURL().toString();
			// A trailing slash marks a directory entry, which has nothing to copy.
			if (!resource.isReadable() || url.endsWith("/") || url.lastIndexOf(root) < 0) {
				continue;
			}
			// Everything after the last "/location/" is the relative path handed to
			// ContextHelper.getWorkingDirectory. For example, a jar URL ending in
			// "!/a/work/b/c.txt" gives "b/c.txt".
			File target = ContextHelper.getWorkingDirectory(url.substring(url.lastIndexOf(root) + root.length()));
			if (!target.exists()) {
				// Parent folders are made first because Files.copy does not create them.
				target.getParentFile().mkdirs();
				try (InputStream in = resource.getInputStream()) {
					Files.copy(in, target.toPath());
				}
				log.info("working folder: " + target + " created");
			}
		}
	}
}
