/*
 * Checks that a level's files sit in one folder, named by the level ID, directly under the levels
 * folder, and that IDs which are blank, hold a separator, are dot names or are whole paths are
 * refused with IllegalArgumentException.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ServerFileLayoutTest {

    private final ServerFileLayout layout = new ServerFileLayout(Path.of("/srv"), Path.of("/srv/levels"));

    @Test
    void aLevelIsOneFolderDirectlyUnderTheLevelsFolder() {
        assertEquals(Path.of("/srv/levels/world/cloudburst-level.yml"), layout.level("world"));
        assertEquals(Path.of("/srv/levels/world/data"), layout.savedData("world"));
        for (String name : new String[]{"", " ", "a/b", "..", ".", "/srv/levels/world", "../world"}) {
            assertThrows(IllegalArgumentException.class, () -> layout.level(name), name);
        }
    }
}
