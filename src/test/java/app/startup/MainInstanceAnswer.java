package app.startup;

import app.controllers.MainWindowActions;
import app.controllers.SignHelper;
import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.resident.ResidentSignRequestEnvelope;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.google.common.base.Optional;
import java.util.Arrays;

/**
 * The main instance, run in its own JVM, ending a `-sign -wait` request as the program does: "signed"
 * finishes it as SignHelper.finishSigning does after a successful sign, "closed" exits the
 * application (MainWindowActions.exitApplication) without signing. Both end the process.
 * Arguments: lock id, signed|closed, then the request's command line as the main instance received
 * it.
 */
public class MainInstanceAnswer {

  public static void main(String[] argv) {
    // Needs at least two arguments: with fewer, copyOfRange throws because the range start is past
    // the end.
    String id = argv[0];
    DortaRaArgs args = DortaRaArgs.create(Arrays.copyOfRange(argv, 2, argv.length));
    DortaRaOptions options = DortaRaOptions.fromArgs(args);
    AppInstancesManager.configure(id, new AppStartupInstance(id));
    // Registered so that finishing or exiting finds the request and writes its response file.
    if (options.isResidentClient()) {
      // taken as AppStartupInstance takes a resident request
      ResidentSignRequestEnvelope envelope = new ResidentSignRequestEnvelope();
      // get() throws when the command line has no -residentRequestId, because the Guava Optional
      // is then absent.
      envelope.requestId = options.getResidentRequestId().get();
      envelope.responseFile = (String) args.getParamValue(DortaRaArgs.PARAMS.residentResponseFile);
      envelope.createdAtEpochMs = System.currentTimeMillis();
      // Allows 60 s before the request counts as timed out.
      envelope.timeoutMs = 60_000;
      ResidentSignRequestRegistry.register(envelope);
    }
    if ("signed".equals(argv[1])) {
      SignHelper.finishSigning(QConstants.ExitCode.SIGN_OK, Optional.of(options), null);
    } else {
      // The open document is the request's own options, so exiting answers that request.
      new MainWindowActions() {
        @Override
        public Optional<DortaRaOptions> getDocument() {
          return Optional.of(options);
        }
      }.exitApplication();
    }
  }
}
