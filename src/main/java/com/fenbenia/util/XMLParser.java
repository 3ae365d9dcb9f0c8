package com.fenbenia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A small XML reader, since BD-J has no XML parser. Each instance is one node. The constructor
 * reads a whole document and returns the document node (tag null), whose element child is the
 * root element. Only elements and their attributes are kept; text, comments, the declaration,
 * DOCTYPE and CDATA sections are skipped.
 */
public class XMLParser
{

    /**
     * The five predefined entities, each followed by the character it stands for.
     */
    private static final String[] ENTITIES = { "&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'" };

    /**
     * The attributes of this element; empty for the document node.
     */
    public Attribute attributes = new Attribute();

    /**
     * Null only for the document node.
     */
    private String tag = null;
    private ArrayList children = new ArrayList();

    /**
     * Reads the whole stream. Malformed markup throws IllegalArgumentException (or another
     * RuntimeException).
     */
    public XMLParser(BufferedReader in) throws IOException
    {
        StringBuffer text = new StringBuffer();
        char[] buf = new char[4096];
        // The whole document is read into memory before parsing starts.
        for (int n = in.read(buf); n != -1; n = in.read(buf))
        {
            text.append(buf, 0, n);
        }
        parse(text.toString());
    }

    private XMLParser(String tag)
    {
        this.tag = tag;
    }

    /**
     * Returns the first descendant with this tag, ignoring case, or null. The search is breadth
     * first, so the shallowest match in document order wins.
     */
    public XMLParser findElement(String tag)
    {
        // A copy, so the tree itself is not changed. The queue grows during the loop, and size()
        // is read on each pass. Example: a root with children a and b, where a has child c, is
        // searched in the order a, b, c.
        ArrayList queue = new ArrayList(children);
        for (int i = 0; i < queue.size(); i++)
        {
            XMLParser node = (XMLParser) queue.get(i);
            // Never null here: only elements are queued, never the document node.
            if (node.tag.equalsIgnoreCase(tag))
            {
                return node;
            }
            queue.addAll(node.children);
        }
        return null;
    }

    /**
     * Number of element children; text and comments are not counted.
     */
    public int size()
    {
        return children.size();
    }

    public XMLParser getElement(int index)
    {
        return (XMLParser) children.get(index);
    }

    public String getTag()
    {
        return tag;
    }

    /**
     * Builds the tree below this document node. End tags close the innermost open element
     * whatever their name.
     */
    private void parse(String s)
    {
        ArrayList open = new ArrayList();
        // node receives new children; open holds its ancestors, innermost last.
        XMLParser node = this;
        int i = s.indexOf('<');
        while (i != -1)
        {
            if (s.startsWith("<!--", i))
            {
                i = skipPast(s, "-->", i);
            }
            else if (s.startsWith("<![CDATA[", i))
            {
                i = skipPast(s, "]]>", i);
            }
            else if (s.startsWith("<?", i))
            {
                i = skipPast(s, "?>", i);
            }
            else if (s.startsWith("<!", i))
            {
                // DOCTYPE, without an internal subset
                i = skipPast(s, ">", i);
            }
            else if (s.startsWith("</", i))
            {
                if (open.isEmpty())
                {
                    throw new IllegalArgumentException("XMLParser: unexpected end tag at " + i);
                }
                // Pops the parent of the element being closed.
                node = (XMLParser) open.remove(open.size() - 1);
                i = skipPast(s, ">", i);
            }
            else
            {
                int j = i + 1;
                // The tag name ends at whitespace, '/' or '>'.
                while (j < s.length() && " \t\r\n/>".indexOf(s.charAt(j)) < 0)
                {
                    j++;
                }
                XMLParser child = new XMLParser(s.substring(i + 1, j));
                node.children.add(child);

                // attributes, up to ">" (the element stays open) or "/>"
                while (true)
                {
                    // Markup that runs to the end of the text makes charAt throw
                    // StringIndexOutOfBoundsException.
                    while (Character.isWhitespace(s.charAt(j)))
                    {
                        j++;
                    }
                    if (s.charAt(j) == '>')
                    {
                        // Only '>' opens the element; the children that follow belong to it.
                        open.add(node);
                        node = child;
                        j++;
                        break;
                    }
                    if (s.charAt(j) == '/')
                    {
                        // Self-closing: node stays the same and nothing is pushed.
                        j = skipPast(s, ">", j);
                        break;
                    }
                    // The name is the text from j up to the next '=', trimmed below.
                    int eq = s.indexOf('=', j);
                    int q = eq + 1;
                    while (eq >= 0 && Character.isWhitespace(s.charAt(q)))
                    {
                        q++;
                    }
                    // The closing quote must be the same kind as the opening one, so title='a "b"'
                    // keeps the double quotes.
                    int end = (eq < 0) ? -1 : s.indexOf(s.charAt(q), q + 1);
                    if (end < 0 || (s.charAt(q) != '"' && s.charAt(q) != '\''))
                    {
                        throw new IllegalArgumentException("XMLParser: bad attribute at " + j);
                    }
                    // Hashtable.put replaces, so a repeated attribute name keeps its last value.
                    child.attributes.values.put(s.substring(j, eq).trim(), decode(s.substring(q + 1, end)));
                    j = end + 1;
                }
                i = j;
            }
            // Text between tags is skipped by moving to the next '<'.
            i = s.indexOf('<', i);
        }
        if (!open.isEmpty())
        {
            // At this point node is the innermost unclosed element.
            throw new IllegalArgumentException("XMLParser: unclosed element " + node.tag);
        }
    }

    private static int skipPast(String s, String end, int from)
    {
        int at = s.indexOf(end, from);
        if (at < 0)
        {
            throw new IllegalArgumentException("XMLParser: unterminated markup at " + from);
        }
        // Returns the index just past the end marker.
        return at + end.length();
    }

    /**
     * Replaces the predefined entities; any other "&" is kept as it is.
     */
    private static String decode(String v)
    {
        int amp = v.indexOf('&');
        while (amp >= 0)
        {
            for (int e = 0; e < ENTITIES.length; e += 2)
            {
                if (v.startsWith(ENTITIES[e], amp))
                {
                    // An unknown entity such as "&nbsp;" matches none of these and stays as
                    // written.
                    v = v.substring(0, amp) + ENTITIES[e + 1] + v.substring(amp + ENTITIES[e].length());
                    break;
                }
            }
            // Searching on from the next character keeps "&amp;lt;" as "&lt;".
            amp = v.indexOf('&', amp + 1);
        }
        return v;
    }

    /**
     * The attributes of one element.
     */
    public static class Attribute
    {
        private Hashtable values = new Hashtable();

        /**
         * Returns the decoded value, "" for an empty one, or null when the attribute is absent.
         * Names match exactly.
         */
        public String find(String attributeName)
        {
            return (String) values.get(attributeName);
        }
    }
}
