/*
 * Renders an object graph as indented text by calling, through reflection, every public
 * no-argument method whose name starts with is, get or to, in name order. Each result is formatted
 * by type: byte arrays appear only as a SHA-256 hash, iterables and arrays element by element,
 * objects of classes whose name contains "brisarex" recursively with deeper indent, and anything
 * else as its whitespace-normalized toString. A failing call is reported inline on its own line
 * instead of aborting the dump.
 */
package com.brisarex.common;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Ordering;

import java.io.StringWriter;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ObjectDumper {
    private static String banner(String text, String pad) {
        // Example: text "Foo" gives a 7-dash line, "* Foo *" and another 7-dash line, each
        // prefixed by pad and surrounded by line separators.
        return System.lineSeparator() + pad + Strings.repeat("-", text.length() + 4) + System.lineSeparator()
                + pad + "* " + text + " *" + System.lineSeparator() + pad
                + Strings.repeat("-", text.length() + 4) + System.lineSeparator();
    }

    // Zlucene medzery a riadky oddelene znakom |
    private static String normalizeWhitespace(String str) {
        // Marker that stands in for line breaks while spaces are collapsed; text that already
        // contains it would also turn into '|'.
        String uuid = ";||;";
        str = str.replace(System.lineSeparator(), uuid).trim();
        while (str.contains("  ")) {
            str = str.replace("  ", " ");
        }
        // Example with "\n" as separator: "a  b\n  c" becomes "a b;||; c", then "a b;||;c", and
        // finally "a b | c". Only spaces are collapsed, not tabs.
        str = str.replace(" " + uuid, uuid).replace(uuid + " ", uuid).replace(uuid, " " + uuid + " ").replace(uuid, "|").trim();
        return str;
    }

    public static String dump(Object value) {
        return dumpWithIndent(value, "");
    }

    public static String dumpWithIndent(Object object, String dent) {
        // containsPattern uses find, so the ^ anchors limit the test to name prefixes; toString
        // and getClass also pass this filter.
        List<Method> methods = Arrays.stream(object.getClass().getMethods())
                .filter(Predicates.compose(Predicates.containsPattern("^is.*|^get.*|^to.*"), Member::getName))
                .filter(it -> it.getGenericParameterTypes().length == 0)
                .collect(Collectors.toList());
        // Sorting by name makes the output order independent of the order getMethods returns,
        // which is unspecified.
        List<Method> sortedMethods = Ordering.natural().onResultOf(Member::getName).sortedCopy(methods);

        StringWriter buffer = new StringWriter();

        String safe;
        for (Method m : sortedMethods) {
            try {
                Object callVal = m.invoke(object);
                if (callVal instanceof String) {
                    safe = (String) callVal;
                } else if (callVal instanceof byte[]) {
                    // Raw bytes are never printed; their SHA-256 hash still lets two dumps be
                    // compared.
                    byte[] hashData = Sha256Utils.sha256((byte[]) callVal);
                    String base64 = AesUtils.encodeBase64(hashData);
                    String hex = Sha256Utils.toSpacedHex(hashData);
                    safe = String.format("hash base64: %s hash hex: %s", base64, hex);
                } else if (callVal instanceof Iterable) {
                    int j = 0;

                    StringBuilder sb = new StringBuilder();
                    for (Object obj : (Iterable<?>) callVal) {
                        sb.append(String.format("\n%s%s[%s] = %s", dent + "    ", m.getName(), j++, dumpWithIndent(obj, dent + "        ")));
                    }
                    safe = sb.toString();
                } else if (callVal instanceof Object[]) {
                    Object[] array = (Object[]) callVal;
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < array.length; j++) {
                        sb.append(String.format("\n%s%s[%s] = %s", dent + "    ", m.getName(), j, dumpWithIndent(array[j], dent + "        ")));
                    }
                    safe = sb.toString();
                } else if (callVal instanceof Object && callVal.getClass().getName().contains("brisarex")) {
                    safe = dumpWithIndent(callVal, dent + "        ");
                } else {
                    // A null result fails every instanceof above and is written as "[NULL]" here.
                    safe = Optional.fromNullable(callVal).or("[NULL]").toString();
                    safe = normalizeWhitespace(safe);
                }
            } catch (Throwable e) {
                safe = null;
                safe = "[ERROR] Message: " + e.getMessage();
            }

            buffer.write(String.format("%s%s() = %s\n", dent, m.getName(), safe));
        }

        return banner(object.getClass().getName(), dent) + buffer.toString();
    }
}
