/*
 * Holds the mutable values of one signing session: a login token, credential and device
 * identifiers, a task identifier and a cancellation flag, plus an identifier fixed at
 * construction. Access is plain getters and setters, with no validation or synchronization.
 */
package app.dortara.proxy;

import java.util.UUID;

public class ProxyState {
    private final String instanceId;
    private String loginToken = null;
    private boolean cancelled = false;
    private boolean ready = false;

    /**
     * Stays null until setTaskId is called, so null means no task has been recorded yet.
     */
    private String taskId = null;
    private String credentialId;
    private String deviceId;

    /**
     * Each instance draws a fresh random UUID string, so identifiers differ between instances in
     * practice.
     */
    public ProxyState() {
        this.instanceId = UUID.randomUUID().toString();
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String token) {
        this.loginToken = token;
    }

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

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only stores the flag; setting it triggers nothing by itself.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
