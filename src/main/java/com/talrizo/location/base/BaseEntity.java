package com.talrizo.location.base;

/**
 * 数据类的基础类
 */
public class BaseEntity {
}
