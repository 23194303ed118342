/*
 * Wraps the entry list so the JSON has a single entries field; the list is stored by reference,
 * and a null list is left out of the output.
 */
package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The hashes to be signed in a task.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskInputDataJson {

    private List<TaskInputDataEntry> entries;

    public List<TaskInputDataEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<TaskInputDataEntry> entries) {
        this.entries = entries;
    }
}
