// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api.update;

/**
 * One &lt;entry&gt; of an update descriptor that offers a newer version.
 */
public class UpdateDescriptorEntry {
  /**
   * This stub's entry carries no data, unlike install4j's, which holds the new version and its
   * download URL.
   */
  UpdateDescriptorEntry() {
  }
}
