/*
 * Wraps a single upload session id string in an immutable case class.
 */
package com.valbedex.bs.tableau

case class FileUploadValue(uploadSessionId: String)
