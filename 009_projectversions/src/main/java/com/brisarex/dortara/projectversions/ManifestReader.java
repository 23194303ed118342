/*
 * Reads main attributes from a JAR manifest that is either passed in or loaded from the JAR
 * holding a given class. The version, build and string getters all route through
 * getAttribute(Name), which returns the raw attribute value.
 */
package com.brisarex.dortara.projectversions;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Objects;
import java.util.jar.Attributes.Name;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class ManifestReader {
    public static final Name IMPLEMENTATION_BUILD = new Name("Implementation-Build");
    protected Manifest manifest;

    public ManifestReader(Manifest manifest) {
        super();
        Objects.requireNonNull(manifest, "Parameter `manifest` cannot be null");
        this.manifest = manifest;
    }

    public ManifestReader(Class<?> clazz) {
        super();
        Objects.requireNonNull(clazz, "Parameter `clazz` cannot be null");
        try {
            ProtectionDomain domain = clazz.getProtectionDomain();
            CodeSource source = domain.getCodeSource();
            // The code source location is opened as a JAR stream, so the class must have been
            // loaded from a readable archive at that URL.
            URL jarUrl = source.getLocation();
            try (JarInputStream jarStream = new JarInputStream(jarUrl.openStream())) {
                // JarInputStream.getManifest returns null when the archive has no manifest, which
                // leaves the field null until getAttribute rejects it.
                manifest = jarStream.getManifest();
            }
        } catch (IOException e) {
            throw new RuntimeException("Error reading MANIFEST.MF", e);
        }
    }

    public String getImplementationVersion() {
        return getAttribute(Name.IMPLEMENTATION_VERSION);
    }

    public String getImplementationBuild() {
        return getAttribute(IMPLEMENTATION_BUILD);
    }

    public String getAttribute(String attribute) {
        Objects.requireNonNull(attribute, "Parameter `attribute` cannot be null");
        // The Name constructor throws IllegalArgumentException for a string that is not a legal
        // attribute name.
        return getAttribute(new Name(attribute));
    }

    public String getAttribute(Name attribute) {
        Objects.requireNonNull(attribute, "Parameter `attribute` cannot be null");
        if (manifest == null || manifest.getMainAttributes() == null) {
            throw new IllegalStateException("Manifest not initialized or main attributes are null. "
                    + "Please check the MANIFEST.MF file in the JAR");
        }
        // Returns null when the attribute is absent from the main section.
        return manifest.getMainAttributes().getValue(attribute);
    }
}
