/*
 * Checks that SslUtils.initSSL writes the javax.net.ssl trust store and key store system
 * properties, and that its argument checks reject a trust store without a password and a key store
 * without its password. These properties are global to the JVM, so the values set here stay
 * visible to later code in the same run.
 */
package com.valbedex.bs

import org.junit.Assert._
import org.junit.Test

class SslUtilsTest {
  private def prop(name: String) = System.getProperty("javax.net.ssl." + name)

  @Test def setsAndClearsTheSslProperties(): Unit = {
    SslUtils.initSSL("ks.jks", "secret", "PKCS12", "key.jks", "kpass", "JKS")
    assertEquals(List("ks.jks", "secret", "PKCS12", "key.jks", "kpass", "JKS"),
      List("trustStore", "trustStorePassword", "trustStoreType", "keyStore", "keyStorePassword", "keyStoreType").map(prop))
    // A second call that passes only the trust store pair clears the type and key store properties
    // left by the first call.
    SslUtils.initSSL("other.jks", "pw")
    assertEquals("other.jks", prop("trustStore"))
    assertNull(prop("trustStoreType"))
    assertNull(prop("keyStore"))
    assertNull(prop("keyStorePassword"))
  }

  @Test def requiresTheTrustStoreAndAKeyStorePair(): Unit = {
    // Runs the call and returns the IllegalArgumentException message, or an empty string when
    // nothing is thrown; the messages begin with the prefix that Scala's require adds.
    def message(call: => Unit) = try { call; "" } catch { case e: IllegalArgumentException => e.getMessage }
    assertEquals("requirement failed: Both trust store and trust store password should be defined.",
      message(SslUtils.initSSL(truststore = "ts.jks")))
    assertEquals("requirement failed: Both key store and key store password should be defined or empty.",
      message(SslUtils.initSSL("ts.jks", "pw", keystore = "key.jks")))
  }
}
