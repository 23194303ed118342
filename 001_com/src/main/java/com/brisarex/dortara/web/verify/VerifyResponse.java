/*
 * Builds a verification response by appending: results, messages, info, signatures and attachments
 * each go into their own list, which starts empty and only grows, while summary is a single string
 * that each call replaces. Of the lists, only results can be read back here, and it comes back as
 * an array.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.Attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response of a verification request: result codes, messages, the verified signatures and the
 * signed attachments.
 */
public class VerifyResponse {
  private final List<VerifyResult> results = new ArrayList<>();
  private final List<String> messages = new ArrayList<>();
  private final List<String> info = new ArrayList<>();
  private final List<SignatureVerificationResult> signatures = new ArrayList<>();
  private final List<Attachment> attachments = new ArrayList<>();
  private String summary;

  public void addResult(VerifyResult result) {
    results.add(result);
  }

  public VerifyResult[] getResults() {
    // Each call builds a new array, so changes to it do not reach the list.
    return results.toArray(new VerifyResult[0]);
  }

  public void addMessages(String... messages) {
    // Unlike addInfo, null elements are kept; a null array throws NullPointerException.
    this.messages.addAll(Arrays.asList(messages));
  }

  /**
   * Null values are skipped.
   */
  public void addInfo(String... values) {
    for (String value : values) {
      if (value != null) {
        info.add(value);
      }
    }
  }

  public void addSignatures(SignatureVerificationResult... signatures) {
    this.signatures.addAll(Arrays.asList(signatures));
  }

  public void addAttachments(Attachment... attachments) {
    this.attachments.addAll(Arrays.asList(attachments));
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }
}
