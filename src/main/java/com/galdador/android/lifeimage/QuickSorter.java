/*
 * Sorts the rows of a string table in place by one column as soon as the sorter is constructed. It
 * uses quicksort with String.compareTo ordering, which is case-sensitive and goes by character
 * code.
 */
package com.galdador.android.lifeimage;

public class QuickSorter {
    
    String[][] table = null;
    int column = 0;

    public QuickSorter(String[][] t, int col) {
        table = t;
        column = col;
        sort(table);
    }

    /**
     * Uses the first row as the pivot and fills holes from alternating ends; for column values b,
     * a, c it returns 1 and leaves the order a, b, c.
     */
    public int partition(String[][] r, int first, int end) {
        int i = first; // 起始位置
        int j = end;
        String[] rc = r[first];
        while (i < j) {
            // 从右向左扫描，找到第一个比支点小的数字
            while (i < j && (r[j][column].compareTo(rc[column])) >= 0)
                j--;
            r[i] = r[j];
            // 从左向右扫描，找到第一个比支点大的数字
            while (i < j && (r[i][column].compareTo(rc[column])) <= 0)
                i++;
            r[j] = r[i];
        }
        r[i] = rc;
        return i;
    }

    public void sort(String[][] r) {
        if (r.length > 0) {
            quickSort(r, 0, r.length - 1);
        }
    }

    public void quickSort(String[][] r, int first, int end) {
        if (first < end) {
            int pivot = partition(r, first, end);
            // 左边
            quickSort(r, first, pivot - 1);
            // 右边
            quickSort(r, pivot + 1, end);
        }
    }

}
