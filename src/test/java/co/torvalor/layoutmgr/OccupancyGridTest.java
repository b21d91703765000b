package co.torvalor.layoutmgr;

import static org.junit.Assert.*;

import org.junit.Test;

/** The grid rules that item placement, moves and resizes rest on. */
public class OccupancyGridTest {

	static LayoutItem item(int index, int rows, int cols) {
		LayoutItem i = new MemoItem();
		i.index = index;
		i.rowSpan = rows;
		i.colSpan = cols;
		return i;
	}

	@Test
	public void itemsArePlacedInOrderWithoutOverlapOrOverhang() {
		OccupancyGrid grid = new OccupancyGrid(4);
		LayoutItem a = item(0, 2, 2), b = item(1, 1, 2), c = item(2, 1, 3), d = item(3, 1, 1);
		grid.place(a, 0, 0);
		grid.place(b, a.row, a.col);
		grid.place(c, b.row, b.col);   // 3 wide fits nowhere beside a: next row that is free
		grid.place(d, c.row, c.col);
		assertArrayEquals(new int[] {0, 0}, new int[] {a.row, a.col});
		assertArrayEquals(new int[] {0, 2}, new int[] {b.row, b.col});
		assertArrayEquals(new int[] {2, 0}, new int[] {c.row, c.col});
		assertArrayEquals(new int[] {2, 3}, new int[] {d.row, d.col});
		// the hole beside a (row 1, columns 2-3) is found by a search from the top
		assertArrayEquals(new int[] {1, 2}, grid.findSlot(0, 0, 1, 2));
		// a 6-row span (the largest resize) grows the grid as needed
		assertArrayEquals(new int[] {3, 0}, grid.findSlot(0, 0, 6, 4));
		assertEquals(3, grid.getLimit());
	}

	@Test
	public void releaseAndTrimFreeTheCellsOfLaterItems() {
		OccupancyGrid grid = new OccupancyGrid(3);
		grid.fillRegion(0, 0, 0, 1, 3);
		grid.fillRegion(1, 1, 0, 2, 1);
		grid.fillRegion(2, 1, 1, 1, 1);
		grid.releaseFrom(1);               // items 1 and up are placed again after a move
		assertArrayEquals(new int[] {1, 0}, grid.findSlot(0, 0, 2, 3));
		grid.trimRows();                   // empty rows at the bottom go
		assertEquals(1, grid.getRowCount());
		grid.clear();
		assertEquals(-1, grid.getLimit());
		assertEquals(0, grid.getRowCount());
	}

	@Test
	public void resolveValueGivesTheListPositionForADropCell() {
		OccupancyGrid grid = new OccupancyGrid(4);
		grid.fillRegion(0, 0, 0, 1, 2);
		grid.fillRegion(1, 0, 2, 1, 2);
		grid.fillRegion(2, 1, 0, 1, 4);
		assertEquals(0, grid.resolveValue(0, 0));
		assertEquals(1, grid.resolveValue(0, 2));   // the first cell of item 1: in front of it
		assertEquals(2, grid.resolveValue(0, 3));   // further into item 1: after it
		assertEquals(2, grid.resolveValue(1, 1));
		assertEquals(0, grid.resolveValue(-1, 0));  // above the grid
		assertEquals(2, grid.resolveValue(5, 0));   // below the last row: the last item
		GridRow row = new GridRow(grid, 4);
		row.setCell(0, 3);
		row.setCell(2, 5);
		assertEquals(3, row.lastOccupiedBefore(1));
		assertEquals(5, row.lastOccupiedBefore(9));
		assertEquals(-1, new GridRow(grid, 2).lastOccupiedBefore(1));
	}
}
