/*
 * Stand-in for the outside Spring loader API, which no registry serves: only the members that the
 * project calls.
 */
package at.gv.egiz.components.spring.api;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.support.GenericApplicationContext;

public final class SpringLoader {

  private static final Logger logger = LoggerFactory.getLogger(SpringLoader.class);

  private SpringLoader() {
  }

  /**
   * Loads the resources and scans the packages of every SpringResourceProvider on the class path
   * into the context.
   */
  public static void loadSpringServices(GenericApplicationContext context) {
    XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
    ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
    for (SpringResourceProvider provider : ServiceLoader.load(SpringResourceProvider.class)) {
      logger.info("Loading Spring services of {}", provider.getName());
      reader.loadBeanDefinitions(provider.getResourcesToLoad());
      scanner.scan(provider.getPackagesToScan());
    }
  }
}
