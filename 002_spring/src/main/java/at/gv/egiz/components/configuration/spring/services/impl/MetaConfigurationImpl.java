/*
 * Spring bean "metaConfiguration" that loads its key/value settings from the classpath resource
 * /meta.properties, failing construction with IOException or ConfigurationException.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.file.PropertiesBasedConfiguration;

import java.io.IOException;

import org.springframework.stereotype.Service;

@Service("metaConfiguration")
public class MetaConfigurationImpl extends PropertiesBasedConfiguration {


	public MetaConfigurationImpl() throws IOException, ConfigurationException {
		super(MetaConfigurationImpl.class.getResourceAsStream("/meta.properties"));
	}

}
