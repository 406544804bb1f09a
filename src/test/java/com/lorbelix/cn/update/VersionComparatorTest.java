/*
 * Checks that isLower compares version parts as whole numbers, so 9 is below 10, treats missing
 * parts as zero, and throws on a part that is not a number.
 */
package com.lorbelix.cn.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {

    @Test
    public void comparesPartsAsNumbersWithMissingPartsAsZero() {
        assertTrue(VersionComparator.isLower("1.9", "1.10"));
        assertFalse(VersionComparator.isLower("1.2", "1.2.0"));
        assertFalse(VersionComparator.isLower("2.0", "1.9.9"));
        assertTrue(VersionComparator.isLower("1.2", "1.2.1"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPartThrows() {
        VersionComparator.isLower("1.a", "1.2");
    }
}
