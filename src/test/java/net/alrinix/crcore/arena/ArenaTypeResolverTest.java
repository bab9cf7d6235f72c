/*
 * Checks that a listed trainer id maps to its own arena type, an unlisted id falls back to
 * DEFAULT, and a blank or null id gives no type.
 */
package net.alrinix.crcore.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ArenaTypeResolverTest {
    @Test
    void listedUnlistedAndBlankIds() {
        assertEquals(Optional.of(ArenaType.ROCK), ArenaTypeResolver.resolve("crgwt_kanto_brock"));
        assertEquals(Optional.of(ArenaType.DEFAULT), ArenaTypeResolver.resolve("crgwt_kanto_unknown"));
        assertTrue(ArenaTypeResolver.resolve("  ").isEmpty());
        assertTrue(ArenaTypeResolver.resolve(null).isEmpty());
    }
}
