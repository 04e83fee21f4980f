/*
 * Holds each server.properties value with its first-start default; Lombok generates the getters,
 * equality and text, and the modify methods let the server change a few values in place. The
 * SettingConstraint bounds state the accepted ranges, for example a port from 1 to 65535.
 */
package org.dravavex.server.configuration;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.dravavex.api.level.Difficulty;
import org.dravavex.server.configuration.validation.SettingConstraint;

/**
 * The flat settings of {@code server.properties}, read and written under kebab-case keys. The
 * defaults are what a first start writes.
 */
@Getter
@EqualsAndHashCode
@ToString
public class DedicatedServerProperties {
    private String motd = "Dravavex Server";
    private String subMotd = "dravavex";
    @SettingConstraint(min = 1, max = 65535)
    private int serverPort = 19132;
    @SettingConstraint(nonBlank = true)
    private String serverIp = "0.0.0.0";
    @SettingConstraint(min = 2, max = 64)
    private int viewDistance = 10;
    private boolean achievements = true;
    private boolean announcePlayerAchievements = true;
    /**
     * At least one player slot.
     */
    @SettingConstraint(min = 1)
    private int maxPlayers = 20;
    private boolean hardcore;
    private boolean spawnAnimals = true;
    private boolean spawnMobs = true;
    private boolean allowFlight;
    private boolean whiteList;
    @SettingConstraint(nonBlank = true)
    private String defaultLevel = "world";
    @SettingConstraint(min = 0)
    private int spawnProtection = 16;
    private boolean forceGamemode;
    private boolean pvp = true;
    private boolean generateStructures = true;
    private boolean allowNether = true;
    private boolean allowEnd = true;
    private boolean autoSave = true;
    private boolean forceResources;
    private boolean xboxAuth = true;
    @SettingConstraint(min = 0, max = 3)
    private int gamemode;
    /**
     * Difficulty is held as its numeric id, 0 to 3, so EASY is stored through getId.
     */
    @SettingConstraint(min = 0, max = 3)
    private int difficulty = Difficulty.EASY.getId();

    public void modifyMotd(String motd) {
        this.motd = motd;
    }

    public void modifySubMotd(String subMotd) {
        this.subMotd = subMotd;
    }

    public void modifyWhitelist(boolean whiteList) {
        this.whiteList = whiteList;
    }

    /**
     * Takes the raw id, in the same 0 to 3 range the field declares.
     */
    public void modifyGamemode(int gamemode) {
        this.gamemode = gamemode;
    }

    /**
     * Converts the enum to the same id form the field and its 0 to 3 bound use.
     */
    public void modifyDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty.getId();
    }
}
