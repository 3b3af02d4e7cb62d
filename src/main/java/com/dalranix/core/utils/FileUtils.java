package com.dalranix.core.utils;

/**
 * 文件操作即commons-io的FileUtils
 */
public class FileUtils extends org.apache.commons.io.FileUtils {
}
