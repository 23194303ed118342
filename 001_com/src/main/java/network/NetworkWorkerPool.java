/*
 * Singleton group of NetworkWorker entities, sized by the thread count in the network settings.
 * getInstance builds the pool on the first call and returns that same pool on every later call,
 * whatever arguments those calls pass, until onStop clears it. updateSettings pushes new network
 * settings into each existing worker.
 */
package network;

import app.message.EntityGroupThread;
import app.message.MessageEntity;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import messaging.MessageSender;

import java.util.function.Consumer;

public class NetworkWorkerPool extends EntityGroupThread
{
    /**
     * Null before the first getInstance call and again after onStop; otherwise it holds the single
     * live pool.
     */
    private static NetworkWorkerPool instance;
    private final NetworkRunEntitySettings settings;

    private NetworkWorkerPool(MessageSender messageSender, NetworkRunEntitySettings settings)
    {
        super(messageSender, NetworkWorkerPool.class);
        this.settings = settings;
    }

    protected NetworkWorker createWorker(MessageSender messageSender)
    {
        return new NetworkWorker(messageSender, settings);
    }

    public static NetworkWorkerPool getInstance(MessageSender messageSender, NetworkRunEntitySettings settings)
    {
        if (instance == null)
        {
            // The result of createEntities is cast back to this class, so that method must return
            // the pool it was called on; otherwise the cast throws ClassCastException.
            instance = (NetworkWorkerPool) new NetworkWorkerPool(messageSender, settings).createEntities(settings.getThreadCount(),
                                                                                                                       messageSender);
        }

        return instance;
    }

    public void updateSettings(DortaRaServiceSettings settings)
    {
        // The cast assumes every entity is a NetworkWorker, which holds for entities made by
        // createEntity. The pool's own settings field stays unchanged, so createWorker keeps using
        // the settings given at construction.
        forEachEntity((Consumer<NetworkWorker>) e -> e.setSettings(settings.getNetworkRunEntitySettings()));
    }

    /**
     * A stopped pool is dropped, so the next start of the core builds live workers.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        instance = null;
    }

    @Override
    protected MessageEntity createEntity(MessageSender messageSender)
    {
        // Delegates to createWorker so that each entity is a NetworkWorker bound to the pool's
        // settings.
        return createWorker(messageSender);
    }
}
