package draritor.infinity.web.ui;

import java.io.Serializable;

import org.zkoss.zul.RowRenderer;

/**
 * A <em>serializable</em> version of RowRenderer.
 */
public interface SerializableRowRenderer extends RowRenderer, Serializable {
}
