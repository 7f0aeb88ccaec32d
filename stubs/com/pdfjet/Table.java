// Stand-in for the PDF writer's table (com.pdfjet.Table) that PdfExporter uses; Apache PDFBox does the work.
// A table longer than the page is drawn in parts: each drawOn continues where the last one stopped,
// with the header rows on top.
package com.pdfjet;

import java.io.IOException;
import java.util.List;

public class Table {

    public static final int DATA_HAS_1_HEADER_ROWS = 1;
    static final float BOTTOM_MARGIN = 30f;

    private List<List<Cell>> rows;
    private int headerRows;
    private float[] widths;
    private int borderColor;
    private float x;
    private float y;
    private int nextRow;

    /** The rows, the first headerRows of them repeated on every part; columns as wide as their widest text. */
    public void setData(List<List<Cell>> rows, int headerRows) throws Exception {
        this.rows = rows;
        this.headerRows = headerRows;
        nextRow = headerRows;
        widths = new float[rows.get(0).size()];
        for (List<Cell> row : rows) {
            for (int c = 0; c < row.size(); c++) {
                widths[c] = Math.max(widths[c], row.get(c).width());
            }
        }
    }

    public void setColumnWidth(int column, float width) {
        widths[column] = width;
    }

    /** The colour of the cell borders as 0xRRGGBB. */
    public void setCellBordersColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /** The top left corner of the next part. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Draws the header rows and as many further rows as fit above the bottom margin (at least one). */
    public Point drawOn(Page page) throws Exception {
        float top = y;
        for (int r = 0; r < headerRows; r++) {
            top = drawRow(page, rows.get(r), top);
        }
        boolean first = true;
        while (nextRow < rows.size()
                && (first || top + height(rows.get(nextRow)) <= page.getHeight() - BOTTOM_MARGIN)) {
            top = drawRow(page, rows.get(nextRow++), top);
            first = false;
        }
        return new Point(top);
    }

    /** Whether rows are left for another part. */
    public boolean hasMoreData() {
        return nextRow < rows.size();
    }

    private float height(List<Cell> row) throws IOException {
        float height = 0;
        for (int c = 0; c < row.size(); c++) {
            height = Math.max(height, row.get(c).height(widths[c]));
        }
        return height;
    }

    private float drawRow(Page page, List<Cell> row, float top) throws IOException {
        float height = height(row);
        float left = x;
        for (int c = 0; c < row.size(); c++) {
            row.get(c).draw(page, left, top, widths[c], height, borderColor);
            left += widths[c];
        }
        return top + height;
    }
}
