// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api.update;

/**
 * A fetched update descriptor, reduced to the entry that offers a newer version than the running
 * one.
 */
public class UpdateDescriptor {
  private final UpdateDescriptorEntry possibleUpdateEntry;

  UpdateDescriptor(UpdateDescriptorEntry possibleUpdateEntry) {
    this.possibleUpdateEntry = possibleUpdateEntry;
  }

  /**
   * @return an entry whose newVersion is greater than the running version, or null
   */
  public UpdateDescriptorEntry getPossibleUpdateEntry() {
    return possibleUpdateEntry;
  }
}
