/*
 * Stand-in for the outside Spring loader API, which no registry serves: only the members that the
 * project calls.
 */
package at.gv.egiz.components.spring.api;

import org.springframework.core.io.Resource;

/**
 * A component that brings Spring beans; found with java.util.ServiceLoader.
 */
public interface SpringResourceProvider {

  /** Bean definition files to load. */
  Resource[] getResourcesToLoad();

  /** Packages to scan for annotated beans. */
  String[] getPackagesToScan();

  String getName();
}
