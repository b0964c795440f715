/*
 * Points the JVM-wide javax.net.ssl system properties at a trust store and an optional key store.
 * It checks the arguments, clears every property it manages, and then sets only the non-empty
 * arguments, so each call fully replaces the settings of any earlier call.
 */
package com.valbedex.bs

object SslUtils {
  def initSSL(truststore: String = "", truststorePassword: String = "", truststoreType: String = "",
              keystore: String = "", keystorePassword: String = "", keystoreType: String = ""
             ): Unit = {
    require(truststore.nonEmpty && truststorePassword.nonEmpty, "Both trust store and trust store password should be defined.")
    // A key store without a password, or a password without a key store, fails with
    // IllegalArgumentException; both empty means no key store is configured.
    require(keystore.nonEmpty && keystorePassword.nonEmpty ||
      keystore.isEmpty && keystorePassword.isEmpty, "Both key store and key store password should be defined or empty.")



    // Clearing first stops a key store or store type set by an earlier call from surviving when
    // this call leaves it empty.
    System.clearProperty("javax.net.ssl.trustStore")
    System.clearProperty("javax.net.ssl.trustStorePassword")

    System.clearProperty("javax.net.ssl.keyStore")
    System.clearProperty("javax.net.ssl.keyStorePassword")
    System.clearProperty("javax.net.ssl.keyStoreType")

    System.clearProperty("javax.net.ssl.trustStoreType")

    if (truststore.nonEmpty) System.setProperty("javax.net.ssl.trustStore", truststore)
    if (truststorePassword.nonEmpty) System.setProperty("javax.net.ssl.trustStorePassword", truststorePassword)

    if (keystore.nonEmpty) System.setProperty("javax.net.ssl.keyStore", keystore)
    if (keystorePassword.nonEmpty) System.setProperty("javax.net.ssl.keyStorePassword", keystorePassword)

    if (keystoreType.nonEmpty) System.setProperty("javax.net.ssl.keyStoreType", keystoreType)
    if  (truststoreType.nonEmpty) System.setProperty("javax.net.ssl.trustStoreType", truststoreType)
  }

}
