// Stand-in for the PDF writer's named colours (com.pdfjet.Color) that PdfExporter uses, as 0xRRGGBB.
package com.pdfjet;

public class Color {

    public static final int darkgray = 0xa9a9a9;
    public static final int gainsboro = 0xdcdcdc;
    public static final int white = 0xffffff;
}
