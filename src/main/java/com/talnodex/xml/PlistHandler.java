package com.talnodex.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;

/**
 * SAX handler for an Apple property list (the plist form of a book's info file). After parsing,
 * getMapResult() holds the root dict: a dict becomes a HashMap&lt;String, Object&gt; (keys as
 * written), an array an ArrayList&lt;Object&gt;, &lt;true/&gt;/&lt;false/&gt; a Boolean,
 * &lt;integer&gt; an Integer (a Long when it does not fit), &lt;real&gt; a Double, and
 * &lt;string&gt;, &lt;date&gt; and &lt;data&gt; their text.
 */
public class PlistHandler extends DefaultHandler {

    /**
     * An open dict or array, with the key that the next value of a dict is stored under.
     */
    private static class Container {
        final Object value;
        String key;

        Container(Object value) {
            this.value = value;
        }
    }

    private final Deque<Container> stack = new ArrayDeque<Container>();
    private final StringBuilder chars = new StringBuilder();
    private HashMap<String, Object> mapResult;

    public HashMap<String, Object> getMapResult() {
        return mapResult;
    }

    /**
     * The plist DOCTYPE names Apple's DTD by URL; it is not needed to read the file, so no
     * external entity is fetched.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        stack.clear();
        mapResult = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = elementName(localName, qName);
        chars.setLength(0);
        if ("dict".equals(name)) {
            stack.push(new Container(new HashMap<String, Object>()));
        } else if ("array".equals(name)) {
            stack.push(new Container(new ArrayList<Object>()));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        chars.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = elementName(localName, qName);
        String text = chars.toString();
        chars.setLength(0);
        switch (name) {
            case "key":
                if (!stack.isEmpty()) {
                    stack.peek().key = text;
                }
                break;
            case "dict":
            case "array":
                Container done = stack.pop();
                if (stack.isEmpty()) {
                    if (done.value instanceof HashMap && mapResult == null) {
                        mapResult = (HashMap<String, Object>) done.value;
                    }
                } else {
                    addValue(done.value);
                }
                break;
            case "string":
            case "date":
            case "data":
                addValue(text);
                break;
            case "integer":
                addValue(integerValue(text.trim()));
                break;
            case "real":
                addValue(Double.valueOf(text.trim()));
                break;
            case "true":
                addValue(Boolean.TRUE);
                break;
            case "false":
                addValue(Boolean.FALSE);
                break;
            default:
                break;
        }
    }

    private void addValue(Object value) {
        if (stack.isEmpty()) {
            return;
        }
        Container top = stack.peek();
        if (top.value instanceof HashMap) {
            ((HashMap<String, Object>) top.value).put(top.key, value);
            top.key = null;
        } else {
            ((ArrayList<Object>) top.value).add(value);
        }
    }

    private static Object integerValue(String text) {
        long value = Long.parseLong(text);
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        return value;
    }

    private static String elementName(String localName, String qName) {
        return (localName == null || localName.isEmpty()) ? qName : localName;
    }
}
