package draritor.infinity.web.ui;

import java.io.Serializable;

import org.zkoss.zk.ui.Component;

/**
 * Represents UI part
 */
public interface UIPart extends Serializable {

    /**
     * Creates the part
     * @param nativeContext the parent context
     */
    Component createPart(Object nativeContext);

    /**
     * Gets the part component, if any
     * @return component or null if it has not been created yet
     */
    Component getComponent();
}
