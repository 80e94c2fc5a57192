/*
 * Contract that combines two entities into one, guided by parameters.
 */
package com.lorrivik.services.merging.abstraction;

public interface Mergeable<Entity, Parameters> {

    Entity merge(Entity first, Entity second, Parameters params);
}
