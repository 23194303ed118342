package com.brisarex.dortara.web.verify;

/**
 * Base type of the objects (timestamps) listed in a signature result.
 */
public abstract class ObjectInfo {
}
