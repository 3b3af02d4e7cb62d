/*
 * Builds a new DtoController bound to the given Dto class on each call.
 */
package com.dalranix.core.db;

public class DtoControllerCreator {
    public <T extends Dto> DtoController<T> create(Class<T> clz) {
        return new DtoController<T>(clz);
    }
}
