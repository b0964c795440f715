/*
 * Defines the scopt grammar: program name "encryptor", a header, and one required positional
 * string argument whose value InputStringAction stores in the config.
 */
package com.valbedex.bs.infra.cipher;

import scala.Predef$;

import scopt.OptionParser;
import scopt.Read$;

public final class EncryptorParser extends OptionParser<CLIConfig> {
    public EncryptorParser() {
        super("encryptor");
        this.head(Predef$.MODULE$.wrapRefArray(new String[]{"String Encryptor", "1.0"}));
        this.arg("inputString", Read$.MODULE$.stringRead()).required().action(new InputStringAction()).text("The input string for encryption");
    }
}
