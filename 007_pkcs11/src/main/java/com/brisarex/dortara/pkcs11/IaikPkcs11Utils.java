/*
 * Wraps a PKCS#11 library loaded through the IAIK wrapper. The constructor loads and initializes
 * the module, the instance methods report and list its slots, and close finalizes it, so close
 * should be the last call on an instance. A static helper tells whether a token-backed private key
 * is flagged to need a login before each use. A standalone main drives a raw session on the first
 * slot that has a token, logging in and out as user.
 */
package com.brisarex.dortara.pkcs11;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.Attribute;
import iaik.pkcs.pkcs11.objects.BooleanAttribute;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.PrintStream;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class IaikPkcs11Utils implements Pkcs11Utils {
    /**
     * Assigned before initialization is attempted, so the final field is already set when the
     * already-initialized case returns early.
     */
    private final Module pkcs11Module;

    public static void main(String[] args) throws Exception {
        PKCS11 module = Module.getInstance("C:\\\\WINDOWS\\\\System32\\\\securestorepkcs11.dll", true).getPKCS11Module();
        module.C_Initialize(null, true);
        // Opens a serial session on the first slot reported with a token present; if no slot has a
        // token, indexing the empty array throws ArrayIndexOutOfBoundsException.
        long session = module.C_OpenSession(
                module.C_GetSlotList(true)[0],
                PKCS11Constants.CKF_SERIAL_SESSION,
                null,
                null
        );
        module.C_Login(session, PKCS11Constants.CKU_USER, "111111".toCharArray(), false);
        module.C_Logout(session);
        module.C_Login(session, PKCS11Constants.CKU_USER, "111".toCharArray(), false);

        module.C_Logout(session);
        module.C_Finalize(null);
    }

    public IaikPkcs11Utils(String pkcs11Path) {
        try {
            this.pkcs11Module = Module.getInstance(pkcs11Path, false);
            try {
                pkcs11Module.initialize(null);
            } catch (PKCS11Exception e) {
                // A library reporting that it is already initialized counts as success, and the
                // loaded module is kept. Any other PKCS#11 error, like any loading failure, ends
                // up wrapped in a RuntimeException.
                if (e.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                    return;
                }
                throw e;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void printInfo(PrintStream out) throws TokenException {
        out.println();
        out.println(pkcs11Module.getInfo().toString());
        out.println();
        // Passing false lists every slot, with or without a token, so the token block below is
        // printed only for slots whose getToken returns non-null.
        Slot[] slots = pkcs11Module.getSlotList(false);
        if (slots.length == 0) {
            out.println("No slots found");
        } else {
            for (Slot slot : slots) {
                out.println("Slot: ");
                out.println("--------------------");
                out.println(slot.getSlotInfo());
                out.println("--------------------");
                if (slot.getToken() != null) {
                    out.println("Token: ");
                    out.println("--------------------");
                    out.println(slot.getToken().getTokenInfo());
                    out.println("--------------------");
                }
            }
        }
    }

    public List<Long> getSlotList(boolean tokenPresent) {
        try {
            // Returns slot IDs only, in the order the library reports the slots; with tokenPresent
            // true only slots holding a token are included. Checked exceptions are rethrown
            // unchecked.
            return Arrays.stream(pkcs11Module.getSlotList(tokenPresent)).map(Slot::getSlotID).collect(Collectors.toList());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized boolean isAlwaysAuthenticateKey(PrivateKey key) {
        if (key instanceof IAIKPKCS11PrivateKey) {
            var pkcs11Key = ((IAIKPKCS11PrivateKey) key).getKeyObject();
            // Reads the CKA_ALWAYS_AUTHENTICATE attribute of the underlying key object; if the
            // object does not carry that attribute, the key counts as not requiring a login per
            // use.
            var attr = pkcs11Key.getAttribute(Attribute.ALWAYS_AUTHENTICATE);
            if (attr.isPresent()) {
                return ((BooleanAttribute) attr).getBooleanValue();
            } else {
                return false;
            }
        } else {
            // Keys that do not come from the IAIK provider have no PKCS#11 key object to inspect,
            // so they are rejected.
            throw new IllegalStateException("Unsupported private key type: " + key.getClass().getName());
        }
    }


    @Override
    public void close() throws Exception {
        if (pkcs11Module != null) {
            try {
                // Any failure here, including an Error, is rethrown wrapped in a RuntimeException.
                pkcs11Module.finalize(null);
                System.gc();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }
}
