/*
 * Common base that gives each constructor the NodeBuilder for child nodes and the helper that
 * joins configuration keys.
 */
package at.gv.egiz.components.configuration.spring.json.impl;

import at.gv.egiz.components.configuration.spring.json.NodeBuilder;
import at.gv.egiz.components.configuration.spring.json.NodeConstructor;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseNodeConstructor implements NodeConstructor {

	@Autowired
	protected NodeBuilder nodeBuilder;

	/**
	 * Joins with a dot unless name is empty: (a, b) gives a.b, while (a.list.0, "") gives
	 * a.list.0.
	 */
	protected String buildPropertyKey(String path, String name) {
		String configID = path;
		if (!"".equals(name)) {
			configID += "." + name;
		}
		return configID;
	}
}
