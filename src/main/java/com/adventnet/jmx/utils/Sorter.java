/*
 * An insertion sort applied in parallel: each swap of two keys repeats the same swap in every
 * values array.
 */
package com.adventnet.jmx.utils;

/**
 * Sorts an array of keys and moves arrays of values in step with it.
 */
public class Sorter {

    /**
     * Puts the keys in ascending order; entry i of every values array follows key i.
     */
    public void sort(String[] keys, Object[][] values) {
        for (int i = 1; i < keys.length; i++) {
            // The strict > keeps equal keys in their order; keys [b, a] with values [[2, 1]]
            // become [a, b] and [[1, 2]]. Every values array must be at least as long as keys, and
            // no key may be null.
            for (int j = i; j > 0 && keys[j - 1].compareTo(keys[j]) > 0; j--) {
                swap(keys, j);
                for (int k = 0; k < values.length; k++) {
                    swap(values[k], j);
                }
            }
        }
    }

    private void swap(Object[] array, int j) {
        Object temp = array[j];
        array[j] = array[j - 1];
        array[j - 1] = temp;
    }
}
