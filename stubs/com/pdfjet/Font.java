// Stand-in for the PDF writer's font (com.pdfjet.Font) that PdfExporter uses; Apache PDFBox does the work.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.IOException;

public class Font {

    final PDType1Font font;
    float size = 12f;

    public Font(PDF document, CoreFont coreFont) {
        font = coreFont.font;
    }

    /** The font size in points. */
    public void setSize(float size) {
        this.size = size;
    }

    /** The text with every character this font cannot show replaced by a space. */
    String shown(String text) {
        StringBuilder shown = new StringBuilder();
        for (char c : text.toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                shown.append(c);
            } catch (IOException | IllegalArgumentException e) {
                shown.append(' ');
            }
        }
        return shown.toString();
    }

    float width(String text) throws IOException {
        return font.getStringWidth(shown(text)) * size / 1000f;
    }

    float ascent() {
        return font.getFontDescriptor().getAscent() * size / 1000f;
    }

    /** From the top of the highest to the bottom of the lowest glyph. */
    float bodyHeight() {
        return (font.getFontDescriptor().getAscent() - font.getFontDescriptor().getDescent()) * size / 1000f;
    }
}
