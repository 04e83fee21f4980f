package org.dravavex.server.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.dravavex.server.configuration.type.LevelDimension;
import org.dravavex.server.configuration.validation.SettingConstraint;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;

import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.annotation.JsonNaming;

@Getter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class LevelDefinition {
    private LevelDimension dimension;
    @SettingConstraint(optional = true, whole = true, types = {String.class, Number.class})
    private Object seed;
    @SettingConstraint(optional = true, nonBlank = true)
    private String generator;
    @SettingConstraint(optional = true)
    private String options;
    @SettingConstraint(optional = true)
    private LevelDBImportProfile importProfile;
}
