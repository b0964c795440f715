/*
 * Static entry point that forwards main and the App accessors to the EncryptorApp singleton.
 */
package com.valbedex.bs.infra.cipher;

import scala.Function0;
import scala.runtime.BoxedUnit;

public final class Main {
    /**
     * @see EncryptorApp
     */
    public static void main(String[] args) {
        // Reading instance loads EncryptorApp, whose static block builds the app and queues its
        // body before main is called.
        EncryptorApp.instance.main(args);
    }
    /**
     * The body is appended to the same queue that main runs in order, after the body the app
     * queued itself.
     */
    public static void delayedInit(Function0<BoxedUnit> body) {
        EncryptorApp.instance.delayedInit(body);
    }
    public static String[] args() {
        return EncryptorApp.instance.args();
    }
    public static void scala$App$_setter_$executionStart_$eq(long startTime) {
        EncryptorApp.instance.scala$App$_setter_$executionStart_$eq(startTime);
    }
    public static long executionStart() {
        return EncryptorApp.instance.executionStart();
    }

    public static void delayedEndpoint$com$valbedex$bs$infra$cipher$Main$1() {
        EncryptorApp.instance.runEncryptor();
    }
}
