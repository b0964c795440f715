/*
 * Holds one user as six strings, with lastLogin kept as unparsed text.
 */
package com.valbedex.bs.tableau

/**
 * Lacks the fullName field that QueryUserOnSiteValue adds.
 */
case class QueryUserValue(
                           id: String,
                           name: String,
                           siteRole: String,
                           lastLogin: String,
                           externalAuthUserId: String,
                           authSetting: String
                         )
