/*
 * Spring service named "configuration" that reads its properties from the classpath resource
 * /cfg.properties when it is built; read errors stop the bean from being created.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.file.PropertiesBasedConfiguration;

import java.io.IOException;

import org.springframework.stereotype.Service;

@Service("configuration")
public class ConfigurationImpl extends PropertiesBasedConfiguration {

	public ConfigurationImpl() throws IOException, ConfigurationException {
		super(ConfigurationImpl.class.getResourceAsStream("/cfg.properties"));
	}

}
