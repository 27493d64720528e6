/*
 * Plain holder for a comment list row: its text and whether it is a title.
 */
package com.pelviza.mobile.android.bean;

public class CommentListItem
{
    public String label;
    public boolean isCommentTitle;

}
