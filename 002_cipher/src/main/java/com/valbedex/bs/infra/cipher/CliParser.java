/*
 * Turns the raw argument array into an optional CLIConfig. The single instance is created in the
 * static block and holds one EncryptorParser. Both parse and apply start scopt from a config whose
 * value is CLIConfigCompanion.defaultValue. They return what scopt returns: the config built by
 * the argument action on success, or an empty Option otherwise. The primitive-specialised apply$mc
 * variants, compose, andThen and toString all hand off to the Function1 trait's shared
 * implementations.
 */
package com.valbedex.bs.infra.cipher;

import scala.Function1;
import scala.Function1$class;
import scala.Option;
import scala.Predef$;

import scopt.OptionParser;

public final class CliParser implements Function1<String[], Option<CLIConfig>> {
    public static CliParser instance;

    static {
        new CliParser();
    }

    /**
     * Each specialised entry point required by Function1 passes its primitive straight to the
     * trait's default implementation, with no logic of its own.
     */
    public boolean apply$mcZD$sp(final double v1) {
        return Function1$class.apply$mcZD$sp(this, v1);
    }

    public double apply$mcDD$sp(final double v1) {
        return Function1$class.apply$mcDD$sp(this, v1);
    }

    public float apply$mcFD$sp(final double v1) {
        return Function1$class.apply$mcFD$sp(this, v1);
    }

    public int apply$mcID$sp(final double v1) {
        return Function1$class.apply$mcID$sp(this, v1);
    }

    public long apply$mcJD$sp(final double v1) {
        return Function1$class.apply$mcJD$sp(this, v1);
    }

    public void apply$mcVD$sp(final double v1) {
        Function1$class.apply$mcVD$sp(this, v1);
    }

    public boolean apply$mcZF$sp(final float v1) {
        return Function1$class.apply$mcZF$sp(this, v1);
    }

    public double apply$mcDF$sp(final float v1) {
        return Function1$class.apply$mcDF$sp(this, v1);
    }

    public float apply$mcFF$sp(final float v1) {
        return Function1$class.apply$mcFF$sp(this, v1);
    }

    public int apply$mcIF$sp(final float v1) {
        return Function1$class.apply$mcIF$sp(this, v1);
    }

    public long apply$mcJF$sp(final float v1) {
        return Function1$class.apply$mcJF$sp(this, v1);
    }

    public void apply$mcVF$sp(final float v1) {
        Function1$class.apply$mcVF$sp(this, v1);
    }

    public boolean apply$mcZI$sp(final int v1) {
        return Function1$class.apply$mcZI$sp(this, v1);
    }

    public double apply$mcDI$sp(final int v1) {
        return Function1$class.apply$mcDI$sp(this, v1);
    }

    public float apply$mcFI$sp(final int v1) {
        return Function1$class.apply$mcFI$sp(this, v1);
    }

    public int apply$mcII$sp(final int v1) {
        return Function1$class.apply$mcII$sp(this, v1);
    }

    public long apply$mcJI$sp(final int v1) {
        return Function1$class.apply$mcJI$sp(this, v1);
    }

    public void apply$mcVI$sp(final int v1) {
        Function1$class.apply$mcVI$sp(this, v1);
    }

    public boolean apply$mcZJ$sp(final long v1) {
        return Function1$class.apply$mcZJ$sp(this, v1);
    }

    public double apply$mcDJ$sp(final long v1) {
        return Function1$class.apply$mcDJ$sp(this, v1);
    }

    public float apply$mcFJ$sp(final long v1) {
        return Function1$class.apply$mcFJ$sp(this, v1);
    }

    public int apply$mcIJ$sp(final long v1) {
        return Function1$class.apply$mcIJ$sp(this, v1);
    }

    public long apply$mcJJ$sp(final long v1) {
        return Function1$class.apply$mcJJ$sp(this, v1);
    }

    public void apply$mcVJ$sp(final long v1) {
        Function1$class.apply$mcVJ$sp(this, v1);
    }

    public <A> Function1<A, Option<CLIConfig>> compose(final Function1<A, String[]> g) {
        return Function1$class.compose(this, g);
    }

    public <A> Function1<String[], A> andThen(final Function1<Option<CLIConfig>, A> g) {
        return Function1$class.andThen(this, g);
    }

    public String toString() {
        return Function1$class.toString(this);
    }
    /**
     * Built once in the constructor and reused by every parse call.
     */
    private final OptionParser parser;


    public Option parse(String[] argv) {
        // wrapRefArray adapts the Java array to the Scala sequence that scopt reads. For example,
        // argv {"hello"} yields a config with value "hello", while an empty array misses the
        // required argument and yields an empty Option.
        return this.parser.parse(Predef$.MODULE$.wrapRefArray(argv), new CLIConfig(CLIConfigCompanion.defaultValue()));
    }
    public Option apply(String[] argv) {
        return this.parse(argv);
    }

    private CliParser() {
        instance = this;
        // instance is assigned before the trait initialiser and parser construction run, so it
        // refers to this object from the start of the constructor.
        Function1$class.$init$(this);
        this.parser = new EncryptorParser();
    }
}
