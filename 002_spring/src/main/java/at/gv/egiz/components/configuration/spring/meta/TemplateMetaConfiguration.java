/*
 * Decorates a metadata configuration so that asking it for its low-level configuration yields the
 * wrapped object's low-level meta configuration instead.
 */
package at.gv.egiz.components.configuration.spring.meta;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.impl.MetadataConfigurationDecorator;

public class TemplateMetaConfiguration extends MetadataConfigurationDecorator {

	public TemplateMetaConfiguration(MetadataConfiguration metadataConfiguration) {
		super(metadataConfiguration);
	}

	/**
	 * Redirects to the base class's meta variant.
	 */
	@Override
	public Configuration getLowLevelConfiguration() {
		return super.getLowLevelMetaConfiguration();
	}

}
