package org.dravavex.api.configuration;

import java.util.List;

/**
 * The root section of a configuration document, with its defaults, codecs and footer comments.
 */
public interface Configuration extends ConfigurationSection {

    @Override
    Configuration getRoot();

    ConfigurationCodecRegistry getCodecs();

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    void addDefault(String path, Object value);

    void copyDefaults();

    /**
     * The comments written after the last key of the document.
     */
    List<String> getFooter();

    void setFooter(List<String> comments);
}
