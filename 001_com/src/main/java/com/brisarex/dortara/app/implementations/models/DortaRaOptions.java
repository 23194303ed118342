/*
 * Turns parsed command-line arguments into an object of options whose values are fixed once built.
 * fromArgs reads each parameter through the DortaRaArgsReader helpers and assigns the results
 * through chained setters that return this. Each option is worked out from the arguments on its
 * own, so the order of the setters does not matter. Flags that are only switches depend on whether
 * the parameter is present. Valued options are wrapped in Optional, so a missing parameter becomes
 * absent rather than null.
 */
package com.brisarex.dortara.app.implementations.models;

import static com.brisarex.dortara.app.implementations.models.DortaRaArgsReader.getBooleanFlag;
import static com.brisarex.dortara.app.implementations.models.DortaRaArgsReader.getOptionalInteger;
import static com.brisarex.dortara.app.implementations.models.DortaRaArgsReader.getOptionalLong;
import static com.brisarex.dortara.app.implementations.models.DortaRaArgsReader.getOptionalString;

import com.brisarex.dortara.app.utils.DriverPathResolver;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.app.utils.DortaRaArgs.PARAMS;
import com.google.common.base.Optional;
import app.launcher.control.LauncherControl;
import app.enums.SignatureContainerType;

public class DortaRaOptions {
  protected Optional<String> input; // in - from file
  protected Optional<String> output;
  protected Optional<String> outputMetadata;
  /**
   * Set when the documentUnlocked parameter is present, whatever its value.
   */
  protected boolean documentUnlocked;
  protected boolean signSettingsLocked;
  /**
   * Read as a boolean value that defaults to false when the parameter is missing.
   */
  protected boolean tsChecked;
  /**
   * Defaults to the opposite of signSettingsLocked when the tsEnabled parameter is missing; see
   * fromArgs.
   */
  protected boolean tsEnabled;
  protected Optional<SignatureContainerType> pdfSignFormat;
  protected Optional<SignatureContainerType> signFormat;
  /**
   * wait, sign and verify are switches that depend only on whether the parameter is present.
   */
  protected boolean wait;
  protected boolean sign;
  protected boolean verify;
  protected Optional<String> webServiceUrl;
  protected Optional<String> getTokenValue;
  protected Optional<String> setTokenValue;
  protected Optional<String> signatureVersion;
  protected Optional<String> documentIdentifier;
  /**
   * Parsed as an int; a value that is not numeric makes fromArgs throw NumberFormatException.
   */
  protected Optional<Integer> qconversion;
  /**
   * hashmode and residentClient are switches that depend only on whether the parameter is present.
   */
  protected boolean hashmode;
  protected boolean residentClient;
  protected Optional<String> residentRequestId;
  protected Optional<String> residentResponseFile;
  /**
   * Parsed as a long, in the same way as qconversion.
   */
  protected Optional<Long> residentTimeoutMs;

  /**
   * The private constructor means instances are created only inside this class, which here means
   * through fromArgs.
   */
  private DortaRaOptions() {}

  /**
   * The setters return this so that fromArgs can build the whole object in one chained expression.
   */
  protected DortaRaOptions setInput(Optional<String> input) {
    this.input = input;
    return this;
  }

  protected DortaRaOptions setOutput(Optional<String> output) {
    this.output = output;
    return this;
  }

  protected DortaRaOptions setOutputMetadata(Optional<String> outputMetadata) {
    this.outputMetadata = outputMetadata;
    return this;
  }

  protected DortaRaOptions setDocumentUnlocked(boolean documentUnlocked) {
    this.documentUnlocked = documentUnlocked;
    return this;
  }

  protected DortaRaOptions setSignSettingsLocked(boolean signSettingsLocked) {
    this.signSettingsLocked = signSettingsLocked;
    return this;
  }

  protected DortaRaOptions setTsChecked(boolean tsChecked) {
    this.tsChecked = tsChecked;
    return this;
  }

  protected DortaRaOptions setTsEnabled(boolean tsEnabled) {
    this.tsEnabled = tsEnabled;
    return this;
  }

  protected DortaRaOptions setSignFormat(Optional<SignatureContainerType> signFormat) {
    this.signFormat = signFormat;
    return this;
  }

  protected DortaRaOptions setPdfSignFormat(Optional<SignatureContainerType> pdfSignFormat) {
    this.pdfSignFormat = pdfSignFormat;
    return this;
  }

  protected DortaRaOptions setWait(boolean wait) {
    this.wait = wait;
    return this;
  }

  protected DortaRaOptions setSign(boolean sign) {
    this.sign = sign;
    return this;
  }

  protected DortaRaOptions setVerify(boolean verify) {
    this.verify = verify;
    return this;
  }

  public DortaRaOptions setWebServiceUrl(Optional<String> webServiceUrl) {
    this.webServiceUrl = webServiceUrl;
    return this;
  }

  public DortaRaOptions setGetTokenValue(Optional<String> getTokenValue) {
    this.getTokenValue = getTokenValue;
    return this;
  }

  public DortaRaOptions setSetTokenValue(Optional<String> setTokenValue) {
    this.setTokenValue = setTokenValue;
    return this;
  }

  public DortaRaOptions setSignatureVersion(Optional<String> signatureVersion) {
    this.signatureVersion = signatureVersion;
    return this;
  }

  public DortaRaOptions setDocumentIdentifier(Optional<String> identifier) {
    this.documentIdentifier = identifier;
    return this;
  }

  public DortaRaOptions setQconversion(Optional<Integer> qconversion) {
    this.qconversion = qconversion;
    return this;
  }

  public DortaRaOptions setHashmode(boolean hashmode) {
    this.hashmode = hashmode;
    return this;
  }

  public DortaRaOptions setResidentClient(boolean residentClient) {
    this.residentClient = residentClient;
    return this;
  }

  public DortaRaOptions setResidentRequestId(Optional<String> residentRequestId) {
    this.residentRequestId = residentRequestId;
    return this;
  }

  public DortaRaOptions setResidentResponseFile(Optional<String> residentResponseFile) {
    this.residentResponseFile = residentResponseFile;
    return this;
  }

  public DortaRaOptions setResidentTimeoutMs(Optional<Long> residentTimeoutMs) {
    this.residentTimeoutMs = residentTimeoutMs;
    return this;
  }

  public Optional<String> getInput() {
    return input;
  }

  public Optional<String> getOutput() {
    return output;
  }

  public Optional<String> getOutputMetadata() {
    return outputMetadata;
  }

  public boolean isDocumentUnlocked() {
    return documentUnlocked;
  }

  public boolean isSignSettingsLocked() {
    return signSettingsLocked;
  }

  public boolean isTsChecked() {
    return tsChecked;
  }

  public boolean isTsEnabled() {
    return tsEnabled;
  }

  public Optional<SignatureContainerType> getPdfSignFormat() {
    return pdfSignFormat;
  }

  public Optional<SignatureContainerType> getSignFormat() {
    return signFormat;
  }

  public boolean isWait() {
    return wait;
  }

  public boolean isSign() {
    return sign;
  }

  public Optional<String> getWebServiceUrl() {
    return webServiceUrl;
  }

  public Optional<String> getGetTokenValue() {
    return getTokenValue;
  }

  public Optional<String> getSetTokenValue() {
    return setTokenValue;
  }

  public Optional<String> getSignatureVersion() {
    return signatureVersion;
  }

  public Optional<String> getDocumentIdentifier() {
    return documentIdentifier;
  }

  public Optional<Integer> getQconversion() {
    return qconversion;
  }

  public boolean isHashmode() {
    return hashmode;
  }

  public boolean isResidentClient() {
    return residentClient;
  }

  public Optional<String> getResidentRequestId() {
    return residentRequestId;
  }

  /**
   * Builds the options from the arguments. A parameter that is missing becomes false or absent,
   * except for tsEnabled, whose default is set by signSettingsLocked.
   */
  public static DortaRaOptions fromArgs(DortaRaArgs dortaRaArgs) {
    final Optional<String> input;
    // When both id and in are given, id wins and in is ignored entirely.
    if (dortaRaArgs.hasParam(PARAMS.id)) {
      input = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.id);
    } else if (dortaRaArgs.hasParam(PARAMS.in)) {
      String inputPath = (String) dortaRaArgs.getParamValue(PARAMS.in);
      // A path that LauncherControl accepts is kept exactly as given. Any other path goes through
      // DriverPathResolver.resolveFilePath first.
      if (LauncherControl.isDitecLauncher(inputPath)) {
        input = Optional.of(inputPath);
      } else {
        input = Optional.of(DriverPathResolver.resolveFilePath(inputPath));
      }
    } else {
      input = Optional.absent();
    }

    final Optional<String> output = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.out);
    final Optional<String> outputMetadata = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.outMetadata);
    // Only the presence of the parameter matters, so "documentUnlocked=false" still unlocks.
    final boolean documentUnlocked = dortaRaArgs.hasParam(PARAMS.documentUnlocked);
    final boolean tsChecked = getBooleanFlag(dortaRaArgs, PARAMS.tsChecked, false);
    // The default is the opposite of signSettingsLocked. Example: with no tsEnabled and
    // signSettingsLocked=true, the default is false, so tsEnabled is false. With neither
    // parameter, signSettingsLocked is false, the default is true, and tsEnabled is true. An
    // explicit tsEnabled value always overrides the default.
    final boolean tsEnabled = getBooleanFlag(dortaRaArgs, PARAMS.tsEnabled, !getBooleanFlag(dortaRaArgs, PARAMS.signSettingsLocked, false));
    final boolean signSettingsLocked = getBooleanFlag(dortaRaArgs, PARAMS.signSettingsLocked, false);
    final boolean wait = dortaRaArgs.hasParam(PARAMS.wait);
    // Either the sign or the signbatch parameter turns on signing.
    final boolean sign = dortaRaArgs.hasParam(PARAMS.sign) || dortaRaArgs.hasParam(PARAMS.signbatch);
    final boolean verify = dortaRaArgs.hasParam(PARAMS.verify);
    // Unlike getOptionalString, Optional.of rejects null, so a parameter that is present but has a
    // null value throws NullPointerException here and on the next line.
    final Optional<String> signatureVersion = dortaRaArgs.hasParam(PARAMS.signatureVersion) ? Optional.of((String) dortaRaArgs.getParamValue(PARAMS.signatureVersion)) : Optional.<String>absent();
    final Optional<String> identifier = dortaRaArgs.hasParam(PARAMS.documentIdentifier) ? Optional.of((String) dortaRaArgs.getParamValue(PARAMS.documentIdentifier)) : Optional.<String>absent();

    final Optional<SignatureContainerType> pdfSignFormat;
    if (dortaRaArgs.hasParam(PARAMS.pdfSignFormat)) {
      // fromNullable means a null result from SignatureContainerType.fromName leaves the format
      // absent rather than failing.
      pdfSignFormat = Optional.fromNullable(SignatureContainerType.fromName((String) dortaRaArgs.getParamValue(PARAMS.pdfSignFormat)));
    } else {
      pdfSignFormat = Optional.absent();
    }

    final Optional<SignatureContainerType> signFormat;
    if (dortaRaArgs.hasParam(PARAMS.signFormat)) {
      // Handled the same way as pdfSignFormat: no parameter, or a null lookup, gives absent.
      signFormat = Optional.fromNullable(SignatureContainerType.fromName((String) dortaRaArgs.getParamValue(PARAMS.signFormat)));
    } else {
      signFormat = Optional.absent();
    }

    final Optional<String> webServiceUrl = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.ws);
    final Optional<String> getTokenValue = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.getToken);
    final Optional<String> setTokenValue = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.setToken);
    // getOptionalInteger and getOptionalLong parse the value without catching errors, so a value
    // that is not numeric ends fromArgs with NumberFormatException.
    final Optional<Integer> qconversion = getOptionalInteger(dortaRaArgs, DortaRaArgs.PARAMS.qconversion);
    final boolean hashmode = dortaRaArgs.hasParam(DortaRaArgs.PARAMS.hashmode);
    final boolean residentClient = dortaRaArgs.hasParam(DortaRaArgs.PARAMS.residentClient);
    final Optional<String> residentRequestId = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.residentRequestId);
    final Optional<String> residentResponseFile = getOptionalString(dortaRaArgs, DortaRaArgs.PARAMS.residentResponseFile);
    final Optional<Long> residentTimeoutMs = getOptionalLong(dortaRaArgs, DortaRaArgs.PARAMS.residentTimeoutMs);

    return
      new DortaRaOptions()
        .setInput(input)
        .setOutput(output)
        .setOutputMetadata(outputMetadata)
        .setDocumentUnlocked(documentUnlocked)
        .setTsChecked(tsChecked)
        .setTsEnabled(tsEnabled)
        .setPdfSignFormat(pdfSignFormat)
        .setSignFormat(signFormat)
        .setSignSettingsLocked(signSettingsLocked)
        .setWait(wait)
        .setSign(sign)
        .setVerify(verify)
        .setWebServiceUrl(webServiceUrl)
        .setGetTokenValue(getTokenValue)
        .setSetTokenValue(setTokenValue)
        .setSignatureVersion(signatureVersion)
        .setDocumentIdentifier(identifier)
        .setQconversion(qconversion)
        .setHashmode(hashmode)
        .setResidentClient(residentClient)
        .setResidentRequestId(residentRequestId)
        .setResidentResponseFile(residentResponseFile)
        .setResidentTimeoutMs(residentTimeoutMs);
  }
}
