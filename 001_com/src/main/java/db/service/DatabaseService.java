/*
 * Runs a group of DatabaseRequestHandler entities under EntityGroupThread. create builds the
 * service around the message sender, then calls createEntities with the thread count from
 * DatabaseRunEntitySettings. createEntity overrides the base-class factory and delegates to
 * createRequestHandler, so a subclass can substitute its own handler. Each handler opens its own
 * database.
 */
package db.service;

import app.message.EntityGroupThread;
import app.message.MessageEntity;
import messaging.MessageSender;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DatabaseRunEntitySettings;
import com.brisarex.dortara.database.exceptions.DatabaseNotInitException;
import com.brisarex.dortara.database.exceptions.InitDatabaseException;

public class DatabaseService extends EntityGroupThread {

    /**
     * Private, so instances come only from create. It declares the database init exceptions but
     * only passes the sender and class to the base.
     */
    private DatabaseService(MessageSender messageSender) throws InitDatabaseException, DatabaseNotInitException {

        super(messageSender, DatabaseService.class);
    }

    protected DatabaseRequestHandler createRequestHandler(MessageSender messageSender) {
        return new DatabaseRequestHandler(messageSender);
    }

    public static DatabaseService create(MessageSender messageSender, DatabaseRunEntitySettings settings)
            throws InitDatabaseException, DatabaseNotInitException {
        // The value returned by createEntities is cast back to DatabaseService, so it must be this
        // same service or another DatabaseService.
        return (DatabaseService) new DatabaseService(messageSender).createEntities(settings.getThreadCount().intValue(),
                messageSender);
    }

    @Override
    protected MessageEntity createEntity(MessageSender messageSender) {
        return createRequestHandler(messageSender);
    }
}
