/*
 * Reads the device's list of signature values; unknown JSON fields are skipped, and when the
 * entries field is absent the list stays null.
 */
package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The signature values of a finished task.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskOutputDataJson {

    private List<TaskOutputDataEntry> entries;

    public List<TaskOutputDataEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<TaskOutputDataEntry> entries) {
        this.entries = entries;
    }
}
