/*
 * Holds one user record as seven strings, with lastLogin kept as unparsed text.
 */
package com.valbedex.bs.tableau

/**
 * Has the same fields as QueryUserValue plus fullName, so values of one type cannot be passed
 * where the other is expected.
 */
case class QueryUserOnSiteValue(
                                 id: String,
                                 name: String,
                                 siteRole: String,
                                 lastLogin: String,
                                 externalAuthUserId: String,
                                 fullName: String,
                                 authSetting: String
                               )
