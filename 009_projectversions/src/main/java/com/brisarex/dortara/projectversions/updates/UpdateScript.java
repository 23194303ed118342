/*
 * One update step, keyed by version in the strategy's script map.
 */
package com.brisarex.dortara.projectversions.updates;

public interface UpdateScript {

    public void runUpdate();

}
