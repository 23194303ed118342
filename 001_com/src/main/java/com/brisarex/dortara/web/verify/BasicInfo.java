package com.brisarex.dortara.web.verify;

/**
 * Base type of the basic (certificate) information attached to a signature result.
 */
public abstract class BasicInfo {
}
