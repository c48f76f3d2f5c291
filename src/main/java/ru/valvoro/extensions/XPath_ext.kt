/*
 * Parses XML text into DOM nodes and queries them by XPath, giving back nodes, text, booleans or
 * numbers. One top-level XPath object serves every query.
 */
package ru.valvoro.extensions

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

val xPath: XPath = XPathFactory.newInstance().newXPath()

fun String.toXml(): Node =
    DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(InputSource(StringReader(this)))
        .firstChild

fun Node.atXPath(xpath: String): Node? = xpath(xpath).firstOrNull()

fun Node.text(): String? = textContent

/**
 * A null result becomes an empty list.
 */
fun Node.xpath(xpath: String): List<Node> = (xPath.evaluate(xpath, this, XPathConstants.NODESET) as NodeList?)
    ?.let { (0 until it.length).map { i -> it.item(i) } }
    ?: emptyList()

/**
 * Reads nodeValue, so it suits attribute and text nodes; elements have a null nodeValue and give
 * null.
 */
val Node.bool get() = when (nodeValue) {
    "1", "yes", "true" -> true
    "0", "no", "false" -> false
    else -> null
}

val Node.number get() = text()?.toDoubleOrNull()
