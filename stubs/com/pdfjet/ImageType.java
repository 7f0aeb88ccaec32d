// Stand-in for the PDF writer's image types (com.pdfjet.ImageType) that PdfExporter uses.
package com.pdfjet;

public class ImageType {

    public static final int PNG = 1;
}
