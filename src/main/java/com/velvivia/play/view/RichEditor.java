/*
 * The page is rebuilt from mHtml and the placeholder whenever either is set, so each setter
 * replaces everything the page held, including its undo history. Page edits reach mHtml only
 * through the onInput bridge, which page scripts reach under the name RichEditor. Every formatting
 * method goes through exec, which runs execCommand on the page's current selection without waiting
 * for a result.
 */
package com.velvivia.play.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A WebView editing a contenteditable page. The HTML is kept in a field that the page updates on
 * every input; the formatting calls run document.execCommand on the page.
 */
public class RichEditor extends WebView {

    /**
     * This is volatile because the bridge writes it on the WebView's bridge thread while getHtml
     * reads it on the UI thread.
     */
    private volatile String mHtml = "";
    private String mPlaceholder = "";

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Only the method marked with JavascriptInterface is callable from the page.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onInput(String html) {
                mHtml = html;
            }
        }, "RichEditor");
        load();
    }

    private void load() {
        // The placeholder is HTML-escaped into an attribute, and the CSS shows it only while the
        // body is empty. mHtml goes in as markup.
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
                + "body{margin:8px;min-height:100px;outline:none}img{max-width:100%}"
                + "body:empty:before{content:attr(placeholder);color:#999}</style></head>"
                + "<body contenteditable=\"true\" placeholder=\"" + TextUtils.htmlEncode(mPlaceholder) + "\""
                + " oninput=\"RichEditor.onInput(document.body.innerHTML)\">" + mHtml + "</body></html>";
        // The whole document is replaced, so the caret position and the page's undo and redo
        // history start fresh.
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    private void exec(String command, String value) {
        // The value is JSON-quoted, so quotes and backslashes inside it still form a valid string
        // literal. A null value passes JavaScript null.
        evaluateJavascript("document.execCommand('" + command + "', false, "
                + (value == null ? "null" : JSONObject.quote(value)) + ");", null);
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        mHtml = html == null ? "" : html;
        load();
    }

    public void setPlaceholder(String placeholder) {
        mPlaceholder = placeholder == null ? "" : placeholder;
        load();
    }

    public void undo() {
        exec("undo", null);
    }

    public void redo() {
        exec("redo", null);
    }

    public void setBold() {
        exec("bold", null);
    }

    public void setItalic() {
        exec("italic", null);
    }

    public void setAlignLeft() {
        exec("justifyLeft", null);
    }

    public void setAlignCenter() {
        exec("justifyCenter", null);
    }

    public void setAlignRight() {
        exec("justifyRight", null);
    }

    public void setTextColor(int color) {
        // Alpha is dropped and the RGB part is formatted; for example, 0xFFFF0000 becomes #FF0000.
        exec("foreColor", String.format("#%06X", color & 0xFFFFFF));
    }

    /**
     * Adds the image at the caret; the field gets it at the end until the page reports its HTML.
     */
    public void insertImage(String url, String alt) {
        // url and alt are HTML-escaped before they are put into the attributes.
        String image = "<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt) + "\">";
        mHtml = mHtml + image;
        exec("insertHTML", image);
    }
}
