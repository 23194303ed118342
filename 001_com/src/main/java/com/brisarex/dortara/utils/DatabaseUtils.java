/*
 * Maps EclipseLink database platform class names to a small enum of supported database servers.
 * Lookups use the fully qualified platform class name, as given by getName(). A platform missing
 * from the map yields null.
 */
package com.brisarex.dortara.utils;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.persistence.platform.database.H2Platform;
import org.eclipse.persistence.platform.database.MySQLPlatform;
import org.eclipse.persistence.platform.database.Oracle11Platform;
import org.eclipse.persistence.platform.database.PostgreSQLPlatform;
import org.eclipse.persistence.platform.database.SQLServerPlatform;

public class DatabaseUtils {
    private static final Logger logger = LogManager.getLogger(DatabaseUtils.class);

    public enum DATABASE_SERVER {
        ORACLE,
        MSSQL,
        MYSQL,
        H2DB,
        POSTGRE
    }

    /**
     * ImmutableMap.of throws at class initialisation on a duplicate or null key, and the map
     * cannot be changed at runtime. A new server therefore needs both an enum constant and an
     * entry here.
     */
    public final static Map<String, DATABASE_SERVER> platformToServer = ImmutableMap.of(
            Oracle11Platform.class.getName(), DATABASE_SERVER.ORACLE,
            H2Platform.class.getName(), DATABASE_SERVER.H2DB,
            MySQLPlatform.class.getName(), DATABASE_SERVER.MYSQL,
            SQLServerPlatform.class.getName(), DATABASE_SERVER.MSSQL,
            PostgreSQLPlatform.class.getName(), DATABASE_SERVER.POSTGRE
    );
}
