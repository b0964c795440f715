/*
 * Scala App wiring for the command-line encryptor. The static block builds the one instance. Its
 * constructor sets up the App trait state and queues a DelayedInitBody, so main, through App,
 * stores the arguments and then runs runEncryptor.
 */
package com.valbedex.bs.infra.cipher;

import scala.App;
import scala.App$class;
import scala.Function0;
import scala.collection.mutable.ListBuffer;
import scala.runtime.BoxedUnit;

/**
 * Used by com.valbedex.bs.infra.cipher.Main
 *
 * A CLI application to encrypt the input string provided using AES.
 */
public final class EncryptorApp implements App {
    public static EncryptorApp instance;

    static {
        new EncryptorApp();
    }

    private long executionStartTime;

    private String[] argv;

    private ListBuffer initCode;

    public final long executionStart() {
        return this.executionStartTime;
    }

    public String[] scala$App$$_args() {
        return this.argv;
    }

    public void scala$App$$_args_$eq(String[] args) {
        this.argv = args;
    }

    public ListBuffer scala$App$$initCode() {
        return this.initCode;
    }

    public void scala$App$_setter_$executionStart_$eq(long startTime) {
        this.executionStartTime = startTime;
    }

    public void scala$App$_setter_$scala$App$$initCode_$eq(ListBuffer initCode) {
        this.initCode = initCode;
    }

    public String[] args() {
        return App$class.args(this);
    }

    public void delayedInit(Function0<BoxedUnit> body) {
        App$class.delayedInit(this, body);
    }

    public void main(String[] args) {
        App$class.main(this, args);
    }


    /**
     * foreach runs EncryptAndPrint only when parsing produced a config; when parsing fails,
     * nothing is encrypted or printed here.
     */
    public void runEncryptor() {
        CliParser.instance.parse(this.args()).foreach(new EncryptAndPrint());
    }

    private EncryptorApp() {
        instance = this;
        // The trait initialiser creates the initCode buffer that delayedInit appends to, so it
        // must run before the body is registered.
        App$class.$init$(this);
        this.delayedInit(new DelayedInitBody(this));
    }
}
