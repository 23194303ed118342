package com.brisarex.dortara.dss.validation.requirements;

/**
 * Process-wide validation requirement options. Nothing in the application turns them on, so they
 * stay disabled and an invalid signature value is reported with its localized warning.
 */
public class ValidationRequirements {

    private static ValidationRequirements instance;

    private final Options options = new Options();

    private ValidationRequirements() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ValidationRequirements getInstance() {
        if (instance == null) {
            instance = new ValidationRequirements();
        }
        return instance;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {

        /**
         * There is no setter, so this stays false for the life of the process.
         */
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
