/*
 * Wraps a ZK Media so its descriptive data survives Java serialization. The constructor copies
 * name, format, content type and the binary and in-memory flags into plain fields, while the
 * wrapped Media itself is transient. The content fields are set to null and not assigned anywhere
 * else, so the four data getters return null.
 */
package draritor.avantrade.ut.model.domain;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;

import org.zkoss.util.media.Media;

/**
 * The Wrapper Class for Media so it can be serialized
 * 
 */

public class SerializableMedia implements Media, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so getMedia returns null on a deserialized copy while the copied metadata
	 * remains.
	 */
	private transient Media media;
	private String name;
	private byte[] getByteData;
	private InputStream getStreamData;
	private Reader getReaderData;
	private String format;
	private String contentType;
	private String stringData;
	private boolean isBinary;
	private boolean inMemory;
	
	public SerializableMedia(Media media) {
		this.media = media;
		// With a null Media nothing is copied; strings stay null and both flags stay false.
		if (media != null) {
			name = media.getName();
			getByteData = null;
			format = media.getFormat();
			contentType = media.getContentType();
			stringData = null;
			isBinary = media.isBinary();
			inMemory = media.inMemory();
			getStreamData = null;
			getReaderData = null;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public byte[] getByteData() {
		return getByteData;
	}

	@Override
	public String getStringData() {
		return stringData;
	}

	@Override
	public InputStream getStreamData() {
		return getStreamData;
	}

	@Override
	public Reader getReaderData() {
		return getReaderData;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public boolean isBinary() {
		return isBinary;
	}

	@Override
	public boolean inMemory() {
		return inMemory;
	}
	
	public Media getMedia() {
		return media;
	}
}
