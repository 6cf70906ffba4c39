package com.tallarix.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies the old MacOS versions on which Chromium is no longer supported.
 */
public class MacOSVersionChecker {

    private static final Logger logger = LoggerFactory.getLogger(MacOSVersionChecker.class);

    private final boolean macOSBigSurOrOlder;

    private static final int MAC_OS_BIG_SUR_MAJOR_VERSION = 11;

    /**
     * Creates a new version checker instance.
     */
    public MacOSVersionChecker() {
        // Computed once here, so later calls only return this cached result and the system
        // properties are read a single time.
        macOSBigSurOrOlder = checkMacOSMajorVersion();
    }

    /**
     * @return true if the running application is on MacOS Big Sur or older versions.
     * Returns false if the OS isn't MacOS or if it can't get the OS information due to errors.
     */
    private boolean checkMacOSMajorVersion() {
        final String osName = System.getProperty("os.name");

        // Case-insensitive, so any os.name containing "Mac" matches.
        if (osName != null && osName.toLowerCase().contains("mac")) {
            final String osVersion = System.getProperty("os.version");

            if (osVersion != null) {
                final int majorVersionIndex = osVersion.indexOf('.');

                if (majorVersionIndex != -1) {
                    try {
                        // Only the text before the first dot is parsed: "11.7.10" gives 11 and
                        // true, "12.6" gives 12 and false, and any 10.x version also counts as
                        // older.
                        final int major = Integer.parseInt(osVersion.substring(0, majorVersionIndex));
                        boolean isBigSurOrOlder = major <= MAC_OS_BIG_SUR_MAJOR_VERSION;

                        if (isBigSurOrOlder) {
                            logger.info("MacOS Big Sur or older version detected. " +
                                    "Chromium is no longer supported on this OS.");
                        }

                        return isBigSurOrOlder;
                    } catch (NumberFormatException exception) {
                        // A non-numeric major part is logged here and falls through to false.
                        logger.error("Error occurred while retrieving OS version information.", exception);
                    }
                }
            }
        }

        return false;
    }

    /**
     * @return true if the running application is on MacOS Big Sur or older versions.
     * Returns false if the OS isn't MacOS or if it can't get the OS information due to errors.
     */
    public boolean isMacOSBigSurOrOlder() {
        return macOSBigSurOrOlder;
    }
}
