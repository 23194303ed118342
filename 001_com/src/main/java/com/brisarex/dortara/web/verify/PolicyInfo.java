package com.brisarex.dortara.web.verify;

/**
 * Base type of the signer and verifier policy descriptions of a signature result.
 */
public abstract class PolicyInfo {
}
