/*
 * Builds one HTML report page from an ExportDocument and writes it to a file. exportToFile drives
 * the steps in a fixed order: page header with inline CSS, a centred title block, a table for the
 * root category, tables for its descendants found by recursion in appendGroups, then the closing
 * tags. Every step appends to the shared html builder. Entity substitution runs only once, over
 * the finished string, so it reaches all text on the page. Each group's div is opened by
 * appendGroupHeader and closed by appendGroupEnd, and appendGroup always calls them as a pair.
 */
package com.solvador.time.export;

import android.content.Context;
import android.text.TextUtils;

import com.solvador.time.R;
import com.dravavik.commons.util.DateFormats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HtmlExporter {

    /**
     * Holds the whole page while it is built; it becomes a String only after the last closing tag
     * is appended.
     */
    private StringBuilder html = new StringBuilder();
    private DateTimeFormatter dateFormatter = DateTimeFormat.longDate();
    private DateTimeFormatter timeFormatter = DateFormats.getClockFormatter();
    private ExportDocument settings;
    private Context context;

    public HtmlExporter(Context context, ExportDocument settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Replaces currency symbols and non-breaking spaces with their HTML entities.
     */
    private String escapeEntities(String inputStr) {
        // Each replaceAll uses a one-character class, so every occurrence of that character
        // anywhere on the page, including headers and user text, becomes its named entity; all
        // other characters pass through unchanged.
        String outputStr = inputStr;
        outputStr = outputStr.replaceAll("[\u20ac]", "&euro;");
        outputStr = outputStr.replaceAll("[\u00a3]", "&pound;");
        outputStr = outputStr.replaceAll("[\u00a5]", "&yen;");
        outputStr = outputStr.replaceAll("[\u00a4]", "&curren;");
        outputStr = outputStr.replaceAll("[\u00a0]", "&nbsp;");
        return outputStr;
    }

    /**
     * Entry cells pass "<br>" as the separator so the long date and the clock time stack inside
     * one cell.
     */
    private String formatDateTime(LocalDateTime localDateTime, String separator) {
        return this.dateFormatter.print(localDateTime) + separator + this.timeFormatter.print(localDateTime);
    }

    /**
     * Appends the table with the entries of a group and its totals.
     *
     * @param currentSummary the current group of entries
     * @param html           the builder to append to
     */
    private void appendEntries(CategorySummary currentSummary, StringBuilder html) {
        // Each group gets its own table: a header row, one row per entry, then a tfoot totals row;
        // the ten cells of each row must stay in the order of the ten headers from
        // appendColumnTitles.
        html.append("<table>");
        appendColumnTitles(html);
        // Cell content
        for (ReportEntry entry : currentSummary.entries) {
            html.append("<tr>");
            html.append("<td class=\"time-column\">");
            html.append(entry.recordId.toString());
            html.append("</td>");
            html.append("<td class=\"time-column\">");
            html.append(formatDateTime(entry.getStart(), "<br>"));
            html.append("</td>");
            html.append("<td class=\"time-column\">");
            html.append(formatDateTime(entry.getEnd(), "<br>"));
            html.append("</td>");
            html.append("<td class=\"time-column\">");
            html.append(DateFormats.getDurationFormatter().print(entry.duration.toPeriod()));
            html.append("</td>");

            // Missing optional fields default to empty strings, so htmlEncode always gets a value
            // and the cell is still emitted, which keeps the columns aligned.
            String location = "";
            String startAddress = "";
            String destinationAddress = "";
            Float distance =  null;
            String costText = "";
            if ( entry.location != null )
                location = entry.location;;
            if ( entry.startAddress != null )
                startAddress = entry.startAddress;
            if ( entry.destinationAddress != null )
                destinationAddress = entry.destinationAddress;

            // distance stays null when the entry has none, and then the distance cell below stays
            // empty.
            if ( entry.distance != null )
                distance = this.settings.parseFloat(entry.distance);

            // The currency instance follows the default locale, so the symbol and decimals match
            // the device settings; a null cost leaves the cell empty.
            if ( entry.cost != null )
                costText = NumberFormat.getCurrencyInstance().format(entry.cost);

            html.append("<td class=\"time-column\">");
            html.append(costText);
            html.append("</td>");
            html.append("<td>");
            // User text is HTML-encoded first and newlines are turned into <br> afterwards, so the
            // inserted tags themselves are not escaped.
            if (entry.getDescription() != null) html.append(TextUtils.htmlEncode(entry.getDescription()).replace("\n", "<br>"));
            html.append("</td>");
            html.append("<td >");
            html.append(TextUtils.htmlEncode(location).replace("\n", "<br>"));
            html.append("</td>");
            html.append("<td >");
            html.append(TextUtils.htmlEncode(startAddress).replace("\n", "<br>"));
            html.append("</td>");
            html.append("<td >");
            html.append(TextUtils.htmlEncode(destinationAddress).replace("\n", "<br>"));
            html.append("</td>");
            html.append("<td >");
            // The cell gets text only when the entry had a distance; the text comes from
            // settings.formatFloat.
            if ( distance != null )
                html.append(this.settings.formatFloat(entry.distance));
            html.append("</td>");
            html.append("</tr>");
        }
        // Footer
        appendTotals(html, currentSummary.getDuration(), currentSummary.getCost(), currentSummary.distance);

        html.append("</table>");
    }

    private void appendGroupHeader(CategorySummary group, StringBuilder html, int indent) {
        // Each nesting level adds 25px of left margin: indent 0 gives 0px, indent 2 gives 50px.
        Integer marginLeft = indent * 25;
        // This div stays open through the group's table and is closed by appendGroupEnd.
        html.append("<div style=\"margin-left:");
        html.append(marginLeft.toString());
        html.append("px;\">");
        html.append("<h3>");
        html.append(TextUtils.htmlEncode(this.settings.describeCategory(group)));
        html.append("</h3>");
        if ( group.getDescription() != null ){
            html.append("<p>");
            html.append(TextUtils.htmlEncode(group.getDescription()).replace("\n", "<br>"));
            html.append("</p>");
        }
    }

    private void appendPageHeader(StringBuilder html) {
        html.append("<!DOCTYPE html>");

        // The CSS right-aligns the time-column cells and keeps them on one line; it also draws
        // collapsed 1px borders with 3px padding.
        html.append("<html><head><title>" + this.settings.exportTitle + "</title>" +
                    "<style>" +
                    ".time-column{text-align:right;white-space: nowrap;}" +
                    "table{border-collapse:collapse;}table, td, th{border:1px solid black;padding:3px;}" +
                    "div{margin:10px;}" +
                    "</style>" +
                    "</head><body>");
    }

    private void appendGroup(StringBuilder html, CategorySummary group, int indent) {
        // Header, table, closing div: the order keeps the table inside the group's indented div.
        appendGroupHeader(group, html, indent);
        appendEntries(group, html);
        appendGroupEnd(html);
    }

    private void appendTotals(StringBuilder html, Duration duration, Float cost, Float distance) {
        html.append("<tfoot>");
        html.append("<tr>");
        // The label spans the id, start and end columns, so the duration total lands under the
        // Duration header.
        html.append("<td style=\"text-align:right;white-space: nowrap;\" colspan=\"3\">");
        html.append(context.getString(R.string.export_document_sum));
        html.append("</td>");

        html.append("<td style=\"text-align:right;white-space: nowrap;\">");
        html.append(DateFormats.getDurationFormatter().print(duration.toPeriod()));
        html.append("</td>");

        html.append("<td style=\"text-align:right;white-space: nowrap;\">");
        if (cost != null) {
            // For currencies other than the four standard ones, every character of the locale's
            // currency symbol is removed from the total's text. Entry rows keep the symbol either
            // way.
            String currencyCode = NumberFormat.getCurrencyInstance().getCurrency().getCurrencyCode();
            String costText = NumberFormat.getCurrencyInstance().format(cost);
            if (!isStandardCurrency(currencyCode)) {
                String symbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
                costText = costText.replaceAll("[" + symbol + "]", "");
            }
            html.append(costText);
        }
        html.append("</td>");

        // These four empty cells fill the description, location, start-address and destination
        // columns, so the distance total lines up under its header.
        html.append("<td>");
        html.append("</td>");

        html.append("<td>");
        html.append("</td>");

        html.append("<td>");
        html.append("</td>");

        html.append("<td>");
        html.append("</td>");

        html.append("<td>");
        if ( distance != null ) {
            html.append(this.settings.formatFloat(distance));
        }
        html.append("</td>");

        html.append("</tr>");

        html.append("</tfoot>");
    }

    /**
     * Checks whether the currency code is USD, GBP, EUR or JPY; for these the symbol is kept in the totals.
     *
     * @param currencyCode the ISO code of the currency
     * @return true for USD, GBP, EUR and JPY
     */
    private Boolean isStandardCurrency(String currencyCode) {
        return    currencyCode.equals("USD")
                || currencyCode.equals("GBP")
                || currencyCode.equals("EUR")
                || currencyCode.equals("JPY");
    }

    private void appendColumnTitles(StringBuilder html) {
        // The header order fixes the column order that appendEntries and appendTotals follow.
        html.append("<tr>");
        html.append("<th>");
        html.append(this.settings.idHeader);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.startHeader);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.stopHeader);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.durationHeader);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.costTitle);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.descriptionHeader);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.locationTitle);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.startAddressTitle);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.destinationAddressTitle);
        html.append("</th>");
        html.append("<th>");
        html.append(this.settings.distanceTitle);
        html.append("</th>");
        html.append("</tr>");
    }

    private void appendPageFooter(StringBuilder html) {
        html.append("</body>");
        html.append("</html>");
    }

    private void appendTitle(StringBuilder html) {
        // The export title, period, heading and cost line appear centred between two horizontal
        // rules.
        html.append("<h1 style=\"text-align:center;\">");
        html.append(this.settings.exportTitle);
        html.append("</h1>");
        html.append("<hr>");
        html.append("<h3 style=\"text-align:center;\">");
        html.append(this.settings.periodText);
        html.append("</h3>");
        html.append("<h3 style=\"text-align:center;\">");
        html.append(this.settings.heading);
        html.append("</h3>");
        html.append("<h3 style=\"text-align:center;\">");
        html.append(this.settings.costLine);
        html.append("</h3>");
        html.append("<hr>");
    }

    private void appendGroupEnd(StringBuilder html) {
        html.append("</div>");
    }

    /**
     * Returns false when the file cannot be opened or written; the error is only printed.
     */
    public boolean exportToFile(File file) {
        // The call order is the document order. The root group is drawn at indent 0 and its
        // descendants from indent 1; entities are replaced only after the footer closes the page.
        appendPageHeader(this.html);

        appendTitle(this.html);

        appendGroup(this.html, this.settings.categorySummary, 0);

        // Groups
        appendGroups(this.settings.categorySummary.children, 1);

        // Footer
        appendPageFooter(this.html);

        String htmlString = escapeEntities(this.html.toString());

        FileOutputStream writingStream = null;

        try {
            // If the file cannot be opened, nothing is written and false is returned at once.
            writingStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        boolean written = true;
        try {
            // getBytes uses the platform default charset for the encoding.
            writingStream.write(htmlString.getBytes());
        } catch (IOException e1) {
            e1.printStackTrace();
            written = false;
        }

        // Close is attempted even after a failed write; a failure in either step makes the result
        // false, with the stack trace printed.
        try {
            writingStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            written = false;
        }
        return written;
    }

    public void appendGroups(List<CategorySummary> groups, int indent) {
        // A group marked grouped gets no table of its own, but its children are still visited one
        // level deeper. Example: root at 0, a grouped child at 1 with no table, and that child's
        // children drawn at indent 2.
        for (CategorySummary currentSummary : groups) {
            if (!currentSummary.grouped) appendGroup(this.html, currentSummary, indent);
            appendGroups(currentSummary.children, indent + 1);
        }
    }


}
