package com.brisarex.dortara.web.sign;

/**
 * Context of a signature being created, carried along with a sign request.
 */
public class SignatureContext {
}
