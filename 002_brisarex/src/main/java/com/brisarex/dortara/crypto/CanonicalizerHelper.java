/*
 * Marked deprecated, and it has no members or behavior.
 */
package com.brisarex.dortara.crypto;

@Deprecated
public class CanonicalizerHelper {
}
