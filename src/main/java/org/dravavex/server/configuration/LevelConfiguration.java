package org.dravavex.server.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.annotation.JsonNaming;

/**
 * The per-level settings: {@code config/cloudburst-level-defaults.yml}, overridden per level by
 * {@code <level>/cloudburst-level.yml}.
 */
@Getter
@EqualsAndHashCode
@ToString
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class LevelConfiguration {
    private int configVersion;
}
