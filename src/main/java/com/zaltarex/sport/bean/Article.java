/*
 * Serializable record of one article: creation time, id, image link, title, summary and link.
 * Fields can be set one by one or all at once through the full constructor.
 */
package com.zaltarex.sport.bean;

import java.io.Serializable;

public class Article implements Serializable{
	
	public Long gmtCreate;// 创建时间
	public String id;
	public String imageUrl;// 图片url
	public String subject;// 标题
	public String summary;// 摘要
	public String url;// 链接
	
	public Article() {}
	
	public Article(Long gmtCreate, String id, String imageUrl, String subject, String summary, String url) {
		super();
		this.gmtCreate = gmtCreate;
		this.id = id;
		this.imageUrl = imageUrl;
		this.subject = subject;
		this.summary = summary;
		this.url = url;
	}
}
