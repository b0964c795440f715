/*
 * Holds one error as an Int HTTP status plus three strings.
 */
package com.valbedex.bs.tableau

case class ErrorValues(
                        httpStatus: Int,
                        errorCode: String,
                        summary: String,
                        detail: String)
