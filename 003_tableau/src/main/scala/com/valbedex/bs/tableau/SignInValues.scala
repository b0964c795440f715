/*
 * Pairs a token string with a site id string in one immutable value.
 */
package com.valbedex.bs.tableau

case class SignInValues(
                         token: String,
                         siteId: String
                       )
