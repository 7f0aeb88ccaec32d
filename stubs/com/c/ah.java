// Stand-in for the PDF writer's point (com.pdfjet.Point) that PdfExporter uses.
package com.c;

public class ah {

    private final float y;

    ah(float y) {
        this.y = y;
    }

    /** The y from the top of the page. */
    public float a() {
        return y;
    }
}
