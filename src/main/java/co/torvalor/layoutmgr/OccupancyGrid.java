/*
 * Packs items of given row and column spans into a fixed-width grid that grows downward. place
 * asks findSlot for the first free region at or after a starting cell, scanning row by row, then
 * fillRegion writes the item's index into those cells and the position is stored back on the item.
 * Rows are appended on demand by fits, findSlot and fillRegion. releaseFrom frees cells holding
 * values at or above a floor, and trimRows drops empty rows at both ends. resolveValue maps a cell
 * to an item value, using the largest values found before it when the cell alone is not used.
 */
package co.torvalor.layoutmgr;

import java.util.ArrayList;

public class OccupancyGrid {
	private int columnCount;
	private ArrayList rows;
	/**
	 * Largest row index fillRegion has written to.
	 */
	private int highestFilled;
	/**
	 * Highest value any GridRow.setCell has written, -1 when none; package-visible so rows can
	 * raise it.
	 */
	int maxIndex;
	
	public OccupancyGrid(int colCount) {
		this.highestFilled = 0;
		this.maxIndex = -1;
		this.columnCount = colCount;
		this.rows = new ArrayList();
	}
	
	/**
	 * Checks each cell of the h-by-w region at (y,x) and appends rows as needed; a column past the
	 * width counts as occupied, so an over-wide region never fits.
	 */
	private boolean fits(int y, int x, int h, int w) {
		int free = 0;
		for( int i=y; i<y+h; ++i ) {
			if( i >= this.rows.size() )
				rows.add(new GridRow(this, columnCount));
			for( int j=x; j<x+w; ++j ) {
				if( ! ((GridRow) this.rows.get(i)).isFree(j) )
					return false;
				else
					free++;
			}
		}
		return free == w*h;
	}
	
	public int resolveValue(int row, int column) {
		int value = 0;
		
		if( row < 0 )
			return value;
		
		// Rows past the last filled row, or not yet created, resolve to the highest value placed.
		if( row < 0 || row > this.highestFilled || row >= rows.size() )
			return this.maxIndex;
		
		value = ((GridRow) this.rows.get(row)).lastOccupiedBefore(column);
		// The cell's own value is kept only when it differs from its left neighbour (or sits in
		// column 0), the row is below row 0, and it matches the row above; otherwise it becomes
		// the largest value found in earlier rows and in earlier columns of this row.
		if( (column != 0 && value == ((GridRow) this.rows.get(row)).lastOccupiedBefore(column-1))
				|| row <= 0 || value != ((GridRow) this.rows.get(row-1)).lastOccupiedBefore(column) ) {
			boolean flag = false;

			for( int i=0; i<row; ++i )
				for( int j=0; j<columnCount; ++j )
					if( ((GridRow) this.rows.get(i)).lastOccupiedBefore(j) > value ) {
						value = ((GridRow) this.rows.get(i)).lastOccupiedBefore(j);
						flag = true;
					}
			for( int j=0; j<column; ++j )
				if( ((GridRow) this.rows.get(row)).lastOccupiedBefore(j) > value ) {
					value = ((GridRow) this.rows.get(row)).lastOccupiedBefore(j);
					flag = true;
				}
			
			// Worked case: row 0 is [0,0,1,-1] with maxIndex 1; resolveValue(0,1) starts at 0,
			// finds nothing larger, and since column 1 repeats column 0, it returns 0+1 = 1.
			if( !flag && column > 0 && ((GridRow) this.rows.get(row)).lastOccupiedBefore(column) == ((GridRow) this.rows.get(row)).lastOccupiedBefore(column-1) && ((GridRow) this.rows.get(row)).lastOccupiedBefore(column)+1 <= maxIndex )
				value = ((GridRow) this.rows.get(row)).lastOccupiedBefore(column)+1;
			return value;
		}
		return value;
	}
	
	public void clear() {
		this.maxIndex = -1;
		rows.clear();
	}
	
	public void releaseFrom(int floor) {
		for( int i=0; i<rows.size(); ++i )
			((GridRow) this.rows.get(i)).releaseFrom(floor);
	}
	
	/**
	 * Only one row is appended per step, so top must not lie beyond the current row count.
	 */
	public void fillRegion(int value, int top, int left, int h, int w) {
		for( int i=top; i<top+h; ++i ) {
			if( this.highestFilled < i )
				this.highestFilled = i;
			if( i >= this.rows.size() )
				rows.add(new GridRow(this, columnCount));
			for( int j=left; j<left+w; ++j )
				((GridRow) this.rows.get(i)).setCell(j, value);
		}
	}
	
	public void place(LayoutItem i, int lastRow, int lastCol) {
		int sizeH = i.rowSpan;
		int sizeW = i.colSpan;
		
		// fits inside findSlot has already created every row the region covers, so fillRegion
		// finds them.
		int[] posn = this.findSlot(lastRow, lastCol, sizeH, sizeW);
		this.fillRegion(i.index, posn[0], posn[1], sizeH, sizeW);
		i.row = posn[0];
		i.col = posn[1];
	}
	
	public int[] findSlot(int lastRow, int lastCol, int sizeH, int sizeW) {
		int[] posn = new int[2];
		// The bound is re-read on each pass and a row is added when the scan passes the end, so
		// the search keeps extending the grid until a slot fits; only the starting row begins at
		// lastCol.
		for( int i=lastRow; i<rows.size()+1; ++i ) {
			if( i >= rows.size() )
				rows.add(new GridRow(this, columnCount));
			for( int j=(i == lastRow ? lastCol : 0); j<columnCount; ++j ) {
				if( this.fits(i, j, sizeH, sizeW) ) {
					posn[0] = i;
					posn[1] = j;
					return posn;
				}
			}
		}
		return posn;
	}
	
	public void trimRows() {
		// Drops leading rows with every cell free, then trailing ones, stopping at the first row
		// that holds something.
		while( rows.size() > 0 && ((GridRow) this.rows.get(0)).isFull() )
			rows.remove(0);
		
		for( int i=rows.size()-1; i>=0 && i < rows.size(); --i )
			if( ((GridRow) this.rows.get(i)).isFull() )
				rows.remove(i);
			else
				break;
	}
	
	public int getRowCount() { return this.rows.size(); }
	public int getLimit() { return this.maxIndex; }
	
}
