/*
 * One element of TaskInputDataJson's entry list; Jackson writes its plain string fields and omits
 * null ones under NON_NULL.
 */
package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One hash to be signed in a task, identified within the task.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskInputDataEntry {

    /**
     * TaskOutputDataEntry carries an identifier of its own, which is how a returned signature
     * value is matched to this entry.
     */
    private String identifier;
    private String fileName;
    private String hashValue;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }
}
