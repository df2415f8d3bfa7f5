/*
 * Builds HTML fragments as strings for the settings and update pages. Most methods delegate to
 * HtmlTag, and the row builders nest those results. flexRow and switchRow wrap a label paragraph
 * plus extra markup in a flex div inside a clickable list item. formPreview assembles a header,
 * one row per message line and a button link. Content, labels and attribute values are
 * concatenated exactly as given.
 */
package com.solrimex.www.model;

public class HtmlHelper {

    /**
     * Passes an empty class, so the result still carries class="".
     */
    public String link(String content, String href) {
        return linkWithClass(content, href, "");
    }

    public String linkWithClass(String content, String href, String classString) {
        return HtmlTag.create("a").setContent(content).setHref(href).setClass(classString).build();
    }


    public String div(String content) {
        return divWithClass("", content);
    }

    public String divWithClass(String classString, String content) {
        return HtmlTag.create("div").setClass(classString).setContent(content).build();
    }

    public String paragraph(String text) {
        return paragraphWithClass("", text);
    }

    public String paragraphWithClass(String classString, String text) {
        return HtmlTag.create("p").setClass(classString).setContent(text).build();
    }

    /**
     * The level is appended to "h", so 1 gives an h1 element; no range is enforced.
     */
    public String heading(int level, String classString, String content) {
        return HtmlTag.create("h" + level).setClass(classString).setContent(content).build();
    }

    /**
     * Width and height go in as plain attributes; the element is closed with </img> like every
     * HtmlTag result.
     */
    public String image(String src, String classString, String width, String height) {
        return HtmlTag.create("img")
                .setSrc(src)
                .setClass(classString)
                .setAttribute("width", width)
                .setAttribute("height", height)
                .build();
    }

    public String span(String classString, String text) {
        return HtmlTag.create("span").setClass(classString).setContent(text).build();
    }

    public String spanText(String classString, String text) {
        return HtmlTag.create("span").setClass(classString).setContent(text).build();
    }

    public String list(String listItems) {
        return "<ul>" + listItems + "</ul>";
    }

    /**
     * The action string becomes the item's onclick handler, so a tap anywhere in the row runs it.
     */
    public String listItem(String action, String content) {
        return HtmlTag.create("li").setAttribute("onclick", action).setContent(content).build();
    }

    public String tag(String name, String classString, String content) {
        return HtmlTag.create(name).setClass(classString).setContent(content).build();
    }

    /**
     * When checked, the input gets checked="true", otherwise no checked attribute at all;
     * switchRow attaches the action to the enclosing list item.
     */
    public String switchInput(String id, boolean checked, String action) {
        return checked ? "<input class=\"weui_switch\" type=\"checkbox\" id=\""
                + id + "\" checked=\""
                + checked + "\" >"
                : "<input class=\"weui_switch\" type=\"checkbox\" id=\""
                + id + "\" >";
    }

    /**
     * The icon is an empty i element whose classes select the glyph; it follows the label inside
     * the row.
     */
    public String iconRow(String label, String action) {
        String icon = tag("i", "icon icon-108 icon-74", "");
        return flexRow(label, action, icon);
    }

    /**
     * Produces li(onclick=action) > div.weui-flex.paddingleft > p.weui-flex-item(label), followed
     * by content.
     */
    public String flexRow(String label, String action, String content) {
        return listItem(action,
                divWithClass("weui-flex paddingleft",
                        paragraphWithClass("weui-flex-item", label)
                                + content));
    }

    public String switchRow(String label, String idString, boolean checked, String action) {
        return listItem(action,
                divWithClass("weui-flex paddingleft",
                        paragraphWithClass("weui-flex-item", label)
                                + switchInput(idString, checked, action)));
    }

    public String formPreviewRow(String label, String value) {
        return "        <p>\n" +
                "            <label class=\"weui-form-preview-label\">" + label + "</label>\n" +
                "            <span class=\"weui-form-preview-value\">" + value + "</span>\n" +
                "        </p><br/>\n";
    }

    /**
     * The message is split on newlines and each line becomes a label row with a single-space
     * value; for "a\nb" that is two rows. The button's href is javascript: followed by the action.
     */
    public String formPreview(String title, String version, String message, String action, String buttonLabel) {
        String rows = "";
        for(String line : message.split("\n")) {
            rows += formPreviewLine(line);
        }

        return "<div class=\"weui-form-preview\">\n" +
                "    <div class=\"weui-form-preview-hd\">\n" +
                "        <label class=\"weui-form-preview-label\">" + title + "</label>\n" +
                "        <em class=\"weui-form-preview-value\">" + version + "</em>\n" +
                "    </div>\n" +
                "    <div class=\"weui-form-preview-bd\">\n" +
                rows +
                "    </div>\n" +
                "    <div class=\"weui-form-preview-ft\">\n" +
                "        <a class=\"weui-form-preview-btn weui-form-preview-btn-primary\" href=\"javascript:" + action + "\">" +
                buttonLabel + "</a>\n" +
                "    </div>\n" +
                "</div>";
    }

    /**
     * The value is one space, so each row shows only its label.
     */
    public String formPreviewLine(String line) {
        return formPreviewRow(line, " ");
    }

    public String script(String scriptBody) {
        return "<script>" + scriptBody + "</script>";
    }

}
