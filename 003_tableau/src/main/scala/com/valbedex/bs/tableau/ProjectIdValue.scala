/*
 * Pairs a project id with a projectAlreadyCreated flag that is false unless given.
 */
package com.valbedex.bs.tableau

case class ProjectIdValue(
                           projectId: String,
                           projectAlreadyCreated: Boolean = false)
