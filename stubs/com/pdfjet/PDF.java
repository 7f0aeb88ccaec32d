// Stand-in for the PDF writer's document (com.pdfjet.PDF) that PdfExporter uses; Apache PDFBox does the work.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PDF {

    final PDDocument document = new PDDocument();
    final List<PDPageContentStream> openPages = new ArrayList<PDPageContentStream>();
    private final OutputStream output;

    /** Declares Exception as the real writer does; the exporter catches it. */
    public PDF(OutputStream output) throws Exception {
        this.output = output;
    }

    /** The creator entry of the document information. */
    public void setCreator(String creator) {
        document.getDocumentInformation().setCreator(creator);
    }

    /** The title entry of the document information. */
    public void setTitle(String title) {
        document.getDocumentInformation().setTitle(title);
    }

    /** The subject entry of the document information. */
    public void setSubject(String subject) {
        document.getDocumentInformation().setSubject(subject);
    }

    /** Writes the document to the output stream; the caller closes the stream. */
    public void flush() throws IOException {
        for (PDPageContentStream page : openPages) {
            page.close();
        }
        openPages.clear();
        document.save(output);
        document.close();
    }
}
