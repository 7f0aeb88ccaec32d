// Stand-in for the PDF writer's page sizes (com.pdfjet.Letter) that PdfExporter uses.
package com.c;

public class ab {

    /** US letter, landscape: width and height in points. */
    public static final float[] b = {792f, 612f};
}
