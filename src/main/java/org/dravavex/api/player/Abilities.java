/*
 * Holds a player's abilities as flags in an EnumSet, seeded from a game mode by of and changed one
 * at a time by set.
 */
package org.dravavex.api.player;

import java.util.EnumSet;
import java.util.Set;

/**
 * The abilities a player holds.
 */
public final class Abilities {

    private final Set<Ability> granted = EnumSet.noneOf(Ability.class);

    /**
     * The abilities the game mode gives.
     */
    public static Abilities of(GameMode gameMode) {
        Abilities abilities = new Abilities();
        // Each call starts from an empty set, so ADVENTURE grants nothing and each player gets its
        // own instance for set to change.
        switch (gameMode) {
            case SURVIVAL -> abilities.granted.addAll(Set.of(Ability.BUILD, Ability.MINE));
            case CREATIVE -> abilities.granted.addAll(Set.of(Ability.BUILD, Ability.MINE, Ability.INVULNERABLE,
                    Ability.MAY_FLY, Ability.INSTABUILD));
            case ADVENTURE -> {
            }
            case SPECTATOR -> abilities.granted.addAll(Set.of(Ability.INVULNERABLE, Ability.MAY_FLY));
        }
        return abilities;
    }

    public boolean get(Ability ability) {
        return granted.contains(ability);
    }

    public void set(Ability ability, boolean value) {
        if (value) {
            granted.add(ability);
        } else {
            granted.remove(ability);
        }
    }

    @Override
    public String toString() {
        // Prints in the enum's declaration order, such as Abilities[BUILD, MINE] for survival.
        return "Abilities" + granted;
    }
}
