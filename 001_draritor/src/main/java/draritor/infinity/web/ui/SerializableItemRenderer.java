package draritor.infinity.web.ui;

import java.io.Serializable;

import org.zkoss.zul.ListitemRenderer;

/**
 * A <em>serializable</em> version of ListItemRenderer.
 */
public interface SerializableItemRenderer extends ListitemRenderer, Serializable {
}
