// Stand-in for the exporter's wrapping table cell (a com.pdfjet.Cell that wraps its text): its text is broken
// at spaces and line breaks into lines of at most the given number of characters that fit the column.
package com.pdfjet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WrappingCell extends Cell {

    private final int maxChars;

    public WrappingCell(Font font, String text, int maxChars) {
        super(font, text);
        this.maxChars = maxChars;
    }

    @Override
    List<String> lines(float width) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && (longer.length() > maxChars || font.width(longer) > width - 2 * PADDING)) {
                    lines.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
