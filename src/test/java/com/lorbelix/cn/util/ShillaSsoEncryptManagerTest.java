/*
 * Checks the hashing singleton: the test expects a 40-character result, which isEqual matches
 * whatever the hash's letter case but not for source text that differs in case.
 */
package com.lorbelix.cn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShillaSsoEncryptManagerTest {

    @Test
    public void encodedValueMatchesOnlyItsSource() {
        ShillaSsoEncryptManager manager = ShillaSsoEncryptManager.getInstance();
        String hash = manager.encode(0, "secret");
        assertEquals(40, hash.length());
        assertTrue(manager.isEqual(0, hash.toUpperCase(), "secret"));
        assertFalse(manager.isEqual(0, hash, "Secret"));
    }

    @Test
    public void alreadySaltedDataIsHashedAsItIs() {
        ShillaSsoEncryptManager manager = ShillaSsoEncryptManager.getInstance();
        // Input already wrapped as EC::x:: hashes the same as bare x, while x:: alone does not.
        assertEquals(manager.encode(0, "x"), manager.encode(0, "EC::x::"));
        assertNotEquals(manager.encode(0, "x"), manager.encode(0, "x::"));
    }
}
