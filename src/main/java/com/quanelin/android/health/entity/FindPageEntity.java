/*
 * Gathers a knowledge string, a topic list and a news list into one Serializable object.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取发现界面信息
 */
public class FindPageEntity implements Serializable{

	private static final long serialVersionUID = -7798348888343173078L;
	private String knowledge; //知识
	private List<TopicEntity> topic; //话题
	private List<RecommendEntity> news; //最新资讯

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public List<TopicEntity> getTopic() {
		return topic;
	}

	public void setTopic(List<TopicEntity> topic) {
		this.topic = topic;
	}

	/**
	 * The news field is exposed as the recommend property: getRecommend and setRecommend read and
	 * write news. Bean introspection therefore sees a property named recommend, not news.
	 */
	public List<RecommendEntity> getRecommend() {
		return news;
	}

	public void setRecommend(List<RecommendEntity> news) {
		this.news = news;
	}
}
