// Stand-in for the PDF writer's point (com.pdfjet.Point) that PdfExporter uses.
package com.pdfjet;

public class Point {

    /**
     * Only the y is kept here; PDFjet's Point also holds an x.
     */
    private final float y;

    Point(float y) {
        this.y = y;
    }

    /** The y from the top of the page. */
    public float getY() {
        return y;
    }
}
