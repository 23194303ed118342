/*
 * Verifies documents that the user picks or that are passed in, and hands unsigned ones over to
 * the sign panel. checkDocument and openDocument go through verifyInBackground. There
 * prepareVerification runs on a worker thread and returns a VerifyCandidate with one of three
 * outcomes: a certificate to view, a signed document with its result, or a plain document to sign.
 * applyVerification then acts on that outcome. verifyWithDate and verifyWithPolicy re-run
 * verification with a chosen date or policy bytes. runInBackground drives all of this with a
 * SwingWorker that marks the view busy and reports failures.
 */
package app.controllers;

import app.conversion.FileDocument2;
import app.documents.Document2;
import app.filechooser.CertificateFileChooser;
import app.filechooser.SupportedDocumentFilters;
import app.output.FileChooser;
import app.ui.Services;
import com.brisarex.common.VerifyPhases;
import com.brisarex.components.choosers.DateChooser;
import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.SignatureDetailsController;
import com.brisarex.dortara.app.choosers.SignPolicyChooser;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.models.SignaturesModel;
import com.brisarex.dortara.app.implementations.models.VerifyResultModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.DocumentVerifyPanel;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentVerifyController extends BasicMvcController<VerifyResultModel, DocumentVerifyPanel> {

	private static final Logger log = LogManager.getLogger(DocumentVerifyController.class);

	/**
	 * Stays absent until setListenerProvider receives a non-null provider.
	 */
	private Optional<DocumentListenerProvider> listenerProvider;
	/**
	 * Set only by lock. While it is true, checkDocument, openDocument and getSelectedDocument
	 * (when nothing is loaded) show a busy warning instead of working.
	 */
	private boolean busy = false;

	/**
	 * Holds the outcome of prepareVerification, and each factory fills a different field.
	 * applyVerification checks documentModel first, then verifyResult, and otherwise falls back to
	 * the document.
	 */
	private static class VerifyCandidate {
		private final Document2 document;
		private final CertificatePathModel documentModel;
		private final VerifyServiceResultV5 verifyResult;

		private VerifyCandidate(Document2 document, CertificatePathModel documentModel, VerifyServiceResultV5 verifyResult) {
			this.document = document;
			this.documentModel = documentModel;
			this.verifyResult = verifyResult;
		}

		private static VerifyCandidate forDocumentModel(CertificatePathModel documentModel) {
			return new VerifyCandidate(null, documentModel, null);
		}

		private static VerifyCandidate forDocumentWithResult(Document2 document, VerifyServiceResultV5 verifyResult) {
			return new VerifyCandidate(document, null, verifyResult);
		}

		private static VerifyCandidate forDocument(Document2 document) {
			return new VerifyCandidate(document, null, null);
		}

		private boolean hasDocumentModel() {
			return documentModel != null;
		}

		private boolean hasVerifyResult() {
			return verifyResult != null;
		}
	}

	/**
	 * Receives the background task's result on the event thread.
	 */
	private interface ResultCallback<T> {
		void accept(T result);
	}

	public DocumentVerifyController() {
		listenerProvider = Optional.absent();
	}

	public Optional<DocumentListenerProvider> getListenerProvider() {
		return listenerProvider;
	}

	/**
	 * A null provider clears the optional but leaves the view's current document listener in
	 * place.
	 */
	public void setListenerProvider(DocumentListenerProvider provider) {
		listenerProvider = Optional.fromNullable(provider);
		if (listenerProvider.isPresent()) {
			getView().setDocumentListener(listenerProvider.get().getDocumentListener());
		}
	}

	public void lock() {
		busy = true;
	}

	/**
	 * Returns the file name as soon as background verification starts, not when it finishes. A
	 * busy controller warns and returns absent.
	 */
	public Optional<String> checkDocument(Document2 document) {
		if (busy) {
			MessageDialogs.showWarning(getView(), app.bundles.StringBundles.infoStrings.getBusyMessage());
			return Optional.<String> absent();
		}
		verifyInBackground(document);
		return log.exit(Optional.of(document.getFileName()));
	}

	public void openDocument(Component parent) {
		if (busy) {
			MessageDialogs.showWarning(getView(), app.bundles.StringBundles.infoStrings.getBusyMessage());
			return;
		}

		// Only non-empty regular files are verified. A path that is missing or a directory, and a
		// zero-byte file, are user errors. An IOException while reading the size is rethrown
		// unchecked.
		Optional<String> fileName = new FileChooser().chooseFile(parent);
		if (fileName.isPresent()) {
			File f = new File(fileName.get());
			if (!f.isFile()) {
				throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.incorrectFile(), fileName.get()));
			} else {
				try {
					if (Files.size(Paths.get(fileName.get())) == 0) {
						throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.openingBlankFile());
					}
				} catch (IOException e) {
					throw Throwables.propagate(e);
				}
			}

			verifyInBackground(new FileDocument2(new File(fileName.get())));
		}
	}

	private void verifyInBackground(Document2 document) {
		runInBackground(() -> prepareVerification(document), this::applyVerification);
	}

	/**
	 * Runs on the worker thread. The certificate extension is checked in lower case before the
	 * signed flag, so a certificate file always opens in the viewer. Signed documents are verified
	 * with no date and no policy data.
	 */
	private VerifyCandidate prepareVerification(Document2 document) {
		if (CertificateFileChooser.extensions.contains(QFileNames.getExtension(document.getFileName()).toLowerCase())) {
			return VerifyCandidate.forDocumentModel(CertificatePathModel.createPath(CertUtils.parseCertificate(document)));
		}

		if (document.isSigned()) {
			return VerifyCandidate.forDocumentWithResult(document, runVerification(document, Optional.<Date> absent(), Optional.<byte[]> absent()));
		}

		return VerifyCandidate.forDocument(document);
	}

	/**
	 * Runs on the event thread from the worker's done().
	 */
	private void applyVerification(VerifyCandidate candidate) {
		if (candidate.hasDocumentModel()) {
			new CertificateViewerController(candidate.documentModel).showInWindow(UiUtils.getParentWindow(getView()));
		} else if (candidate.hasVerifyResult()) {
			showVerificationResult(candidate.document, Optional.<Date> absent(), Optional.<byte[]> absent(), candidate.verifyResult);
		} else {
			openSigning(candidate.document);
		}
	}

	/**
	 * The document is put into the sign model and the sign panel is shown before listeners are
	 * notified. If a listener throws, the verify panel is shown again and the exception is
	 * rethrown.
	 */
	private void openSigning(Document2 document) {
		getView().getDocumentSignComponent().getModel().setValue(Optional.of(document));
		getView().panelSwitcher.showSignPanel();
		try {
			getView().getDocumentSignComponent().getModel().notifyListeners();
		} catch (Exception e) {
			getView().panelSwitcher.showVerifyPanel();
			throw e;
		}
	}

	/**
	 * The date chooser starts at the loaded signing date, or at the current time when there is
	 * none. The model's signature data is passed along unchanged. Cancelling the date or the
	 * document choice does nothing.
	 */
	public void verifyWithDate() {
		log.entry();
		Optional<Date> selectedDate = DateChooser.chooseDate(UiUtils.getParentWindow(getView()), getModel().getSigningDate().or(new Date()));
		Optional<byte[]> signatureData = getModel().getSignatureData();
		if (selectedDate.isPresent()) {
			Optional<Document2> selectedDoc = getSelectedDocument();
			if (selectedDoc.isPresent()) {
				verifyWithOptions(selectedDoc.get(), selectedDate, signatureData);
			}
		}
		log.exit();
	}

	/**
	 * The chosen policy's document bytes replace the model's signature data, while the model's
	 * signing date is kept. If no policy is chosen, no verification runs.
	 */
	public void verifyWithPolicy() {
		log.entry();
		Optional<SignPolicy> policy = SignPolicyChooser.choosePolicy(UiUtils.getParentWindow(getView()));
		Optional<byte[]> signatureData = policy.isPresent() ? Optional.of(policy.get().getPolicyDocument().getPolicyBytes()) : Optional.<byte[]> absent();
		Optional<Date> signingDate = getModel().getSigningDate();
		if (policy.isPresent()) {
			Optional<Document2> selectedDoc = getSelectedDocument();
			if (selectedDoc.isPresent()) {
				verifyWithOptions(selectedDoc.get(), signingDate, signatureData);
			}
		}
		log.exit();
	}

	/**
	 * Unlike openSigning, this does not notify the sign model's listeners after setting the value.
	 */
	public void switchToSigning() {

		getView().getDocumentSignComponent().getModel().setValue(Optional.of(getModel().getDocument()));
		getView().panelSwitcher.showSignPanel();

	}

	/**
	 * Opens the details frame only when the view has at least one signature row.
	 */
	public void showDetails() {
		List signaturesList = getView().getDataContext().getSignatureRows();
		if (signaturesList.size() > 0) {
			new SignatureDetailsController(SignaturesModel.fromList(signaturesList)).showFrame(UiUtils.getParentWindow(getView().getShowDetailsHypertext()));
		}
	}

	/**
	 * A loaded model's document is reused without a busy check. Otherwise a busy controller warns
	 * and returns absent, and a free one opens a file chooser.
	 */
	private Optional<Document2> getSelectedDocument() {
		Optional<Document2> selectedDoc;
		if (getModel().isLoaded()) {
			selectedDoc = Optional.of(getModel().getDocument());
		} else {
			if (busy) {
				MessageDialogs.showWarning(getView(), app.bundles.StringBundles.infoStrings.getBusyMessage());
				return Optional.absent();
			}
			selectedDoc = chooseFile();
		}
		return selectedDoc;
	}

	/**
	 * Returns the chosen file as a FileDocument2 with an absolute path, or absent when the dialog
	 * is not approved.
	 */
	private Optional<Document2> chooseFile() {
		JFileChooser chooser = UiUtils.createMultiSelectFileChooser(app.common.strings.StringBundles.actions.open(), SupportedDocumentFilters.getInstance().getFileFilters(), false);
		if (chooser.showOpenDialog(UiUtils.getParentWindow(getView())) == JFileChooser.APPROVE_OPTION) {
			return Optional.<Document2>of(new FileDocument2(chooser.getSelectedFile().getAbsoluteFile()));
		}
		return Optional.absent();
	}

	/**
	 * The same date and data go both to the verification and to the result display, so the model
	 * is loaded with the options actually used.
	 */
	private void verifyWithOptions(Document2 document, final Optional<Date> signingDate, final Optional<byte[]> signatureData) {
		runInBackground(() -> runVerification(document, signingDate, signatureData),
		                result -> showVerificationResult(document, signingDate, signatureData, result));
	}

	/**
	 * Any result other than OK becomes a DortaRaUserException. Two result codes get specific
	 * messages, and every other code is logged and reported with the service's description. Inside
	 * runInBackground, the exception reaches done() as the cause of an ExecutionException.
	 */
	private VerifyServiceResultV5 runVerification(Document2 document, Optional<Date> signingDate, Optional<byte[]> signatureData) {
		VerifyServiceResultV5 result = SignUtils.verifyDocument(document.getFileName(), document.getData(), signingDate, signatureData);
		if (result.getResult() != VerifyResult.OK) {
			if (result.getResult() == VerifyResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED) {
				throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.signatureTypeNotSupported());
			} else if (result.getResult() == VerifyResult.ERROR_UNABLE_TO_FIND_SIGN_POLICY) {
				throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.signaturePolicyNotFound());
			} else {
				log.error("Chyba pri verifikacii. Popis chyby: {}", result.getDescription());
				throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.verifyFailure(), result.getDescription());
			}
		}
		return result;
	}

	/**
	 * Loads the model before showing the verify panel and notifying listeners. The elapsed time is
	 * recorded as the "ui" phase even when loading or notification throws.
	 */
	private void showVerificationResult(Document2 document, Optional<Date> signingDate, Optional<byte[]> signatureData, VerifyServiceResultV5 result) {
		long phaseStart = VerifyPhases.startPhase("ui");
		try {
			getModel().load(document, signingDate, signatureData, result);

			getView().panelSwitcher.showVerifyPanel();
			try {
				getModel().notifyListeners();
			} catch (Exception e) {
				getView().panelSwitcher.showVerifyPanel();
				throw e;
			}
		} finally {
			VerifyPhases.endPhase("ui", phaseStart);
		}
	}

	/**
	 * Changes the label directly before the worker starts, so it expects to be called on the event
	 * thread.
	 */
	private <T> void runInBackground(Callable<T> task, ResultCallback<T> callback) {
		final JLabel label = getView().getOpenFileLabel();
		String originalText = label.getText();

		// On success the progress text is left as set. Only the three failure paths put
		// originalText back.
		label.setText("Prebieha overenie dokumentu...");
		label.revalidate();
		label.repaint();

		// Both busy markers are ended in done() before the callback runs, so they clear even when
		// the task failed.
		UiUtils.BusyTracker.beginBusy(getView());
		UiUtils.BusyTracker.beginBusy(label);

		new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				return task.call();
			}

			@Override
			protected void done() {
				UiUtils.BusyTracker.endBusy(label);
				UiUtils.BusyTracker.endBusy(getView());

				try {
					// get() wraps the task's exception in an ExecutionException, and its cause (or
					// the wrapper when there is no cause) is logged and shown. The last catch also
					// covers exceptions from the callback itself, such as a failing listener.
					callback.accept(get());
				} catch (InterruptedException e) {
					// Restore interrupted state...
					Thread.currentThread().interrupt();
					label.setText(originalText);
					ErrorReporter.showError(getView(), e);
				} catch (ExecutionException e) {
					label.setText(originalText);
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					log.error(cause.getMessage(), cause);
					ErrorReporter.showError(getView(), cause);
				} catch (Throwable e) {
					label.setText(originalText);
					log.error(e.getMessage(), e);
					ErrorReporter.showError(getView(), e);
				}
			}
		}.execute();
	}
}
