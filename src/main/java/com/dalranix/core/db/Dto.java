package com.dalranix.core.db;

/**
 * 存储对象的基类
 */
public abstract class Dto {
}
