package com.pelrotia.readlibrary.reader.entity;

/**
 * 章节信息，ChapterTable.insertChapterList的元素类型
 */
public class ChapterInfo {
}
