// Stand-in for the PDF writer's page (com.pdfjet.Page) that PdfExporter uses; Apache PDFBox does the work.
// Positions are given from the top left corner, y downwards, as the real writer takes them.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;

public class Page {

    final PDPage page;
    final PDPageContentStream content;

    public Page(PDF document, float[] size) throws IOException {
        page = new PDPage(new PDRectangle(size[0], size[1]));
        document.document.addPage(page);
        content = new PDPageContentStream(document.document, page);
        document.openPages.add(content);
    }

    /** The width in points. */
    public float getWidth() {
        return page.getMediaBox().getWidth();
    }

    /** The height in points. */
    public float getHeight() {
        return page.getMediaBox().getHeight();
    }

    /** The PDF's y (from the bottom) of a y from the top. */
    float pdfY(float y) {
        return getHeight() - y;
    }

    /** Fill and stroke colour from 0xRRGGBB. */
    void color(int rgb) throws IOException {
        float r = (rgb >> 16 & 0xFF) / 255f, g = (rgb >> 8 & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        content.setNonStrokingColor(r, g, b);
        content.setStrokingColor(r, g, b);
    }

    /** Writes text with its baseline starting at x, y. */
    void text(Font font, String text, float x, float y) throws IOException {
        content.beginText();
        content.setFont(font.font, font.size);
        content.newLineAtOffset(x, pdfY(y));
        content.showText(font.shown(text));
        content.endText();
    }
}
