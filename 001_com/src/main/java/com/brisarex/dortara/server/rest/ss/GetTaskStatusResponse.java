package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * State of a mobile signing task and, once signed, its result.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTaskStatusResponse {

    /**
     * The task as the server keeps it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Task {

        /**
         * Null both when the field is absent and when it holds any state other than NEW, since
         * SignatureTaskState.fromValue maps the rest to null.
         */
        private SignatureTaskState state;

        public SignatureTaskState getState() {
            return state;
        }

        public void setState(SignatureTaskState state) {
            this.state = state;
        }
    }

    /**
     * What the device returned: Base64 of the signed data (a ZIP with output_data.json, or the
     * signature value itself).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskResult {

        /**
         * Kept as the Base64 text received; nothing here decodes it or tells a ZIP from a bare
         * signature value.
         */
        private String dataSigned;

        public String getDataSigned() {
            return dataSigned;
        }

        public void setDataSigned(String dataSigned) {
            this.dataSigned = dataSigned;
        }
    }

    private Task task;
    private TaskResult taskResult;
    /**
     * Any of the four fields may be null together, and NON_NULL leaves null ones out when this is
     * written back to JSON.
     */
    private String error;
    private String errorDescription;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
