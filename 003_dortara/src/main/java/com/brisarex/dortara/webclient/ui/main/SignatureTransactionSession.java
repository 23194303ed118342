/*
 * Holds the state of one signing transaction that the UI and the signing task share: the arguments
 * for the current session, the task handed over through sign(), whether the session is active, a
 * running flag that the task sets from its own lifecycle callbacks, and arguments queued for the
 * next job. Each field is volatile, so a write made on the task's thread is visible to reads on
 * other threads. beginSession has to come first, because SigningTask builds its portal client from
 * getArguments().
 */
package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.webclient.models.AppArguments;

import java.util.Objects;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SignatureTransactionSession {
    private static final XLogger log = XLoggerFactory.getXLogger(SignatureTransactionSession.class);

    private volatile AppArguments arguments = null;
    private volatile SigningTask signingTask = null;
    private volatile boolean isActive = false;
    private volatile boolean isSigningTaskRunning = false;
    private volatile AppArguments nextJobArguments = null;

    public AppArguments getArguments() {
        return arguments;
    }

    /**
     * Asks the held task itself, not the flag; it is false until a task has been passed to sign().
     */
    public boolean isSigningInProgress() {
        return signingTask != null && signingTask.isRunning();
    }

    /**
     * Clears any queued next-job arguments and the running flag, but keeps whatever task reference
     * is already held.
     */
    public void beginSession(AppArguments arguments) {
        this.arguments = arguments;
        this.nextJobArguments = null;
        this.isSigningTaskRunning = false;
        this.isActive = true;
    }

    /**
     * Cancels only when the flag says a task is running; if cancel() returns false, the exception
     * is thrown before anything is cleared, so the session stays active. nextJobArguments is not
     * reset here.
     */
    public void endSession() {
        if (isSigningTaskRunning) {
            if (!signingTask.cancel()) {
                throw new IllegalStateException("Signing task can't be cancelled");
            }
        }
        this.arguments = null;
        this.signingTask = null;
        this.isActive = false;
        this.isSigningTaskRunning = false;
        log.info("Arguments cleared. Session ended.");
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Only stores the reference; it does not start or schedule the task.
     */
    void sign(SigningTask signingTask) {
        Objects.requireNonNull(signingTask, "Parameter `signingTask` could not be null");
        this.signingTask = signingTask;
    }

    public void setNextJobArguments(AppArguments nextJobArguments) {
        this.nextJobArguments = nextJobArguments;
    }

    public AppArguments getNextJobArguments() {
        return nextJobArguments;
    }

    public boolean isSigningTaskRunning() {
        return isSigningTaskRunning;
    }

    public void setSigningTaskRunning(boolean signingTaskRunning) {
        isSigningTaskRunning = signingTaskRunning;
    }
}
