/*
 * Fluent builders that assemble an HTML table as DOM elements of a given Document. TableBuilder
 * makes Rows and each Row makes Cells. Calling build() on a cell or row appends its element to the
 * parent and returns that parent, so a chain ends back at the table builder, whose own build()
 * wraps the table element. Nothing is attached until build() is called on it. With sugar, each
 * body row gets an alternating class and a leading row number cell, and the head row gets a blank
 * leading cell to match.
 */
package com.lorrivik.services.experiment.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class HtmlTable {
  private final Element element;

  private HtmlTable(Element element) {
    this.element = element;
  }

  public Element asElement() {
    return element;
  }

  public static TableBuilder builder(Document document, boolean withCommonSugar) {
    return new TableBuilder(document, withCommonSugar);
  }

  public static TableBuilder buildTableWithSugar(Document document) {
    return builder(document, true);
  }

  public static TableBuilder buildSimpleProperties(Document document) {
    return builder(document, false).style("border=0");
  }

  public static TableBuilder builder(Document document) {
    return new TableBuilder(document, false);
  }

  public static class TableBuilder extends AbstractHtmlElementBuilder<TableBuilder> {
    final boolean withCommonSugar;
    /**
     * One-based count of body rows; head rows don't advance it. Row 1 gets class even, row 2 odd,
     * and so on.
     */
    int rowNumber = 1;

    public TableBuilder(Document document, boolean withCommonSugar) {
      super(document, document.createElement("table"));
      this.withCommonSugar = withCommonSugar;
    }

    Row row() {
      Row result = new Row(document, this, false);
      if (withCommonSugar) {
        result.cssClass(rowNumber % 2 == 1 ? "even" : "odd");
        // The number cell is built at once, so it becomes the row's first column before the caller
        // adds any.
        result.cell().content((Integer.toString(rowNumber))).align("right").build();
      }
      rowNumber++;
      return result;
    }

    Row head() {
      Row result = new Row(document, this, true);
      if (withCommonSugar) {
        // This single-space header cell sits above the row number column.
        result.cell(" ");
      }
      result.cssClass("grey");
      return result;
    }

    HtmlTable build() {
      return new HtmlTable(element);
    }
  }

  public static class Cell extends AbstractHtmlElementBuilder<Cell> {
    final Document document;
    final Row row;

    private Cell(Document document, Row row, boolean head) {
      super(document, document.createElement(head ? "th" : "td"));
      this.document = document;
      this.row = row;
    }

    public Cell content(String content) {
      element.setTextContent(content);
      return this;
    }

    public Row build() {
      row.element.appendChild(element);
      return row;
    }

  }

  public static class Row extends AbstractHtmlElementBuilder<Row> {
    private final TableBuilder parent;
    private final boolean head;

    private Row(Document document, TableBuilder parent, boolean head) {
      super(document, document.createElement("tr"));
      this.parent = parent;
      this.head = head;
    }

    public Cell cell() {
      return new Cell(document, this, head);
    }

    /**
     * Shortcut that adds a left-aligned text cell and returns the row for chaining.
     */
    public Row cell(String content) {
      return cell()
          .content(content)
          .align("left")
          .build();
    }

    public Row labelCell(String value) {
      return cell(value+":");
    }
    /**
     * A head row is wrapped in its own new thead; body rows go straight into the table element.
     */
    public TableBuilder build() {
      if (head) {
        Element thead = document.createElement("thead");
        thead.appendChild(element);
        parent.element.appendChild(thead);
      } else {
        parent.element.appendChild(element);
      }
      return parent;
    }

  }

  private static abstract class AbstractHtmlElementBuilder<T extends AbstractHtmlElementBuilder> {
    final Document document;
    final Element element;

    protected AbstractHtmlElementBuilder(Document document, Element element) {
      this.document = document;
      this.element = element;
    }

    @SuppressWarnings("unchecked")
    public T cssClass(String cssClass) {
      // Appends classes space-separated. DOM getAttribute returns an empty string for a missing
      // attribute, so the first call sets the attribute directly. Example: cssClass("even") then
      // cssClass("x") gives "even x".
      if (element.getAttribute("class").isEmpty()) {
        element.setAttribute("class", cssClass);
      } else {
        element.setAttribute("class", element.getAttribute("class") + " " + cssClass);
      }
      return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T style(String style) {
      if (element.getAttribute("style").isEmpty()) {
        element.setAttribute("style", style);
      } else {
        // Style declarations are joined with ';'.
        element.setAttribute("style", element.getAttribute("style") + ";" + style);
      }
      return (T) this;
    }


    @SuppressWarnings("unchecked")
    public T align(String alignValue) {
      // align replaces any earlier value rather than appending.
      element.setAttribute("align", alignValue);
      return (T) this;
    }

  }
}
