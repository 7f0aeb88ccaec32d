// Stand-in for the PDF writer's alignment codes (com.pdfjet.Align) that PdfExporter uses.
package com.pdfjet;

public class Align {

    public static final int CENTER = 0x00100000;
    public static final int RIGHT = 0x00200000;
}
