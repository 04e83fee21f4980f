package org.dravavex.api.entity;

/**
 * An entity that grows up: a negative age counts the ticks until it becomes an adult.
 */
public interface EntityAgeable extends Entity {

    /**
     * A negative value counts the ticks left until adulthood: -100 means 100 ticks.
     */
    int getAge();

    void setAge(int age);
}
