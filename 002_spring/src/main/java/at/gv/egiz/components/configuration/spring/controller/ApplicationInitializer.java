/*
 * Builds the web application's Spring setup in code when the servlet container starts. A single
 * GenericWebApplicationContext receives the active profiles, optional root XML files, the beans
 * registered by SpringLoader and then the dispatcher-servlet XML, and is refreshed once. The same
 * context backs both the ContextLoaderListener and the DispatcherServlet mapped to "/", so root
 * and servlet beans live in one container. Profiles are set before any definitions are read, and
 * every definition is loaded before the single refresh. Any failure is logged and rethrown as
 * ServletException.
 */
package at.gv.egiz.components.configuration.spring.controller;

import at.gv.egiz.components.spring.api.SpringLoader;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.servlet.DispatcherServlet;

public class ApplicationInitializer implements WebApplicationInitializer {

  private static Logger logger = LoggerFactory.getLogger(ApplicationInitializer.class);

  /**
   * A null array means no XML is read for that group. The constructor sets the only non-null
   * default, the dispatcher servlet XML.
   */
  private String[] rootServletContexts = null;
  private String[] servletContexts = null;
  private String[] activeProfiles = null;

  public ApplicationInitializer() {
    rootServletContexts = null;
    servletContexts = new String[]{"/WEB-INF/dispatcher-servlet.xml"};
    activeProfiles = null;
  }

  /**
   * Logs each bean name with its class name at trace level. It runs after the SPI load and again
   * after refresh, so the two dumps show what each stage added.
   */
  private void dumpBeanDefinitions(GenericApplicationContext context) {
    logger.trace("Registered Bean in context {}", context);
    String[] registeredBeans = context.getBeanDefinitionNames();
    for (String registeredBean : registeredBeans) {
      BeanDefinition beanDefinition = context.getBeanDefinition(registeredBean);
      logger.trace("  {} -> {}", registeredBean, beanDefinition.getBeanClassName());
    }
    logger.trace("Registered Bean in context --", context);
  }

  @Override
  public void onStartup(ServletContext servletContext) throws ServletException {

    try {
      logger.info("=============== Loading Root Context! ===============");
      GenericWebApplicationContext rootContext = new GenericWebApplicationContext();
      // Binds the web application's servlet context before anything is loaded, for web-aware beans
      // and the context's own resource handling.
      rootContext.setServletContext(servletContext);

      logger.info("=============== Setting active profiles! ===============");
      if (activeProfiles != null) {
        for (String profile : activeProfiles) {
          rootContext.getEnvironment().addActiveProfile(profile);
        }
      }

      logger.info("=============== Loading Local Contexts! ===============");
      // The one reader writes into rootContext, so the root XML files and, later, the servlet XML
      // land in the same bean registry.
      XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(rootContext);
      if (rootServletContexts != null) {
        for (String rootServletContext : rootServletContexts) {
          logger.debug("Loading: {}", rootServletContext);
          xmlReader.loadBeanDefinitions(new ServletContextResource(servletContext, rootServletContext));
        }
      }

      // The listener is handed this context instance, so it manages this context instead of
      // creating its own from web.xml parameters.
      servletContext.addListener(new ContextLoaderListener(rootContext));

      logger.info("=============== Loading SPI Context! ===============");
      if (rootContext instanceof BeanDefinitionRegistry) {
        logger.debug("Loading EGIZ components");
        // Runs after the root XML and before the servlet XML and refresh, so SPI-registered
        // definitions join the same registry before any bean is created.
        SpringLoader.loadSpringServices(rootContext);
      } else {
        logger.warn("Failed to load external Spring since no BeanDefinitionRegistry");
      }

      logger.trace("Beans after SPI in {}", rootContext);
      dumpBeanDefinitions(rootContext);

      logger.info("=============== Loading Servlet Context! ===============");
      logger.debug("Loading servlet config in {}", rootContext);
      if (servletContexts != null) {
        for (String servletContextString : servletContexts) {
          xmlReader.loadBeanDefinitions(new ServletContextResource(servletContext, servletContextString));
        }
      }
      logger.debug("Refreshing context {}", rootContext);
      // A GenericApplicationContext can be refreshed only once, so every bean definition must be
      // registered before this call.
      rootContext.refresh();

      logger.info("=============== Register Dispatcher Servlet! ===============");
      logger.trace("Final Beans in {}", rootContext);
      dumpBeanDefinitions(rootContext);

      logger.info("Loading configuration");
      File cfgFile = new File("/home/sampleuser/testcfg.cfg");
      // a missing test file location must not prevent the dispatcher registration below
      try {
        // createNewFile creates an empty file only when none exists and returns false otherwise,
        // leaving existing content untouched.
        cfgFile.createNewFile();
      } catch (IOException e) {
        logger.warn("Failed to create configuration file {}", cfgFile, e);
      }

      logger.info("Registering dispatcher configuration");
      // addServlet returns null when a servlet named "dispatcher" is already registered. The else
      // branch below logs that case instead of failing startup.
      ServletRegistration.Dynamic dispatcher = servletContext.addServlet(
          "dispatcher", new DispatcherServlet(rootContext));

      if (dispatcher != null) {
        // Load-on-startup 1 initializes the dispatcher with the container rather than on its first
        // request. The "/" mapping makes it the default servlet for all paths no other servlet
        // claims.
        dispatcher.setLoadOnStartup(1);
        dispatcher.addMapping("/");
        dispatcher.setAsyncSupported(true);
      } else {
        logger.error("Failed to register dispatcher server in servlet context!");
      }

      logger.info("=============== Register RequestContextListener! ===============");
      // Binds each incoming request to its thread, so request-scoped beans and
      // RequestContextHolder also work for requests the dispatcher does not handle.
      servletContext.addListener(new RequestContextListener());
    } catch (Throwable e) {
      logger.error("Failed to load context", e);
      throw new ServletException("Failed to load context", e);
    }
  }

}
