package unnamed;

import java.awt.Container;

/**
 * Class represents a grid cell with row, column and span attributes.
 */
public class GridCell {
    /**
     * Defaults used by constructors that omit a value: column 0, row 1, span 20.
     */
    protected int column = 0;
    protected int row = 1;
    protected int span = 20;
    protected Container container;

    /**
     * Creates new GridCell object.
     * @param r Integer Row of the Cell.
     * @param c Integer Column of the Cell.
     * @param s Integer Span of the Cell.
     */
    public GridCell(int r, int c, int s) {
        row = r;
        span = s;
        column = c;
    }

    /**
     * The span stays at its default of 20.
     */
    public GridCell(int r, int c) {
        column = c;
        row = r;
    }

    /**
     * Only the column is set. The row stays 1 and the span stays 20.
     */
    public GridCell(int n)
    {
        column = n;
    }
    /**
     * Creates new GridCell object.
     * @param r Integer Row of the Cell.
     * @param c Integer Column of the Cell.
     * @param s Integer Span of the Cell.
     * @param cont Container to be placed in the cell.
     */
    public GridCell(int r, int c, int s, Container cont) {
        row = r;
        span = s;
        column = c;
        container = cont;
    }

    /**
     * Sets only the column and container. The row and span keep their defaults.
     */
    public GridCell(int n, Container c)
    {
        column = n;
        container = c;
    }
    /**
     * Returns the container in the Cell.
     * @return Container in the Cell.
     */
    public final Container getContainer() {
        return container;
    }

    /**
     * Returns the row of the Cell.
     *
     * @return Integer Row of the Cell.
     */
    public final int getRow() {
        return (row);
    }

    /**
     * Returns the column of the Cell.
     *
     * @return Integer Column of the Cell.
     */
    public final int getColumn() {
        return (column);
    }

    /**
     * Returns the span of the Cell.
     *
     * @return Integer Span of the Cell.
     */
    public final int getSpan() {
        return (span);
    }
}
