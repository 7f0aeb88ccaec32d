// Stand-in for the PDF writer's table cell (com.pdfjet.Cell) that PdfExporter uses; Apache PDFBox does the work.
package com.pdfjet;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Cell {

    static final float PADDING = 2f;

    final Font font;
    final String text;
    private int alignment;
    private int background = 0xFFFFFF;
    private int textColor;

    public Cell(Font font, String text) {
        this.font = font;
        this.text = text;
    }

    /** The text alignment: Align.CENTER, Align.RIGHT, otherwise left. */
    public void setTextAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** The background colour as 0xRRGGBB. */
    public void setBgColor(int background) {
        this.background = background;
    }

    /** The text colour as 0xRRGGBB. */
    public void setBrushColor(int textColor) {
        this.textColor = textColor;
    }

    /** The lines of text the cell shows in a column of that width. */
    List<String> lines(float width) throws IOException {
        return Collections.singletonList(text);
    }

    /** The width the text needs on lines as long as the cell allows. */
    float width() throws IOException {
        float width = 0;
        for (String line : lines(Float.MAX_VALUE)) {
            width = Math.max(width, font.width(line));
        }
        return width + 2 * PADDING;
    }

    float height(float width) throws IOException {
        return lines(width).size() * font.bodyHeight() + 2 * PADDING;
    }

    /** Draws background, border and text into the box whose top left corner is x, y. */
    void draw(Page page, float x, float y, float width, float height, int borderColor) throws IOException {
        page.color(background);
        page.content.addRect(x, page.pdfY(y + height), width, height);
        page.content.fill();
        page.color(borderColor);
        page.content.setLineWidth(0.2f);
        page.content.addRect(x, page.pdfY(y + height), width, height);
        page.content.stroke();
        page.color(textColor);
        float baseline = y + PADDING + font.ascent();
        for (String line : lines(width)) {
            float lineX = x + PADDING;
            if (alignment == Align.CENTER) {
                lineX = x + (width - font.width(line)) / 2;
            } else if (alignment == Align.RIGHT) {
                lineX = x + width - PADDING - font.width(line);
            }
            page.text(font, line, lineX, baseline);
            baseline += font.bodyHeight();
        }
    }
}
