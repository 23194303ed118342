/*
 * Holds the fields Jackson writes as the JSON body of a task creation. Under NON_NULL inclusion,
 * any field left unset is dropped from the output, so a caller that sets only some fields sends
 * only those.
 */
package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request to create a mobile signing task: the data to sign (Base64 JSON of TaskInputDataJson), the credential and device to sign with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateTaskRequest {

    /**
     * Both ids are plain strings, stored as given and not checked here.
     */
    private String credentialId;
    private String deviceId;
    private String taskName;
    private String data;
    /**
     * Kept as text and passed on unchecked; nothing in this class ties it to the hashes carried in
     * data.
     */
    private String hashAlgorithmOid;

    public String getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHashAlgorithmOid() {
        return hashAlgorithmOid;
    }

    public void setHashAlgorithmOid(String hashAlgorithmOid) {
        this.hashAlgorithmOid = hashAlgorithmOid;
    }
}
