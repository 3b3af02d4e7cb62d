/*
 * Controller typed to one Dto subclass, built from that subclass's Class object.
 */
package com.dalranix.core.db;

/**
 * 某一类存储对象的控制器
 */
public class DtoController<T extends Dto> {

	public DtoController(Class<T> clz) {
	}
}
