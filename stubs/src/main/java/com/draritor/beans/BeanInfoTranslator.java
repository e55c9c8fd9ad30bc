/*
 * Stands in for the maker's framework interface com.draritor.beans.BeanInfoTranslator: turns the
 * raw values of audit entries into readable labels.
 */
package com.draritor.beans;

import java.util.List;

public interface BeanInfoTranslator {

	BeanInfo translate(BeanInfo beanInfo);

	List<BeanInfo> translate(List<BeanInfo> beanInfos);
}
