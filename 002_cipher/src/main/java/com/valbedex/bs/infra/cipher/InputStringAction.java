/*
 * Argument action that ignores the incoming config and returns a new CLIConfig holding the parsed
 * string.
 */
package com.valbedex.bs.infra.cipher;

import scala.Serializable;
import scala.runtime.AbstractFunction2;

public final class InputStringAction extends AbstractFunction2<String, CLIConfig, CLIConfig> implements Serializable {
    public final CLIConfig apply(String x, CLIConfig c) {
        return CLIConfig.apply(x);
    }
}
