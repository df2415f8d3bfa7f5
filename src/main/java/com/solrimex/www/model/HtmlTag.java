/*
 * Builds one HTML element as a string. create sets the tag name, the setters fill the content and
 * an attribute map and return this for chaining, and build joins them. Setting the same attribute
 * twice keeps the last value.
 */
package com.solrimex.www.model;

import java.util.HashMap;
import java.util.Map;

public class HtmlTag {
    private String tagName;
    private String content = "";
    private HashMap<String, String> attributes = new HashMap<String, String>();

    public static HtmlTag create(String tagName) {
        HtmlTag tag = new HtmlTag();
        tag.tagName = tagName;
        return tag;
    }

    public HtmlTag setContent(String content) {
        this.content = content;
        return this;
    }

    public HtmlTag setClass(String classValue) {
        attributes.put("class", classValue);
        return this;
    }

    public HtmlTag setHref(String href) {
        attributes.put("href", href);
        return this;
    }

    public HtmlTag setStyle(String style) {
        attributes.put("style", style);
        return this;
    }

    public HtmlTag setSrc(String value) {
        attributes.put("src", value);
        return this;
    }

    public HtmlTag setAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * Starts with a space and ends each attribute with a space, in HashMap order rather than the
     * order set. With no attributes the result is one space, e.g. "<ul >".
     */
    private String attributesString() {
        StringBuffer buffer = new StringBuffer(" ");
        for(Map.Entry<String, String> entry: attributes.entrySet()) {
            buffer.append(entry.getKey());
            buffer.append("=\"").append(entry.getValue()).append("\" ");
        }
        return buffer.toString();
    }

    public String build() {
        return "<" + tagName + attributesString() + ">" + content + "</" + tagName + ">";
    }
}
