/*
 * Immutable holder for the single string read from the command line, shaped as a Scala product so
 * that Scala runtime helpers can hash and print it. Its one element, value, is reached through
 * index 0 of productElement. Equality compares that value with Objects.equals and also requires
 * the other object's canEqual to accept this one.
 */
package com.valbedex.bs.infra.cipher;

import java.util.Objects;

import scala.Product;
import scala.Product$class;
import scala.Serializable;
import scala.collection.Iterator;
import scala.runtime.ScalaRunTime$;

public final class CLIConfig implements Product, Serializable {
    private final String value;
    public final String value() { return this.value; }
    public static CLIConfig apply(String value) { return new CLIConfig(value); }
    public String productPrefix() {
        return "CLIConfig";
    }
    public int productArity() {
        return 1;
    }
    public Object productElement(int n) {
        // Arity is 1, so only index 0 is valid; any other index, such as 1, throws
        // IndexOutOfBoundsException carrying that number.
        switch(n) {
            default:
                throw new IndexOutOfBoundsException(Integer.toString(n));

            case 0:
                return this.value();
        }
    }

    public Iterator productIterator() {
        return ScalaRunTime$.MODULE$.typedProductIterator(this);
    }
    public boolean canEqual(Object that) {
        return that instanceof CLIConfig;
    }

    public int hashCode() {
        return ScalaRunTime$.MODULE$._hashCode(this);
    }

    public String toString() {
        return ScalaRunTime$.MODULE$._toString(this);
    }

    public boolean equals(Object that) {
        return this == that || (that instanceof CLIConfig &&
                Objects.equals(this.value(), ((CLIConfig)that).value()) &&
                ((CLIConfig)that).canEqual(this));
    }

    public CLIConfig(String value) {
        this.value = value;
        Product$class.$init$(this);
    }
}
