package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

/**
 * A layout for a complete lead set. A layout consists of several rows displaying one or multiple
 * lead ECGs, ordered by their display order. Rows may have fewer columns than the layout.
 * Matrix values are 1-based indices into the signal list.
 *
 */
public final class LeadSetLayout
{
  /**
   * Rows of the matrix may be shorter than columns; a shorter row leaves empty cells on its right.
   */
  private final int columns;
  private final int rows;
  private final int[][] matrix;
  private final List<ISignal> signals;

  /**
   * Creates a layout with specific measured signals.
   *
   * @param columns Width of the matrix (number of columns)
   * @param rows Height of the matrix (number of rows)
   * @param matrix Value definition of the matrix
   * @param signals The set of all measured signals of the set
   */
  LeadSetLayout(
    final int columns,
    final int rows,
    final int[][] matrix,
    final List<ISignal> signals)
  {
    this.columns = columns;
    this.rows = rows;
    this.matrix = matrix;
    this.signals = signals;
  }

  /**
   * Returns the number of columns in this layout
   *
   * @return The number of columns
   */
  public int getColumnCount()
  {
    return this.columns;
  }

  /**
   * Returns the number of rows in this layout
   *
   * @return The number of rows
   */
  public int getRowCount()
  {
    return this.rows;
  }

  /**
   * Returns the signals for specific row under consideration of column order
   *
   * @param rowIdx index of given row
   * @return The signals on given row under consideration of order of columns
   */
  public List<ISignal> getSignalsForRow(final int rowIdx)
  {
    // Matrix values are 1-based, so a value of 3 selects signals.get(2); a 0 entry throws
    // IndexOutOfBoundsException.
    return IntStream.of(matrix[rowIdx]).mapToObj((idx) -> signals.get(idx - 1)).collect(Collectors.toList());
  }

  /**
   * Returns the signals for specific column
   *
   * @param colIdx index of given column
   * @return The signals on given column
   */
  public List<ISignal> getSignalsForColumn(final int colIdx)
  {
    // Only the upper bound is checked; a negative index fails in array access instead.
    if (colIdx >= this.columns)
    {
      throw new ArrayIndexOutOfBoundsException(colIdx);
    }

    final List<ISignal> columnSignals = new ArrayList<>(this.signals.size());

    for (int row = 0; row < this.matrix.length; row++)
    {
      // Rows too short for the column are skipped, so the result can be shorter than the row
      // count.
      if (colIdx < this.matrix[row].length)
      {
        columnSignals.add(this.signals.get(this.matrix[row][colIdx] - 1));
      }
    }

    return columnSignals;
  }

  /**
   * Returns the {@link ISignal} for indicated cell of this item set layout
   *
   * @param colIdx The column of the requested cell
   * @param rowIdx The row of the requested cell
   * @return The signal on col/row or {@code null} if the signal is not available
   * on requested position
   */
  @Nullable
  public ISignal getSignal(final int colIdx, final int rowIdx)
  {
    if (colIdx >= this.columns)
    {
      throw new ArrayIndexOutOfBoundsException(colIdx);
    }
    if (rowIdx >= this.rows)
    {
      throw new ArrayIndexOutOfBoundsException(rowIdx);
    }

    final int[] colSignals = this.matrix[rowIdx];

    // A cell beyond a short row returns null instead of throwing.
    return colSignals.length > colIdx ? this.signals.get(colSignals[colIdx] - 1) : null;
  }
}
