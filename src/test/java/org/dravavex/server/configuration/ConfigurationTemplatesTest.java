/*
 * Checks that rendering a template in en_US keeps a comment key that has no translation exactly as
 * written.
 */
package org.dravavex.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ConfigurationTemplatesTest {

    @Test
    void anUntranslatedKeyInACommentIsKeptAsWritten() throws IOException {
        assertEquals("# %config.untranslated.note\nlanguage: en_US\n",
                ConfigurationTemplates.render("untranslated-comment.yml", "en_US"));
    }
}
