/*
 * Fixes the environment to Production when the class loads, so isDev returns false.
 */
package com.ixrozo.norvano;

import config.Environment;

public abstract class AppEnvironment {
    public static final Environment ENVIRONMENT;

    static {
        ENVIRONMENT=Environment.Production;
    }

    public static boolean isDev() {
        return ENVIRONMENT == Environment.Dev;
    }
}
