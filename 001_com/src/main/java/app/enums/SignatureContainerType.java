/*
 * Defines the five signature container formats, each with an id, a lowercase key name and a
 * display label, and maps each to the external ContainerType. Constants can be found by id through
 * the KeyedConstant registry or by key name through a fixed map. They are grouped into a list of
 * all containers and a list of the ASiC ones only.
 */
package app.enums;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.common.ContainerType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class SignatureContainerType extends KeyedConstant {

    public SignatureContainerType(Integer id, String name, String label) {
        super(id, name, label);
    }

    public static SignatureContainerType fromId(Integer id) {
        return (SignatureContainerType) KeyedConstant.lookup(SignatureContainerType.class, id);
    }

    public static SignatureContainerType fromName(String name) {
        // The match is exact and case-sensitive, so an unknown or differently cased name such as
        // "PAdES" yields null.
        return CONTAINERS_BY_NAME.get(name);
    }

    public ContainerType toContainerType() {

        // Chooses by numeric id: ids 1 and 2 give ASiCe, 3 gives PAdES, 4 and 5 give ASiCs, so
        // ASICS_XADES (id 5) becomes ASiCs. Any other id throws.
        switch ((int) getId2()) {
            case 1:
            case 2:
                return ContainerType.ASiCe;
            case 3:
                return ContainerType.PAdES;
            case 4:
            case 5:
                return ContainerType.ASiCs;
            default:
                throw new DortaRaRuntimeException("invalid signature container");

        }
    }

    public static final SignatureContainerType ASICE_CADES = new SignatureContainerType(1, "asice_cades", "ASiC-E CAdES");
    public static final SignatureContainerType ASICE_XADES = new SignatureContainerType(2, "asice_xades", "ASiC-E XAdES");
    public static final SignatureContainerType PADES = new SignatureContainerType(3, "pades", "PAdES");
    public static final SignatureContainerType ASICS_CADES = new SignatureContainerType(4, "asics_cades", "ASiC-S CAdES");
    public static final SignatureContainerType ASICS_XADES = new SignatureContainerType(5, "asics_xades", "ASiC-S XAdES");

    /**
     * The keys repeat the constants' name arguments. The map is declared after the constants
     * because ImmutableMap.of rejects null values.
     */
    private static final Map<String, SignatureContainerType> CONTAINERS_BY_NAME = ImmutableMap.of(
            "asice_cades", ASICE_CADES,
            "asice_xades", ASICE_XADES,
            "asics_cades", ASICS_CADES,
            "asics_xades", ASICS_XADES,
            "pades", PADES);

    public static final ImmutableList<SignatureContainerType> ALL_CONTAINERS = ImmutableList.of(ASICE_CADES, ASICE_XADES, ASICS_CADES, ASICS_XADES, PADES);
    public static final ImmutableList<SignatureContainerType> ASIC_CONTAINERS = ImmutableList.of(ASICE_CADES, ASICE_XADES, ASICS_CADES, ASICS_XADES);
}
