/*
 * Builds the thread group for signing. create makes the factory and asks it for as many
 * SignDocumentHandler entities as the settings' thread count, and every handler shares the same
 * settings.
 */
package signing2;

import app.message.EntityGroupThread;
import app.message.MessageEntity;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignDocumentRunEntitySettings;
import messaging.MessageSender;

public class SignDocumentHandlerFactory extends EntityGroupThread {
    private final SignDocumentRunEntitySettings settings;

    private SignDocumentHandlerFactory(MessageSender messageSender, SignDocumentRunEntitySettings settings) {
        super(messageSender, SignDocumentHandlerFactory.class);
        this.settings = settings;
    }

    protected SignDocumentHandler createHandler(MessageSender messageSender) {
        return new SignDocumentHandler(messageSender, settings);
    }

    public static SignDocumentHandlerFactory create(MessageSender messageSender, SignDocumentRunEntitySettings settings) {
        // The cast assumes createEntities returns a SignDocumentHandlerFactory; if it does not, a
        // ClassCastException follows. A null thread count fails with a NullPointerException at
        // intValue.
        return (SignDocumentHandlerFactory) new SignDocumentHandlerFactory(messageSender, settings).createEntities(settings.getThreadCount().intValue(), messageSender);
    }

    @Override
    protected MessageEntity createEntity(MessageSender messageSender) {
        return createHandler(messageSender);
    }
}
