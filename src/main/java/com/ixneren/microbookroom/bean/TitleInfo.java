package com.ixneren.microbookroom.bean;

/**
 * Chapter title entry of the reader. Only named as the element type of TurnChapterAction's
 * titleInfos list, which nothing fills or reads, so it carries no members.
 */
public class TitleInfo {
}
