/*
 * Groups Article records with a status flag and page count. The no-argument form starts with an
 * empty list, which the full constructor replaces.
 */
package com.zaltarex.sport.bean;

import java.util.ArrayList;
import java.util.List;

public class Articles {
	public List<Article> articles = new ArrayList<Article>();
	public Boolean STATUS;
	public Long pages;
	
	public Articles() {}
	public Articles(Boolean sTATUS, List<Article> articles, Long pages) {
		super();
		STATUS = sTATUS;
		this.articles = articles;
		this.pages = pages;
	}
}
