package com.valbedex.bs.infra.xmlValidation

import com.valbedex.bs.infra.xmlValidation.XmlComparator._

import scala.xml._

object XmlComparator {

  sealed trait AttributeError {
    val attributeName: String
  }

  case class MissingAttribute(attributeName: String, value: String) extends AttributeError {
    override def toString(): String = s"Attribute [${this.attributeName}] with the expected value [${this.value}] was missing."
  }

  case class ExtraAttribute(attributeName: String, value: String) extends AttributeError {
    override def toString(): String = s"Attribute [${this.attributeName}] with the value [${this.value}] was not expected."
  }

  case class AttributeWithAlteredValue(attributeName: String, expectedValue: String, actualValue: String) extends AttributeError {
    override def toString(): String = s"Attribute [${this.attributeName}] had value [${this.actualValue}] instead of the expected value [${this.expectedValue}]."
  }

  sealed trait ElementError {
    def atLine(): String = "Error at line " + loc.line + "."

    val loc: Location
  }

  sealed trait FatalElementError extends ElementError

  case class MissingElement(elementName: String, val loc: Location) extends FatalElementError {
    override def toString(): String = atLine + " Was expecting element <" + elementName + "> but could not find it."
  }

  case class UnexpectedElement(elementName: String, actualName: String, val loc: Location) extends FatalElementError {
    override def toString(): String = this.atLine + " Was expecting element <" + elementName + "> but found an element <" + actualName + "> instead."
  }

  case class ExtraElement(elementName: String, val loc: Location) extends FatalElementError {
    override def toString(): String = this.atLine + " Element <" + elementName + "> was not expected."
  }

  case class InvalidElement(elementName: String, attributeErrors: Seq[AttributeError], val loc: Location) extends ElementError {
    override def toString(): String = atLine + " Invalid element <" + elementName + ">: " + attributeErrors.mkString("\n")
  }

  case class MissingListSchemaElement(elementName: String, val loc: Location) extends ElementError {
    override def toString(): String = atLine + " Was expecting list schema element <" + ListSchema + " " + ListSchemaElementName + "='" + this.elementName + "'> but could not find it."
  }

  case class ExtraListSchemaElement(elementName: String, val loc: Location) extends ElementError {
    override def toString(): String = atLine + " List schema element <" + ListSchema + " " + ListSchemaElementName + "='" + this.elementName + "'> was not expected."
  }

  case class Location(lineStr: String) {
    /**
     * An element without a line marker yields an empty string, which is shown as "?".
     */
    val line = if (lineStr == "") "?" else lineStr
  }

  /** Given a sequence of listSchema elements, creates nested xml elements named after their elementName attributes,
    * keeping their other attributes except elementName and the line marker. */
  private[xmlValidation] def createExpectedXml(listSchemas: Seq[Node]): Seq[Elem] = {
    listSchemas map (listSchema => {
      val elementName = (listSchema \ s"@$ListSchemaElementName").text
      val childNodes = listSchema.child.collect { case e: Elem => e }
      val children: Seq[Elem] = createExpectedXml(childNodes)
      // Example: <listSchema elementName="item" id="3" __line__="7"> with one nested listSchema
      // becomes <item id="3"> holding one nested element.
      Elem(null, elementName, listSchema.attributes.filter(at => at.key != ListSchemaElementName && at.key != "__line__"), TopScope, true, children: _*)
    })
  }

  val ListSchemaElementName = "elementName"

  val ListSchema = "listSchema"

  val IdAttributeName = "id"

  val AnyAttributeName = "ANY"
}

/**
  Compares 2 XMLs: A (ref) and B (user) to see whether they are the same and return a sequence of errors (= differences) between them.
  */
class XmlComparator(fixedAttributeNames: List[String] = Nil) {
  /**
    * @param fixedAttributeNames: a list of attribute names for which modifications in value are not allowed
    */
  private val allFixedAttributeNames = IdAttributeName :: fixedAttributeNames

  /**Compares the attributes between xml elements and finds the differences in them.
    * @param compareValuesFor get a hint whether to compare attribute values for the specified attribute name
    */
  private def compareAttributes(attrRef: Map[String, String], attrUser: Map[String, String], compareValuesFor: String => Boolean): Seq[AttributeError] = {
    val attrNamesRef = attrRef.keys.toSet
    val attrNamesUser = attrUser.keys.toSet
    val missingAttributes = (attrNamesRef -- attrNamesUser) map { name =>
      // When the value is not compared, ANY is shown in place of the expected value.
      MissingAttribute(name, if (compareValuesFor(name)) attrRef(name) else AnyAttributeName)
    }
    val extraAttributes = (attrNamesUser -- attrNamesRef) map (name => ExtraAttribute(name, attrUser(name)))
    val fixedValAttrRef = attrRef.filterKeys(compareValuesFor)
    val fixedValAttributes = fixedValAttrRef map (p => (p._1, p._2, attrUser.get(p._1)))
    // Only attributes present on both sides can be altered. An attribute absent from the user
    // element is already counted as missing.
    val alteredAttributes = fixedValAttributes collect {
      case (k, vRef, Some(vUser)) if vRef != vUser => AttributeWithAlteredValue(k, vRef, vUser)
    }

    missingAttributes.toSeq ++ extraAttributes ++ alteredAttributes
  }

  // Hint: only the values of the fixed attributes (id and fixedAttributeNames)
  // must be the same in both xmls
  private def compareForIdOnly: String => Boolean = name => allFixedAttributeNames.contains(name)

  // Hint: the values of all attributes except the line marker
  // must be the same in both xmls
  private def compareForAll: String => Boolean = name => name != "__line__"
          
  // Hint: no attribute values are compared
  private def compareForNone: String => Boolean = _ => false

  private def getLocation(xml: Node): Location = Location((xml \ "@__line__").text)

  // errors in xml attributes for the matching elements or an unexpected element error
  private def compareElement(xmlRef: Node, xmlUser: Node, compareAttributeValsFor: Option[String => Boolean] = None): Option[ElementError] = {

    val labelRef = xmlRef.label
    val labelUser = xmlUser.label
    if (labelRef != labelUser) {
      Some(UnexpectedElement(xmlRef.label, xmlUser.label, getLocation(xmlUser)))
    } else {

      // The line marker is dropped so that line numbers never produce attribute errors.
      val attrRef = xmlRef.attributes.asAttrMap.filter(_._1 != "__line__")
      val attrUser = xmlUser.attributes.asAttrMap.filter(_._1 != "__line__")

      // if not supplied which attribute values to validate: if the reference element has an id attribute then
      // validate only the fixed attributes, otherwise validate all the attributes

      val compareFor = compareAttributeValsFor.getOrElse(if (attrRef.contains(IdAttributeName)) compareForIdOnly else compareForAll)

      val attributeErrors = compareAttributes(attrRef, attrUser, compareFor)

      if (attributeErrors.isEmpty) {
        None
      } else {
        Some(InvalidElement(labelRef, attributeErrors, getLocation(xmlUser)))
      }
    }
  }

  /**Compares elements under a listSchema and finds the differences in them regardless of their order.
    * The children of each matching element are then compared in the same way, recursively.
    */
  private def compareElementDeepWithinListSchema(xmlRef: Seq[Node], xmlUser: Node): Seq[ElementError] = {

    // We look for the first matching element, not the best matching one.
    val elementErrors = xmlRef map (xml => (xml, compareElement(xml, xmlUser, Some(compareForNone))))
    // The first candidate that matches wins, with no backtracking, so the order of the reference
    // elements decides which one a user element is checked against.
    val firstMatchingElement = elementErrors find (_._2 == None) map (_._1)
    firstMatchingElement match {
      case Some(matchingElement) =>
        // Compare deep the children of the matching element.
        val childrenUser = xmlUser.child.collect { case e: Elem => e }
        // These reference children come from createExpectedXml, so they hold only elements.
        val childrenRef = matchingElement.child
        // Each user child is matched on its own, so one reference element may match several user
        // children. Reference elements that no user child matches are never reported as missing.
        childrenUser map (child => compareElementDeepWithinListSchema(childrenRef, child)) flatten
      case None =>
        // If some reference elements have the same label but different attributes then we'll only return those errors
        // else we return the errors for making the xmlUser element match any of the xmlRef elements
        val fatalErrors = elementErrors collect { case (ref, Some(err: InvalidElement)) => err }
        // Values are never compared here, so an InvalidElement means the label matched but
        // attribute names differ. Only those errors are kept. Otherwise every candidate's label
        // mismatch is returned.
        if (fatalErrors != Nil) fatalErrors else elementErrors.flatMap(_._2)
    }
  }

  /**Compares xml elements recursively (going in deep) and finds the differences in them.*/
  private def compareElementDeep(xmlRef: Node, xmlUser: Node): Seq[ElementError] = {

    compareElement(xmlRef, xmlUser) match {
      case Some(error: FatalElementError) => Seq(error)
      // A listSchema whose elementName attribute is missing, extra or different stops the descent
      // here, because its children describe another element and comparing them would only add
      // noise.
      case Some(error: InvalidElement) if error.elementName == ListSchema && error.attributeErrors.exists(_.attributeName == ListSchemaElementName) => Seq(error)
      case element => // either no error or a non fatal error

        val loc = getLocation(xmlUser)
        // span keeps only the leading run of listSchema children. A listSchema that appears after
        // an ordinary child lands in the ordinary children and is compared by position like any
        // other element.
        val (listSchemaRef, childrenRef) = xmlRef.child.collect { case e: Elem => e } span (_.label == ListSchema)
        val (listSchemaUser, childrenUser) = xmlUser.child.collect { case e: Elem => e } span (_.label == ListSchema)

        val listSchemaChildErrors = (listSchemaRef zip listSchemaUser map {
          case (child1, child2) => compareElementDeep(child1, child2)
        }).flatten

        // List schemas are paired by position, so the reference schemas left over after the user's
        // count are missing. They are reported at the parent's line because no user node exists
        // for them.
        val missingListSchema = listSchemaRef.drop(listSchemaUser.length).
          map(child => MissingListSchemaElement((child \ ("@" + ListSchemaElementName)).text, loc))

        val extraListSchema = listSchemaUser.drop(listSchemaRef.length).
          map(child => ExtraListSchemaElement((child \ ("@" + ListSchemaElementName)).text, getLocation(child)))

        val childErrors: Seq[ElementError] = {
          // Without a list schema, children must line up one to one by position. With one, user
          // children are matched against the expected structure in any order.
          if (listSchemaRef.isEmpty) {
            val childErrors0 = (childrenRef zip childrenUser map {
              case (childRef, childUser) => compareElementDeep(childRef, childUser)
            }).flatten

            // A missing child has no user node, so the parent's line is used.
            val missingChildren = childrenRef.drop(childrenUser.length).map(child => MissingElement(child.label, loc))
            val extraChildren = childrenUser.drop(childrenRef.length).map(child => ExtraElement(child.label, getLocation(child)))
            childErrors0 ++ missingChildren ++ extraChildren
          } else {
            val xmlStructure = createExpectedXml(listSchemaRef)
            childrenUser map (child => compareElementDeepWithinListSchema(xmlStructure, child)) flatten
          }
        }
        // The element's own attribute error comes before any error found in its children.
        element.map(Seq(_)).getOrElse(Nil) ++ listSchemaChildErrors ++ missingListSchema ++ extraListSchema ++ childErrors
    }
  }

  /**Compares the 2 XMLs and finds the differences in them.*/
  def compareXmls(xmlRef: Elem, xmlUser: Elem): Seq[ElementError] = {

    compareElementDeep(xmlRef, xmlUser)

  }
}
