/*
 * One row of the occupancy grid: each column holds an item value or -1 for free, and every write
 * raises the owning grid's maxIndex so the grid knows the highest value placed.
 */
package co.torvalor.layoutmgr;

class GridRow {
	final OccupancyGrid owner;
	private int[] cells;
	
	public GridRow(OccupancyGrid e, int cColumns) {
		this.owner = e;
		this.cells = new int[cColumns];
		// A new int array is all zeros, which are all at least 0, so releasing from 0 marks every
		// column free.
		this.releaseFrom(0);
	}
	
	public void releaseFrom(int floor) {
		for( int i=0; i<this.cells.length; ++i )
			if( this.cells[i] >= floor )
				this.cells[i] = -1;
	}
	
	public void setCell(int column, int value) {
		if( column >= 0 && column < this.cells.length ) {
			// Columns outside the row are ignored, and so is the maxIndex update for them.
			this.cells[column] = value;
			if( value > this.owner.maxIndex )
				this.owner.maxIndex = value;
		}
	}
	
	public boolean isFull() {
		int count = 0;
		for( int i=0; i<this.cells.length; ++i ) {
			if( this.isFree(i) )
				++count;
		}
		// True only when every column is -1, so the row holds nothing; OccupancyGrid.trimRows
		// drops such rows.
		return ( count == this.cells.length ? true : false );
	}
	
	public boolean isFree(int col) {
		return col >= 0 && col < this.cells.length && this.cells[col] == -1;
	}
	
	/**
	 * Clamps col into the row, scans left from it inclusive and returns the first non-free value,
	 * or -1; for cells [3,-1,5,-1], col 3 gives 5 and col 1 gives 3.
	 */
	public int lastOccupiedBefore(int col) {
		if( col < 0 )
			col = 0;
		if( col >= this.cells.length )
			col = this.cells.length-1;
		
		for( int i=col; i>=0; --i )
			if( this.cells[i] != -1 )
				return this.cells[i];
		return -1;
	}
}
