/*
 * Loads a properties stream once at construction and answers property lookups, including the build
 * number. The constructor is reached only through load.
 */
package com.brisarex.dortara.projectversions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionPropertiesFileParser {

    public static String VERSION_PROPERTIES_FILE_NAME = "version.properties";
    public static String BUILD_NUMBER_PROPERTY_NAME = "buildNumber";    

    private Properties prop;

    private VersionPropertiesFileParser(InputStream versionFileStream) {

        try {
            prop = new Properties();
            // Properties.load leaves the stream open, so the caller keeps ownership and must close
            // it.
            prop.load(versionFileStream);

        } catch (IOException e) {
            // Read failures surface unchecked, so load declares no exception.
            throw new RuntimeException("Could not read version file", e);
        }
    }

    public static VersionPropertiesFileParser load(InputStream versionFileStream) {
        return new VersionPropertiesFileParser(versionFileStream);
    }

    public String getBuildNumber() {
        return getProperty(BUILD_NUMBER_PROPERTY_NAME);
    }

    public String getProperty(String propertyName) {
        // Returns null for a missing property.
        return prop.getProperty(propertyName);
    }
}
