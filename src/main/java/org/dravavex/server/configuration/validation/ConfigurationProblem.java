package org.dravavex.server.configuration.validation;

/**
 * A validation issue for a configuration path.
 */
public record ConfigurationProblem(String path, Object value, String requirement) {
}
