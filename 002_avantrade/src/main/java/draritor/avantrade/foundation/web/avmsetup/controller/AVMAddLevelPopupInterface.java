/*
 * Callbacks for handing back a new AVMLevel, or an edited one with its list index.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avm.domain.AVMLevel;

public interface AVMAddLevelPopupInterface {

	void doAfterAddLevel(AVMLevel avmLevel);

	void doAfterEditLevel(int index, AVMLevel avmLevel);

}
