/*
 * Companion factory for CLIConfig: the static block creates the one instance, which stores itself
 * in instance. defaultValue supplies the empty string that CliParser puts in the starting config
 * before any argument is read.
 */
package com.valbedex.bs.infra.cipher;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class CLIConfigCompanion extends AbstractFunction1<String, CLIConfig> implements Serializable {
    public static CLIConfigCompanion instance;

    static {
        new CLIConfigCompanion();
    }

    public static String defaultValue() {
        return "";
    }
    public final String toString() {
        return "CLIConfig";
    }
    public CLIConfig apply(String value) {
        return new CLIConfig(value);
    }

    private CLIConfigCompanion() {
        instance = this;
    }
}
