// Stand-in for the PDF writer's page sizes (com.pdfjet.Letter) that PdfExporter uses.
package com.pdfjet;

public class Letter {

    /** US letter, landscape: width and height in points. */
    public static final float[] LANDSCAPE = {792f, 612f};
}
