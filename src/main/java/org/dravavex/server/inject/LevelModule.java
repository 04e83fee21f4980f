package org.dravavex.server.inject;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import lombok.RequiredArgsConstructor;

import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.provider.LevelProvider;

/**
 * The bindings of one level, for a child of the server's injector: its folder name (named
 * {@value #LEVEL_ID}), its storage and its data, from which the child builds the CloudLevel.
 */
@RequiredArgsConstructor
public class LevelModule extends AbstractModule {

    public static final String LEVEL_ID = "levelId";

    private final String id;
    private final LevelProvider provider;
    private final CloudLevelData data;

    @Override
    protected void configure() {
        // The child injector can take the id as a String named levelId.
        bindConstant().annotatedWith(Names.named(LEVEL_ID)).to(id);
        // Bound as instances, so every injection in the child gets this same provider and data.
        bind(LevelProvider.class).toInstance(provider);
        bind(CloudLevelData.class).toInstance(data);
    }
}
