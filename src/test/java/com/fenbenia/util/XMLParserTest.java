/*
 * Parses a small layout document held in a string and checks the resulting tree: the declaration,
 * comments and text produce no elements, entity references in attribute values come back decoded,
 * and a missing attribute reads as null.
 */
package com.fenbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class XMLParserTest
{
    @Test
    public void skipsCommentsAndTextDecodesEntitiesAndGivesNullForAMissingAttribute() throws Exception
    {
        String xml = "<?xml version=\"1.0\"?>\n<!-- <menu id='commented'/> -->\n"
                + "<layout im='a.png'>text<menu id=\"a&amp;b\" enter=\"x&lt;y&quot;\"/><!-- c -->"
                + "<menu id=''>\n</menu></layout>";
        // The search name is upper case while the tag is lower case, so the test expects the
        // lookup to ignore case.
        XMLParser layout = new XMLParser(new BufferedReader(new StringReader(xml))).findElement("LAYOUT");

        assertEquals(2, layout.size());
        XMLParser menu = layout.getElement(0);
        assertEquals("menu", menu.getTag());
        assertEquals("a&b", menu.attributes.find("id"));
        assertEquals("x<y\"", menu.attributes.find("enter"));
        assertNull(menu.attributes.find("link"));
        assertEquals("", layout.getElement(1).attributes.find("id"));
    }
}
