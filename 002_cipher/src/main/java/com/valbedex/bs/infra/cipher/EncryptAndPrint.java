/*
 * Callback for a successful parse: it encrypts the config's value with the shared AES instance and
 * prints the Base64 result on standard output.
 */
package com.valbedex.bs.infra.cipher;

import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class EncryptAndPrint extends AbstractFunction1<CLIConfig, BoxedUnit> implements Serializable {
    public final BoxedUnit apply(CLIConfig config) {
        String message = config.value();
        String encrypted = AES.getInstance().Encrypt(message);
        Predef$.MODULE$.println(encrypted);
        return BoxedUnit.UNIT;
    }
}
