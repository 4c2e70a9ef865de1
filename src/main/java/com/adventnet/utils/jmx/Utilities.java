/*
 * Holds static conversions only.
 */
package com.adventnet.utils.jmx;

import java.io.StringReader;

import javax.management.Descriptor;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.XMLParseException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Conversions between the XML form of descriptors and model MBean infos.
 */
public class Utilities {

    /**
     * Reads the XML that DescriptorSupport.toXMLString writes,
     * <Descriptor><field name="..." value="..." />...</Descriptor>, into a ModelMBeanInfo whose
     * MBean descriptor holds those fields.
     */
    public static ModelMBeanInfo convertXmlToModelMBeanInfo(String xml) throws Exception {
        // Parses the whole string with a default DocumentBuilderFactory, so malformed XML fails
        // here with the parser's exception before any check of its content.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // Any other root element is rejected with an XMLParseException that carries no message.
        if (!root.getTagName().equals("Descriptor")) {
            throw new XMLParseException();
        }
        // Starts from an info with null class name, description and member arrays; only its MBean
        // descriptor is filled below.
        ModelMBeanInfoSupport info = new ModelMBeanInfoSupport(null, null, null, null, null, null);
        Descriptor descriptor = new DescriptorSupport();
        // Finds field elements at any depth, in document order. A later field of the same name
        // overwrites an earlier one, and every value is stored as a String.
        NodeList fields = root.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            descriptor.setField(field.getAttribute("name"), field.getAttribute("value"));
        }
        info.setMBeanDescriptor(descriptor);
        return info;
    }
}
