package org.dravavex.server.configuration.type;

public enum LevelDimension {
    OVERWORLD,
    NETHER,
    THE_END
}
