// Stand-in for the PDF writer's text line (com.pdfjet.TextLine) that PdfExporter uses; Apache PDFBox does the work.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.io.IOException;

public class TextLine {

    private Font font;
    private String text = "";
    private float x;
    private float y;
    private int color;
    private boolean underline;
    private String uri;

    public TextLine(Font font, String text) {
        this.font = font;
        this.text = text;
    }

    public TextLine(Font font) {
        this.font = font;
    }

    /** The position of the start of the baseline, from the top left of the page. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Draws the line, its underline and its link on the page. */
    public void drawOn(Page page) throws IOException {
        page.color(color);
        page.text(font, text, x, y);
        float width = getWidth();
        if (underline) {
            page.content.setLineWidth(font.size / 20f);
            page.content.moveTo(x, page.pdfY(y + font.size / 10f));
            page.content.lineTo(x + width, page.pdfY(y + font.size / 10f));
            page.content.stroke();
        }
        if (uri != null) {
            PDActionURI action = new PDActionURI();
            action.setURI(uri);
            PDBorderStyleDictionary noBorder = new PDBorderStyleDictionary();
            noBorder.setWidth(0);
            PDAnnotationLink link = new PDAnnotationLink();
            link.setAction(action);
            link.setBorderStyle(noBorder);
            link.setRectangle(new PDRectangle(x, page.pdfY(y) - (font.bodyHeight() - font.ascent()), width, font.bodyHeight()));
            page.page.getAnnotations().add(link);
        }
    }

    /** The width of the text in points. */
    public float getWidth() throws IOException {
        return font.width(text);
    }

    /** The height of the font's glyphs in points. */
    public float getHeight() {
        return font.bodyHeight();
    }

    /** The y of the baseline less the font size. */
    public float getDestinationY() {
        return y - font.size;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The text colour as 0xRRGGBB. */
    public void setColor(int color) {
        this.color = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /** A web address the line links to. */
    public void setURIAction(String uri) {
        this.uri = uri;
    }
}
