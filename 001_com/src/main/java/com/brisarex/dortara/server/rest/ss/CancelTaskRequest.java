/*
 * Request body that names the task to cancel; with NON_NULL inclusion, a null task id is left out
 * of the JSON instead of being sent as null.
 */
package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request to cancel a mobile signing task.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CancelTaskRequest {

    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
