package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request for the state of a mobile signing task.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTaskStatusRequest {

    /**
     * NON_NULL: a null taskId is left out of the JSON, not sent as null.
     */
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
