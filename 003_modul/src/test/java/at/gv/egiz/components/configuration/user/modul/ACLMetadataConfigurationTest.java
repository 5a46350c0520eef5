/*
 * Tests ACLMetadataConfiguration.canAccess(id, read, write) against in-memory values that hold
 * __UID, __GID and __MODE keys, with an empty meta configuration. The current user and groups are
 * set through static ACLContext calls. That context is cleared before and after each test so that
 * no identity leaks into the next one.
 */
package at.gv.egiz.components.configuration.user.modul;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.file.PropertiesBasedConfiguration;
import at.gv.egiz.components.configuration.meta.api.impl.BaseMetadataConfiguration;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ACLMetadataConfigurationTest {

  private ACLMetadataConfiguration acl;

  @Before
  public void setUp() throws Exception {
    // Each mode digit is built from 4 for read and 2 for write, for owner, group and others. 640
    // gives owner 5 read and write, group 6 read only, and others nothing. 604 lets others read
    // but not write.
    String values = "owned.__UID=5\nowned.__GID=6\nowned.__MODE=640\n"
        + "open.__UID=5\nopen.__GID=6\nopen.__MODE=604\n"
        + "broken.__MODE=6x0\n";
    // The second, empty configuration is the meta configuration, so only the ACL values matter.
    acl = new ACLMetadataConfiguration(new BaseMetadataConfiguration(
        new PropertiesBasedConfiguration(new ByteArrayInputStream(values.getBytes(StandardCharsets.UTF_8))),
        new PropertiesBasedConfiguration(new ByteArrayInputStream(new byte[0]))));
    ACLContext.clear();
  }

  @After
  public void tearDown() {
    ACLContext.clear();
  }

  @Test
  public void rootUserAndRootGroupPassEveryMode() throws Exception {
    ACLContext.setUserId(ACLConstants.ACL_ROOT_USERID);
    assertTrue(acl.canAccess("open", true, true));
    ACLContext.setUserId(9);
    // Uid 9 is neither the owner nor root, so only the root group grants access here.
    ACLContext.addGroupId(ACLConstants.ACL_ROOT_GROUPID);
    assertTrue(acl.canAccess("open", true, true));
  }

  @Test
  public void ownerGroupAndOtherBitsAreChecked() throws Exception {
    ACLContext.setUserId(5);
    assertTrue(acl.canAccess("owned", true, true));
    ACLContext.setUserId(7);
    ACLContext.addGroupId(6);
    assertTrue(acl.canAccess("owned", true, false));
    assertFalse(acl.canAccess("owned", false, true));
    // Clears the group 6 set above; otherwise user 8 would pass as a group member.
    ACLContext.clear();
    ACLContext.setUserId(8);
    assertFalse(acl.canAccess("owned", true, false));
    assertTrue(acl.canAccess("open", true, false));
    assertFalse(acl.canAccess("open", true, true));
  }

  @Test
  public void entryWithoutAclKeysIsForRootOnly() throws Exception {
    ACLContext.setUserId(5);
    // An entry with no ACL keys is refused even to read for a non-root user.
    assertFalse(acl.canAccess("plain", true, false));
    ACLContext.setUserId(ACLConstants.ACL_ROOT_USERID);
    assertTrue(acl.canAccess("plain", true, true));
  }

  @Test(expected = ConfigurationException.class)
  public void unparsableModeFails() throws Exception {
    ACLContext.setUserId(5);
    // "6x0" cannot be parsed as a mode, so canAccess throws instead of granting or refusing.
    acl.canAccess("broken", true, false);
  }
}
