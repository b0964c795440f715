package com.valbedex.bs.infra.cipher;

import java.util.Objects;

import scala.Product;
import scala.Product$class;
import scala.Serializable;
import scala.collection.Iterator;
import scala.runtime.BoxesRunTime;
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
    public Object productElement(int x$1) {
        switch(x$1) {
            default:
                throw new IndexOutOfBoundsException(BoxesRunTime.boxToInteger(x$1).toString());

            case 0:
                return this.value();
        }
    }

    public Iterator productIterator() {
        return ScalaRunTime$.MODULE$.typedProductIterator((Product)this);
    }
    public boolean canEqual(Object x$1) {
        return x$1 instanceof CLIConfig;
    }

    public int hashCode() {
        return ScalaRunTime$.MODULE$._hashCode((Product)this);
    }

    public String toString() {
        return ScalaRunTime$.MODULE$._toString((Product)this);
    }

    public boolean equals(Object x$1) {
        return this == x$1 || (x$1 instanceof CLIConfig &&
                Objects.equals(this.value(), ((CLIConfig)x$1).value()) &&
                ((CLIConfig)x$1).canEqual(this));
    }

    public CLIConfig(String value) {
        this.value = value;
        Product$class.$init$(this);
    }
}
