/*
 * Implements SpringResourceProvider with fixed values: one classpath XML bean-definition file,
 * this controller package for component scanning, and a provider name. Each call builds fresh
 * arrays.
 */
package at.gv.egiz.components.configuration.spring;

import at.gv.egiz.components.spring.api.SpringResourceProvider;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class BackendSpringProvider implements SpringResourceProvider {

	@Override
	public Resource[] getResourcesToLoad() {
        return new Resource[]{new ClassPathResource("/META-INF/spring/frontendConfig.xml")};
	}

	@Override
	public String[] getPackagesToScan() {
        return new String[]{"at.gv.egiz.components.configuration.spring"};
	}

	@Override
	public String getName() {
		return "WebUI-Spring-Backend";
	}
}
