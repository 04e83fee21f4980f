// Stand-in for the brigadier command library's suggestion list, written for this project from the calls the server makes.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * The texts suggested for completing a command, in the order they were suggested.
 */
public class Suggestions {

    private final List<String> list;

    Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return this.list;
    }
}
