/*
 * Tests XmlLoaderWithLines, which records each element's start line in a __line__ attribute, and
 * XmlComparator, which compares a reference document with a user document. The comparator reports
 * each difference as a message carrying a line number. Ordinary children are paired by position.
 * listSchema elements in the reference describe child elements that may occur in any order and any
 * number of times. The names passed as fixed are attributes that the comparator checks by value.
 */
package com.valbedex.bs.infra.xmlValidation

import com.valbedex.bs.infra.xmlValidation.XmlComparator._
import org.junit.Assert._
import org.junit.Test

class XmlValidationTest {

  private def load(xml: String) = XmlLoaderWithLines.loadString(xml)

  /**
   * Compares with the given fixed attribute names and keeps the reported differences in report
   * order, as message text.
   */
  private def differences(ref: String, user: String, fixed: List[String] = Nil) =
    new XmlComparator(fixed).compareXmls(load(ref), load(user)).map(_.toString).toList

  @Test def loaderAddsTheStartLineOfEachElement(): Unit = {
    val root = load("<root>\n  <a x=\"1\"/>\n  <b>\n    <c/>\n  </b>\n</root>")
    assertEquals("1", (root \ "@__line__").text)
    assertEquals("1", (root \ "a" \ "@x").text)
    assertEquals(List("2", "3", "4"), (root \\ "_").tail.map(e => (e \ "@__line__").text).toList)
  }

  @Test def positionalChildrenAndAttributes(): Unit = {
    val ref = "<root>\n<a id=\"1\" v=\"x\"/>\n<b k=\"1\"/>\n<c/>\n</root>"
    val user = "<root>\n<a id=\"2\" v=\"y\" w=\"z\"/>\n<d/>\n</root>"
    // Children are paired by position: a with a, and b with d. The reference's third child c has
    // no partner, so it is reported at the user parent's line, 1. On a, the unexpected attribute w
    // is listed before the wrong id value.
    assertEquals(List(
      "Error at line 2. Invalid element <a>: Attribute [w] with the value [z] was not expected.\n" +
        "Attribute [id] had value [2] instead of the expected value [1].",
      "Error at line 3. Was expecting element <b> but found an element <d> instead.",
      "Error at line 1. Was expecting element <c> but could not find it."), differences(ref, user))
    // An extra user child is reported at its own start line.
    assertEquals(List("Error at line 3. Element <c> was not expected."),
      differences("<r><a/></r>", "<r>\n<a/>\n<c/></r>"))
    assertEquals(List("Error at line 1. Invalid element <a>: Attribute [v] had value [y] instead of the expected value [x]."),
      differences("<a id=\"1\" v=\"x\"/>", "<a id=\"1\" v=\"y\"/>", List("v")))
    // A missing attribute is reported with the expected value ANY, not the reference value.
    assertEquals(List("Error at line 1. Invalid element <a>: Attribute [v] with the expected value [ANY] was missing."),
      differences("<a id=\"1\" v=\"x\"/>", "<a id=\"1\"/>"))
    // Here the element has an id and no fixed names are given, so a different v value passes.
    assertEquals(Nil, differences("<a id=\"1\" v=\"x\"/>", "<a id=\"1\" v=\"other\"/>"))
    // Without an id attribute on the element, v is compared by value even though it is not in the
    // fixed list.
    assertEquals(List("Error at line 1. Invalid element <a>: Attribute [v] had value [y] instead of the expected value [x]."),
      differences("<a v=\"x\"/>", "<a v=\"y\"/>"))
  }

  @Test def listSchemaMatchesChildrenInAnyOrder(): Unit = {
    val ref = "<list><listSchema elementName=\"item\" kind=\"k\"><listSchema elementName=\"part\"/></listSchema>" +
      "<listSchema elementName=\"note\"/></list>"
    // The user document repeats the reference's listSchema elements, then children that are
    // matched without regard to order or count. The children are note, item and note, and item
    // holds two part children under its nested listSchema. The kind attribute only has to be
    // present, so b passes against k.
    assertEquals(Nil, differences(ref,
      "<list><listSchema elementName=\"item\" kind=\"k\"><listSchema elementName=\"part\"/></listSchema>" +
        "<listSchema elementName=\"note\"/><note/><item kind=\"b\"><part/><part/></item><note/></list>"))
    assertEquals(List(
      "Error at line 1. Was expecting list schema element <listSchema elementName='note'> but could not find it.",
      "Error at line 2. Invalid element <item>: Attribute [kind] with the expected value [ANY] was missing.",
      "Error at line 3. Was expecting element <item> but found an element <other> instead.",
      "Error at line 3. Was expecting element <note> but found an element <other> instead."),
      differences(ref, "<list><listSchema elementName=\"item\" kind=\"k\"><listSchema elementName=\"part\"/></listSchema>\n<item/>\n<other/></list>"))
    // A listSchema that exists only in the user document is an error.
    assertEquals(List("Error at line 1. List schema element <listSchema elementName='extra'> was not expected."),
      differences("<l/>", "<l><listSchema elementName=\"extra\"/></l>"))
    // The listSchema elements are compared by their elementName value. Only that mismatch is
    // reported; the differing nested listSchema is not.
    assertEquals(List("Error at line 1. Invalid element <listSchema>: Attribute [elementName] had value [other] instead of the expected value [item]."),
      differences("<l><listSchema elementName=\"item\"><listSchema elementName=\"part\"/></listSchema></l>",
        "<l><listSchema elementName=\"other\"><listSchema elementName=\"x\"/></listSchema></l>"))
  }
}
