/*
 * Maps a card's ATR string to a known card type; each enum constant carries a display name and one
 * or more ATR hex strings.
 */
package com.brisarex.dortara.app.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class SmartcardDetector {

    public enum SmartcardEnu {
        EID("Elektronický občiansky preukaz (eID SK)", "3bdf18008131fe580031b964050e010073b401d300000022", "3bd218008131fe58c90411"),
        ATOS53("Atos/Siemens CardOS V4.3B/V4.4", "3bf2180002c10a31fe58c80874"),
        GEMALTO_IDPRIME_940("Gemalto IDPrime 940", "3b7f96000080318065b0855956fb120ffe829000"),
        STARCOS("Starcos 3.0/3.5/3.7", "3bda96ff8131fe45805631b85349434181057b", "3b464792df0c6ab107d5c4e198fa729f97e74dbdeb"),
        MONET("MONET+ ProID+Q", "3b7f9400008025a0000000285780104202000100");

        private final String name;
        private final List<String> atrs;

        SmartcardEnu(String name, String... atrs) {
            this.name = name;
            this.atrs = Arrays.asList(atrs);
        }

        public String getName() {
            return name;
        }

        public List<String> getAtrs() {
            return atrs;
        }

        /**
         * The match is exact and case-sensitive via List.contains, so an ATR in different letter
         * case or with spaces is not found. With no match the result is an empty Optional.
         */
        public static Optional<SmartcardEnu> valueOfAtr(String atr) {
            return Arrays.stream(SmartcardEnu.values()).filter(smac -> smac.getAtrs().contains(atr)).findAny();
        }
    }
}
