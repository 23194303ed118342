/*
 * Defines the three signing operation constants, ids 1 to 3, whose name and label are both the
 * constant's own name, and lists them in id order in ALL_OPERATIONS.
 */
package app.enums;

import com.google.common.collect.ImmutableList;

public class SignOperation extends KeyedConstant {
    private SignOperation(Integer id, String name) {
        super(id, name);
    }

    public static final SignOperation DOCUMENT_SIGN = new SignOperation(1, "DOCUMENT_SIGN");
    public static final SignOperation BATCH_SIGN = new SignOperation(2, "BATCH_SIGN");
    public static final SignOperation INTEGRITY_SIGN = new SignOperation(3, "INTEGRITY_SIGN");

    public static final ImmutableList<SignOperation> ALL_OPERATIONS = ImmutableList.of(DOCUMENT_SIGN, BATCH_SIGN, INTEGRITY_SIGN);
}
