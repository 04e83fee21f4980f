package org.dravavex.server.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.dravavex.server.configuration.validation.SettingConstraint;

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
    /**
     * Fields map under kebab-case keys, such as time-rate. A time rate of 2 passes a day in half
     * the ticks; 0 and negative rates fall below the minimum, and a missing key leaves the boxed
     * field null.
     */
    private int configVersion;
    /**
     * How many ticks of the day pass per server tick.
     */
    @SettingConstraint(min = 0.00001, max = 1000)
    private Float timeRate;
}
