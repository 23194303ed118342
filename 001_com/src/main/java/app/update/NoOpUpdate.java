/*
 * Update step whose runUpdate only logs trace entry and exit and changes nothing else.
 */
package app.update;

import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoOpUpdate implements UpdateScript {
    private static final Logger logger = LogManager.getLogger(NoOpUpdate.class);

    @Override
    public void runUpdate() {
        logger.entry();
        logger.exit();
    }
}
