// Stand-in for the PDF writer's image (com.pdfjet.Image) that PdfExporter uses; Apache PDFBox does the work.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.io.InputStream;

public class Image {

    private final PDImageXObject image;
    private float x;
    private float y;

    /** Reads a PNG or JPEG; PDFBox tells the kind from the bytes, so the type number is not needed. */
    public Image(PDF document, InputStream stream, int imageType) throws Exception {
        image = PDImageXObject.createFromByteArray(document.document, stream.readAllBytes(), "image");
    }

    /** The width in points, one per pixel. */
    public float getWidth() {
        return image.getWidth();
    }

    /** The height in points, one per pixel. */
    public float getHeight() {
        return image.getHeight();
    }

    /** The top left corner. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void drawOn(Page page) throws IOException {
        page.content.drawImage(image, x, page.pdfY(y + getHeight()), getWidth(), getHeight());
    }
}
