/*
 * Registers a Spring bean named "metadataConfiguration" that adds no behaviour of its own. Spring
 * builds it from two Configuration beans chosen by qualifier and passes them to the
 * BaseMetadataConfiguration constructor.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.meta.api.impl.BaseMetadataConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service(value="metadataConfiguration")
public class MetadataConfigurationServiceImpl extends BaseMetadataConfiguration {

	/**
	 * Both arguments are resolved by bean name, so a context needs beans named "configuration" and
	 * "metaConfiguration". They are handed to the superclass in that order.
	 */
	@Autowired
	public MetadataConfigurationServiceImpl(
			@Qualifier("configuration") Configuration configuration,
			@Qualifier("metaConfiguration") Configuration metaConfiguration) {
		super(configuration, metaConfiguration);
	}

}
