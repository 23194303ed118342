/*
 * Turns a sign request's options into a SignProfileModel and picks the container format for each
 * input file. buildSettings fills two formats: the policy value, which resolveFormat returns for
 * non-PDF inputs, and the fallback value, which it returns for PDF inputs. It also takes the first
 * ordered time-stamp server and signature policy from user preferences, initializing those
 * orderings when they are empty or stale. A format chooser can appear only for interactive
 * requests that have no fixed format and whose options name neither a PDF nor a general format;
 * cancelling it aborts with ProcessCanceledException.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.SignatureTypeDetector;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.choosers.PdfSignFormatChooser;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.settings.models.OrderedListModel;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;
import com.brisarex.dortara.app.settings.models.SignProfileModel;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.common.SignatureType;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import java.awt.Component;
import java.util.LinkedList;

import app.documents.Document2;
import app.enums.ProcessingMode;
import app.enums.SignatureContainerType;
import app.bundles.StringBundles;
import app.ui.Services;

public class SignRequest {
  /**
   * When present, fixes both the primary and the PDF fallback format and skips every option,
   * setting and dialog lookup for the format.
   */
  private final Optional<SignatureContainerType> format;
  private final Optional<DortaRaOptions> options;
  private final boolean timestamped;
  /**
   * Supplies the visual signature profile read in interactive builds and the certificate-path
   * settings copied into the profile.
   */
  private final SigningProfileHolder callbacks;
  private final Optional<Component> parentComponent;
  /**
   * Allows dialogs; when false, the fallback format simply copies the primary format.
   */
  private final boolean interactive;

  public static SignRequestBuilderFactory.Builder builder() {
    return SignRequestBuilderFactory.newBuilder();
  }

  public SignRequest(SignatureContainerType format, DortaRaOptions options, boolean timestamped, VisualSignatureOptions visualOptions, SigningProfileHolder callbacks, boolean interactive, Component parentComponent) {
    this.format = Optional.fromNullable(format);
    this.options = Optional.fromNullable(options);
    this.timestamped = timestamped;
    this.callbacks = callbacks;
    this.parentComponent = Optional.fromNullable(parentComponent);
    this.interactive = interactive;
  }

  /**
   * Each call builds a fresh profile but reads, and can rewrite, shared user preferences. Throws
   * DortaRaUserException when no time-stamp server or signature policy can be found even after
   * initialization.
   */
  public SignProfileModel buildSettings() {
    SignProfileModel signProfileModel = new SignProfileModel();
    signProfileModel.setPolicyName("auto-generated-profile");
    if (format.isPresent()) {
      signProfileModel.setPolicyValue(format.get());
      signProfileModel.setPolicyFallbackValue(format.get());
    } else {
      // Primary format: the sign-format option if given, else the default format id from user
      // preferences.
      signProfileModel.setPolicyValue(SignFormatResolver.resolveFormatOrDefault(options));
      if (interactive) {
        VisualSignatureOptions profile = callbacks.getProfile();
        // A configured visual signature forces PAdES for PDFs; the user may also be asked to store
        // PAdES as the PDF default, but the fallback stays PAdES either way.
        if (profile != null && profile.getConfigured()) {
          signProfileModel.setPolicyFallbackValue(SignatureContainerType.PADES);
          applyPdfSignatureFormat();
        } else {
          // Takes the options' PDF format, then their general format, then a chooser dialog;
          // cancelling the chooser aborts the whole build.
          signProfileModel.setPolicyFallbackValue(SignFormatResolver.resolveFormatWithComponent(options, parentComponent.orNull()));
        }
      } else {
        signProfileModel.setPolicyFallbackValue(signProfileModel.getPolicyValue());
      }
    }
    signProfileModel.setCertificatePathSettings(callbacks);

    if (timestamped) {
      signProfileModel.setPolicyEnabled(true);

      // First entry of the saved time-stamp ordering; a missing ordering is treated as empty,
      // which gives null.
      String tsa = Iterables.getFirst(Optional.fromNullable(AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStampsOrdering()).or(new LinkedList<>()), null);

      TimeStampListModel timeStampListModel = new TimeStampListModel();

      // A key unknown to the time-stamp list model counts as no selection: the ordering is rebuilt
      // by initializing the ordered model, then read again.
      if (tsa == null || timeStampListModel.getTimeStampByKey(tsa) == null) {
        new OrderedListModel<>(timeStampListModel).initialize();
        tsa = Iterables.getFirst(Optional.fromNullable(AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStampsOrdering()).or(new LinkedList<>()), null);
      }

      if (tsa == null) {
        throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.timeServerNotSelectedErrorMessage());
      }

      // The policy description carries the selected time-stamp server key.
      signProfileModel.setPolicyDescription(tsa);

      SignUtils.showTimeStampCertificate(tsa, parentComponent);

    } else {
      signProfileModel.setPolicyEnabled(false);
      signProfileModel.setPolicyDescription(null);
    }

    // Same select, validate, reinitialize and reread steps as for the time-stamp server, here on
    // the signature policy ordering.
    Integer signaturePolicy = Iterables.getFirst(Optional.fromNullable(AppSettingsAccessor.getUserPreferences().getCommonSettings().getSignPoliciesOrdering()).or(new LinkedList<>()), null);

    SignPolicyOrderModel signPolicyOrderModel = new SignPolicyOrderModel();
    if (signaturePolicy == null || signPolicyOrderModel.findByOrder(signaturePolicy) == null) {
      new SignPolicyOrderModel().initialize();
      signaturePolicy = Iterables.getFirst(Optional.fromNullable(AppSettingsAccessor.getUserPreferences().getCommonSettings().getSignPoliciesOrdering()).or(new LinkedList<>()), null);
    }

    if (signaturePolicy == null) {
      throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.signPolicyNotSelectedErrorMessage());
    }

    // Whether the signature policy is embedded comes straight from the common settings.
    signProfileModel.setPolicyDefault(AppSettingsAccessor.getUserPreferences().getCommonSettings().isIncludeSignaturePolicy());
    signProfileModel.setPolicyOrder(signaturePolicy);

    return signProfileModel;
  }

  /**
   * Resolves the PDF format as for the fallback, and when it is not PAdES asks whether to save
   * PAdES as the PDF default. A yes stores the index of PADES in ProcessingMode.ALL_MODES and
   * saves preferences at once. The lookup may itself show the chooser and throw
   * ProcessCanceledException.
   */
  private void applyPdfSignatureFormat() {
    SignatureContainerType signatureContainerType = SignFormatResolver.resolveFormatWithComponent(options, parentComponent.orNull());
    if (signatureContainerType != SignatureContainerType.PADES && MessageDialogs.confirmWithTitle(parentComponent.isPresent() ? parentComponent.get() : null, app.bundles.StringBundles.infoStrings.setPadesAsDefaultFormatForPdf(), app.common.strings.StringBundles.messageTitles.confirmation())) {
      AppSettingsAccessor.getUserPreferences().getCommonSettings().setPdfSignatureFormat(ProcessingMode.ALL_MODES.indexOf(ProcessingMode.PADES));
      AppSettingsAccessor.saveUserPreferences();
    }
  }

  /**
   * Chooses by file-name extension, case-insensitively. PDF files get the profile's fallback
   * value, asics/scs and asice/sce files get a container whose inner signature type is detected
   * from the file bytes, and anything else gets the policy value. Example: report.ASICE holding an
   * XAdES signature yields ASICE_XADES, and holding any other type yields ASICE_CADES.
   */
  public static SignatureContainerType resolveFormat(Document2 inputFile, SignProfileModel profile) {
    String extension = QFileNames.getExtension(inputFile.getName2());
    switch (extension.toLowerCase()) {
      case "pdf":
        return profile.getPolicyFallbackValue();
      case "asics":
      case "scs":
        SignatureType signatureType = SignatureTypeDetector.detectType(inputFile.getData());
        if (SignatureType.XADES_ETSI.equals(signatureType)) {
          return SignatureContainerType.ASICS_XADES;
        } else {
          return SignatureContainerType.ASICS_CADES;
        }
      case "asice":
      case "sce":
        signatureType = SignatureTypeDetector.detectType(inputFile.getData());
        if (SignatureType.XADES_ETSI.equals(signatureType)) {
          return SignatureContainerType.ASICE_XADES;
        } else {
          return SignatureContainerType.ASICE_CADES;
        }
      default:
        return profile.getPolicyValue();
    }
  }

  /**
   * Format lookups shared by buildSettings and applyPdfSignatureFormat; both read the request's
   * options first.
   */
  private static class SignFormatResolver {
    private static SignatureContainerType resolveFormatWithComponent(Optional<DortaRaOptions> options, Component component) {
      if (options.isPresent() && options.get().getPdfSignFormat().isPresent()) {
        return options.get().getPdfSignFormat().get();
      } else if (options.isPresent() && options.get().getSignFormat().isPresent()) {
        return options.get().getSignFormat().get();
      } else {
        Optional<SignatureContainerType> signatureContainerType = PdfSignFormatChooser.choosePdfSignFormat(UiUtils.getParentWindow(component));
        if (signatureContainerType.isPresent()) {
          return signatureContainerType.get();
        }
      }
      // Reached only when the chooser returns no format.
      throw new ProcessCanceledException(app.bundles.StringBundles.signServiceResultBundle.errorProcessCanceled());
    }

    private static SignatureContainerType resolveFormatOrDefault(Optional<DortaRaOptions> options) {
      if (options.isPresent() && options.get().getSignFormat().isPresent()) {
        return options.get().getSignFormat().get();
      } else {
        // Without a sign-format option, the default format id from user preferences is converted
        // to an Integer and mapped through SignatureContainerType.fromId.
        return SignatureContainerType.fromId(Integer.valueOf(AppSettingsAccessor.getUserPreferences().getCommonSettings().getDefaultSignatureFormat()));
      }
    }

  }
}
