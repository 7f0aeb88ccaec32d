// Stand-in for the PDF writer's core fonts (com.pdfjet.CoreFont) that PdfExporter uses.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

public enum CoreFont {
    HELVETICA(PDType1Font.HELVETICA),
    HELVETICA_BOLD(PDType1Font.HELVETICA_BOLD);

    final PDType1Font font;

    CoreFont(PDType1Font font) {
        this.font = font;
    }
}
