/*
 * Builds an HTML table as DOM elements through chained builders. TableBuilder makes the table,
 * row() and head() make Row builders, and Row.cell() makes Cell builders. Each child's build()
 * appends its element to the parent's element and returns the parent builder, so a chain climbs
 * back up to the table. A row or cell is attached only when its build() runs. With the sugar
 * option, body rows get an alternating class and a leading number cell, and the head row gets a
 * blank leading cell.
 */
package com.lorrivik.services.report;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HtmlTable
{
    private final Element element;

    private HtmlTable(Element element)
    {
        this.element = element;
    }

    public Element asElement()
    {
        return this.element;
    }

    public static TableBuilder builder(Document document, boolean withCommonSugar)
    {
        return new TableBuilder(document, withCommonSugar);
    }

    public static TableBuilder buildTableWithSugar(Document document)
    {
        return builder(document, true);
    }

    public static TableBuilder buildSimpleProperties(Document document)
    {
        return builder(document, false).style("border=0");
    }

    public static TableBuilder builder(Document document)
    {
        return new TableBuilder(document, false);
    }

    public static class TableBuilder extends AbstractHtmlElementBuilder<TableBuilder>
    {
        final boolean withCommonSugar;
        /**
         * Counts every row() call, with or without sugar, so numbers follow the order rows are
         * created, not the order they are built.
         */
        int rowNumber = 1;

        public TableBuilder(Document document, boolean withCommonSugar)
        {
            super(document, document.createElement("table"));
            this.withCommonSugar = withCommonSugar;
        }

        public Row row()
        {
            Row result = new Row(document, this, false);
            if (withCommonSugar)
            {
                // Example: the first row has rowNumber 1, and 1 % 2 == 1 gives class "even" and a
                // right-aligned cell "1"; the second row gets "odd". The number cell is built at
                // once, so it always comes before cells the caller adds.
                result
                    .cssClass(rowNumber % 2 == 1 ? "even" : "odd")
                    .cell()
                    .content(Integer.toString(rowNumber))
                    .align("right")
                    .build();
            }
            rowNumber++;
            return result;
        }

        public Row head()
        {
            Row result = new Row(document, this, true);
            if (withCommonSugar)
            {
                // The blank cell lines the head columns up with the number column that sugared
                // body rows get.
                result.cell(" ");
            }
            // cssClass appends, so a later cssClass("x") on this row gives "grey x".
            result.cssClass("grey");
            return result;
        }

        public HtmlTable build()
        {
            // Only rows whose build() has run are in the wrapped element; rows that were never
            // built are left out.
            return new HtmlTable(element);
        }
    }

    public static class Cell extends AbstractHtmlElementBuilder<Cell>
    {
        final Document document;
        final Row row;

        public Cell(Document document, Row row, boolean head)
        {
            // Rows created by head() pass true, so their cells become th instead of td.
            super(document, document.createElement(head ? "th" : "td"));
            this.document = document;
            this.row = row;
        }

        public Cell content(String content)
        {
            element.setTextContent(content);
            return this;
        }

        public Row build()
        {
            // Cells are attached in the order their build() calls run, not the order they were
            // created.
            row.element.appendChild(element);
            return row;
        }
    }

    public static class Row extends AbstractHtmlElementBuilder<Row>
    {
        private final TableBuilder parent;
        private final boolean head;

        private Row(Document document, TableBuilder parent, boolean head)
        {
            super(document, document.createElement("tr"));
            this.parent = parent;
            this.head = head;
        }

        public Cell cell()
        {
            return new Cell(document, this, head);
        }

        public Row cell(String content)
        {
            // align replaces any earlier value, while content replaces the text.
            return cell().content(content).align("left").build();
        }

        public Row labelCell(String value)
        {
            // For example, labelCell("Name") adds a cell "Name:".
            return cell(value + ":");
        }

        public TableBuilder build()
        {
            if (head)
            {
                // Each built head row gets its own thead, placed wherever build() runs. Two head
                // rows give two thead sections, and building a head row after body rows puts its
                // thead after them.
                Element thead = document.createElement("thead");
                thead.appendChild(element);
                parent.element.appendChild(thead);
            }
            else
            {
                parent.element.appendChild(element);
            }
            return parent;
        }
    }

    /**
     * T is the concrete builder type, so chained calls keep the subclass's methods; the unchecked
     * casts to T rely on each subclass naming itself as T.
     */
    private static abstract class AbstractHtmlElementBuilder<T extends AbstractHtmlElementBuilder>
    {
        final Document document;
        final Element element;

        protected AbstractHtmlElementBuilder(Document document, Element element)
        {
            this.document = document;
            this.element = element;
        }

        public T cssClass(String cssClass)
        {
            return attribute("class", cssClass);
        }

        public T style(String style)
        {
            return attribute("style", style);
        }

        public T colSpan(int colSpan)
        {
            // Goes through attribute, so the value appends to any existing colspan rather than
            // replacing it.
            return attribute("colspan", Integer.toString(colSpan));
        }

        public T rowSpan(int rowSpan)
        {
            return attribute("rowspan", Integer.toString(rowSpan));
        }

        /**
         * Repeated calls append rather than replace, with " " for class and ";" otherwise, e.g.
         * class "a" then "b" gives "a b".
         * An empty existing value counts as absent, since getAttribute returns "" when missing.
         */
        public T attribute(String key, String value)
        {
            if (element.getAttribute(key).isEmpty())
            {
                element.setAttribute(key, value);
            }
            else
            {
                element.setAttribute(key, element.getAttribute(key) + ("class".equals(key) ? " " : ";") + value);
            }
            return (T) this;
        }

        /**
         * Unlike attribute, this overwrites any earlier align value.
         */
        public T align(String alignValue)
        {
            element.setAttribute("align", alignValue);
            return (T) this;
        }
    }
}
