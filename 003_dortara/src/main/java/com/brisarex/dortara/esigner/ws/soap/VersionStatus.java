/*
 * Values that checkVersion accepts from the server's return element.
 */
package com.brisarex.dortara.esigner.ws.soap;

public enum VersionStatus {
    UPGRADE,
    ERROR,
    OK
}
