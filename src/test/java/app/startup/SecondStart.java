package app.startup;

import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.instancemanager.AbstractAppInstance;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import java.util.Arrays;

/**
 * A later start of the desktop signer, run in its own JVM: it configures the instance manager as
 * Startup does and, when a main instance holds the lock, hands it its arguments. Prints RUNNING +
 * SENT, or NOT-RUNNING when no instance holds the lock. Arguments: lock id, then the command line.
 */
public class SecondStart {

  public static void main(String[] argv) {
    String id = argv[0];
    // Everything after the lock id is the command line to hand over.
    String[] commandLine = Arrays.copyOfRange(argv, 1, argv.length);
    AppInstancesManager.configure(id, new AppStartupInstance(id));
    AbstractAppInstance main = AppInstancesManager.getManagerInstance().getMainAppInstance();
    // Not registered means no main instance holds the lock. That case also exits with 0, and only
    // the printed word tells the two apart.
    if (!main.isRegistered()) {
      System.out.println("NOT-RUNNING");
      System.exit(0);
    }
    System.out.println("RUNNING");
    // The arguments go over as DortaRaArgs renders them, not as the raw array.
    main.sendArguments(DortaRaArgs.create(commandLine).toString());
    System.out.println("SENT");
    System.exit(0);
  }
}
