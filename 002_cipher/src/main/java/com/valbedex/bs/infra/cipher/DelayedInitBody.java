/*
 * Wraps EncryptorApp.runEncryptor as a no-argument Scala function, so App can queue it and run it
 * from main once the arguments are stored.
 */
package com.valbedex.bs.infra.cipher;

import scala.runtime.AbstractFunction0;
import scala.runtime.BoxedUnit;

public final class DelayedInitBody extends AbstractFunction0<BoxedUnit> {
    private final EncryptorApp app;
    public final BoxedUnit apply() {
        this.app.runEncryptor();
        return BoxedUnit.UNIT;
    }

    public DelayedInitBody(EncryptorApp app) {
        this.app = app;
    }
}
